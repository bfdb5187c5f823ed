/*
 * Payment request filled by a fluent Builder: each with-method sets one field and returns the
 * builder so calls chain, and build() hands out the request. Fields left unset stay null.
 */
package com.alritra.alonesdk.pay;

import java.util.HashMap;

public class PayReq {
    public String prodPrice;
    public String prodCount;
    public String prodId;
    public String productName;
    public String userId;
    public String gameId;
    /**
     * payType picks the bridge in ThirdSDKManager.pay, where only the Google Play key is served.
     */
    public String payType;
    public String cpOrderId;
    public HashMap<String, String> extras;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * Each Builder wraps one PayReq, and build() returns that same object rather than a copy,
         * so with-calls after build() still change the returned request.
         */
        private final PayReq req = new PayReq();

        public Builder withPrice(String prodPrice) {
            req.prodPrice = prodPrice;
            return this;
        }

        public Builder withProdCount(String prodCount) {
            req.prodCount = prodCount;
            return this;
        }

        public Builder withProdId(String prodId) {
            req.prodId = prodId;
            return this;
        }

        public Builder withProductName(String productName) {
            req.productName = productName;
            return this;
        }

        public Builder withUserId(String userId) {
            req.userId = userId;
            return this;
        }

        public Builder withGameId(String gameId) {
            req.gameId = gameId;
            return this;
        }

        public Builder withPayType(String payType) {
            req.payType = payType;
            return this;
        }

        public Builder withCpOrderId(String cpOrderId) {
            req.cpOrderId = cpOrderId;
            return this;
        }

        public Builder withExtras(HashMap<String, String> extras) {
            req.extras = extras;
            return this;
        }

        public PayReq build() {
            return req;
        }
    }
}
