// Stand-in for the GA log SDK's com.barton.log.GASDKFactory. The SDK is not served; this tracker does the work
// locally: each event becomes one log line (tag "GASDK") and reaches no server.
package com.barton.log;

import android.util.Log;

import com.barton.log.builder.GAConfiguration;
import com.barton.log.builder.ParamsBuilder;
import com.barton.log.logapi.IGASDK;

public class GASDKFactory {

    public static IGASDK createGASDK(final GAConfiguration configuration) {
        Log.i("GASDK", "create project=" + configuration.getProjectId() + " client=" + configuration.getClientId()
                + " game=" + configuration.getGameId() + " server=" + configuration.getBaseUrl());
        return new IGASDK() {
            private String userId = "";

            @Override
            public void setUserId(String userId) {
                this.userId = userId;
            }

            @Override
            public void track(String eventName, ParamsBuilder params) {
                Log.i("GASDK", "track project=" + configuration.getProjectId() + " user=" + userId
                        + " event=" + eventName + " params=" + params.getParams());
            }
        };
    }
}
