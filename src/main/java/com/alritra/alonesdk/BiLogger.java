/*
 * Posts a named JSON report with the app and client ids to the BI server on an io thread, and
 * returns at once.
 */
package com.alritra.alonesdk;

import com.alritra.alonesdk.internal.data.server.ApiHelper;
import com.alritra.gamesdk.util.SDKLog;

import java.util.HashMap;

import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * Sends BI reports to the BI log server when BI logging is on. A report that can't be sent is
 * only logged.
 */
public class BiLogger {

    public void reportJsonString(final String name, String json) {
        AloneConfig config = AloneSdk.getConfigs();
        // With BI logging off, nothing is sent and no request is built.
        if (!config.isBiLogEnable()) {
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("name", name);
        params.put("json", json);
        params.put("appId", config.getAppId());
        params.put("clientId", config.getClientId());
        // The path is appended straight to the BI server value, so that value needs a trailing
        // slash. The form goes by POST with retryTimes 0, which means a single attempt.
        ApiHelper.get().getString(config.getBiLogServer() + "log/report", params, true, 0)
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                    }

                    // A failure only reaches the log, never the caller.
                    @Override
                    public void onError(Throwable e) {
                        SDKLog.i("bi report " + name + " not sent: " + e.getMessage());
                    }

                    // The server's answer body is ignored.
                    @Override
                    public void onNext(String s) {
                    }
                });
    }
}
