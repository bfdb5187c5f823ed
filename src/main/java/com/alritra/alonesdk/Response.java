/*
 * The outcome of an SDK call: a code, a message and the data.
 */
package com.alritra.alonesdk;

public class Response<T> {
    public int code;
    public String msg;
    public T data;

    public static <T> Response<T> fromData(int code, T data) {
        // The message defaults to an empty string.
        return fromData(code, "", data);
    }

    public static <T> Response<T> fromData(int code, String msg, T data) {
        Response<T> response = new Response<T>();
        response.code = code;
        response.msg = msg;
        response.data = data;
        return response;
    }

    /**
     * The message is the throwable's own, which may be null, and the data is null.
     */
    public static <T> Response<T> fromThrowable(int code, Throwable e) {
        return fromData(code, e.getMessage(), null);
    }
}
