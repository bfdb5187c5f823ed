package com.alritra.alonesdk;

/**
 * Answer of an SDK call: status 0 when the call went through, 1 when it failed, and the outcome
 * in the Response.
 */
public interface Callback<T> {
    void call(int status, Response<T> response);
}
