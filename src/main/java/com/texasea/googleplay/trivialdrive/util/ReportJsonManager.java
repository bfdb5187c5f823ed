package com.texasea.googleplay.trivialdrive.util;

import com.alritra.alonesdk.AloneSdk;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds one BI report, a JSON object of strings, and sends it under its name through the SDK's BI logger.
 */
public class ReportJsonManager {
    private final Map<String, String> fields = new LinkedHashMap<>();

    public static ReportJsonManager Builder() {
        return new ReportJsonManager();
    }

    public ReportJsonManager withString(String key, String value) {
        fields.put(key, value);
        return this;
    }

    public void postJsonString(String name) {
        AloneSdk.getBiLogger().reportJsonString(name, new JSONObject(fields).toString());
    }
}
