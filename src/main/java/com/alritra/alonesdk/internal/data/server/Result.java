/*
 * Parses the server's wrapper object and turns its data into T with Gson, keeping the code as a
 * string.
 */
package com.alritra.alonesdk.internal.data.server;

import com.alritra.alonesdk.internal.data.info.OrderInfo;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A server answer: {"result":{"code":"0","info":"...","data":{...}}}. Code "0" is ok.
 */
public class Result<T> {
    private String code;
    private String info;
    private T data;

    public Result(String code, String info, T data) {
        this.code = code;
        this.info = info;
        this.data = data;
    }

    public static <T> Result<T> parse(String json, Class<T> type) throws JSONException {
        JSONObject result = new JSONObject(json).getJSONObject("result");
        // opt gives null when there is no data key. A JSON null also ends as null, because Gson
        // reads "null" as null.
        Object data = result.opt("data");
        return new Result<T>(result.optString("code"), result.optString("info"),
                data == null ? null : new Gson().fromJson(data.toString(), type));
    }

    public static Result<OrderInfo> parseOrderInfo(String json) throws JSONException {
        return parse(json, OrderInfo.class);
    }

    /**
     * Only the exact string "0" counts as ok.
     */
    public boolean isOk() {
        return "0".equals(code);
    }

    /**
     * Throws NumberFormatException when the code is not an integer, including the empty code
     * optString gives for a missing key.
     */
    public int getCode() {
        return Integer.parseInt(code);
    }

    public String getInfo() {
        return info;
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        // The data is shown as Gson JSON, not through its own toString.
        return "Result{code=" + code + ", info=" + info + ", data=" + new Gson().toJson(data) + "}";
    }
}
