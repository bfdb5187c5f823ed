// Stand-in for the GA log SDK's com.barton.log.builder.GAConfiguration (the tracker's settings).
package com.barton.log.builder;

import android.content.Context;

import com.barton.log.ebarton.BaseUrl;

public class GAConfiguration {

    private final BaseUrl baseUrl;
    private final String projectId;
    private final String clientId;
    private final String gameId;

    private GAConfiguration(Builder builder) {
        baseUrl = builder.baseUrl;
        projectId = builder.projectId;
        clientId = builder.clientId;
        gameId = builder.gameId;
    }

    public BaseUrl getBaseUrl() {
        return baseUrl;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getClientId() {
        return clientId;
    }

    public String getGameId() {
        return gameId;
    }

    public static class Builder {

        private BaseUrl baseUrl;
        private String projectId;
        private String clientId;
        private String gameId;

        // The events are only logged, so the context is not kept (it may be null).
        public Builder withContext(Context context) {
            return this;
        }

        public Builder withBaseUrl(BaseUrl baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder withProjectId(String projectId) {
            this.projectId = projectId;
            return this;
        }

        public Builder withClientId(String clientId) {
            this.clientId = clientId;
            return this;
        }

        public Builder withGameId(String gameId) {
            this.gameId = gameId;
            return this;
        }

        public GAConfiguration build() {
            return new GAConfiguration(this);
        }
    }
}
