/*
 * Subscriber to a Result-wrapped value, with its own abstract callbacks.
 */
package com.alritra.alonesdk;

import com.alritra.alonesdk.internal.data.server.Result;

public abstract class TYResultSubscriber<T> extends TYSubscriber<Result<T>> {
}
