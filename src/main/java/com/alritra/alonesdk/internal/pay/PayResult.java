package com.alritra.alonesdk.internal.pay;

/**
 * A payment that the store completed.
 */
public class PayResult {
}
