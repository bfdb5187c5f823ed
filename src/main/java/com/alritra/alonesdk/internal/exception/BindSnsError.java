package com.alritra.alonesdk.internal.exception;

import com.alritra.alonesdk.internal.data.server.Result;

/**
 * The server refused to bind an identity; its answer is kept.
 */
public class BindSnsError extends Exception {
    private final Result<?> result;

    public BindSnsError(Result<?> result) {
        super(result.getInfo());
        this.result = result;
    }

    public Result<?> getResult() {
        return result;
    }
}
