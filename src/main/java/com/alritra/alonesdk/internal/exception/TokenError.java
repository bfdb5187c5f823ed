package com.alritra.alonesdk.internal.exception;

import com.alritra.alonesdk.internal.data.server.Result;

/**
 * The server refused a token; its answer is kept.
 */
public class TokenError extends Exception {
    private final Result<?> infoResult;

    public TokenError(Result<?> infoResult) {
        super(infoResult.getInfo());
        this.infoResult = infoResult;
    }

    public Result<?> getInfoResult() {
        return infoResult;
    }
}
