// Stand-in for Google Play Billing's com.android.billingclient.api.BillingClientStateListener. The stand-in
// service never drops a connection, so it has no onBillingServiceDisconnected.
package com.android.billingclient.api;

public interface BillingClientStateListener {

    void onBillingSetupFinished(BillingResult billingResult);
}
