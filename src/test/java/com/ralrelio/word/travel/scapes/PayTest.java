/*
 * Exercises the in-app purchase flow under Robolectric. It drives the game through the Game helper
 * and uses BillingClient's static controls (reset, approveNextPurchase) to decide whether the
 * store approves or cancels. Each test starts from a logged-in guest with the pay state cleared.
 * It then calls pay, reads the OnPayCallback payloads the game receives, and checks the server's
 * order requests and, through a second BillingClient, what the store still owns. The paid helper
 * combines these steps into one approved, ordered and consumed purchase, which later tests use as
 * their starting point.
 */
package com.ralrelio.word.travel.scapes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alritra.alonesdk.AloneSdk;
import com.alritra.alonesdk.Response;
import com.alritra.alonesdk.internal.pay.AlonePayStatus;
import com.alritra.alonesdk.pay.PayReq;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.texasea.googleplay.trivialdrive.util.InventoryNew;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * Every cancelled purchase delivers a payload that starts with this prefix, so tests match it
     * with startsWith. The text after it differs by path; for example, the first cancel adds
     * "googleiab.v3 code:1".
     */
    private static final String CANCEL = "6com.alritra.alonesdk.internal.exception.PayCancel: ";
    /**
     * JUnit builds a new PayTest instance for each test method, so each test gets its own Game.
     */
    private final Game game = new Game();
    /**
     * This second client is separate from the app's own client and is used only from the test
     * side, to query owned purchases and to buy one the app never asked for.
     */
    private BillingClient store;
    private String userId;

    @Before
    public void setUp() throws Exception {
        // The BillingClient state is static, so it survives from one test to the next in the same
        // JVM. It is reset here before the game starts and makes any billing call.
        BillingClient.reset();
        // Clears any pay state left by an earlier test; otherwise the first pay here could be
        // turned away the way the second pay is in the in-flight test.
        AlonePayStatus.get().setPayState(false, 0);
        game.start().Login("tyGuest");
        // The userId from the login payload is kept so that order tests can check the server was
        // told about the same user.
        userId = new JSONObject(game.await("onLoginSuccess")).getString("userId");
        // The test's own view of the store, to see what it still owns.
        store = new BillingClient(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
            }
        });
        store.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
            }
        });
        // Idling the main looper lets the setup callback of startConnection run before any test
        // queries the store.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        game.stop();
    }

    private void pay(String prodId) {
        // Every argument except the product id is fixed. The "cp-1" value comes back later as
        // prodOrderId in the order request and as cpOrderId from consume.
        game.activity.Pay("0.99", "1", prodId, "Gems", "", "1001", "googleplay", "cp-1");
    }

    /** Waits until the store owns count purchases. */
    private List<Purchase> owned(final int count) {
        // Billing and consumption finish off the test's own flow, so this polls the INAPP list
        // until its size equals count. Calling owned(0) therefore waits until every purchase has
        // been consumed.
        Game.until("the store does not own " + count + " purchases", new Game.Condition() {
            @Override
            public boolean met() {
                return store.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList().size() == count;
            }
        });
        // The store is queried again after the wait, so the returned list is a snapshot taken once
        // the count has matched.
        return store.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList();
    }

    /** Pays for gem_100 with the store approving, and waits until the purchase is ordered and consumed. */
    private void paid() {
        // The approval must be queued before pay, because pay starts the purchase flow. Without
        // it, the store cancels, as in the first test.
        BillingClient.approveNextPurchase();
        pay("gem_100");
        // "1{}" is the success payload; tests in this file compare it exactly.
        assertEquals("1{}", game.await("OnPayCallback"));
        game.awaitRequests("open/v5/pay/order", 1);
        // Waiting for the order request and then for an empty store shows that the purchase is
        // consumed only after it has been ordered.
        owned(0);
    }

    @Test
    public void aCancelledPurchaseReachesTheGameAndReleasesThePayLock() {
        pay("gem_100");
        // No approval is queued, so the store cancels this purchase.
        assertTrue(game.await("OnPayCallback").startsWith(CANCEL + "googleiab.v3 code:1"));

        // This second pay gets a cancel rather than "6Payment failed" only if the first cancel
        // released the pay state.
        pay("gem_500");
        assertTrue(game.await("OnPayCallback").startsWith(CANCEL));
    }

    @Test
    public void aProductWithoutBillingPointFails() {
        // gem_999 has no billing point, so the pay fails with the error below instead of reaching
        // the store as a cancel.
        pay("gem_999");

        assertEquals("3com.alritra.alonesdk.internal.exception.PayNoBillingPointError: google billing point does not exist",
                game.await("OnPayCallback"));
    }

    @Test
    public void aPayWhileAnotherIsInFlightIsTurnedAwayAndTheFirstGoesOn() {
        pay("gem_100");
        // This pay is issued while gem_100 is still open. Its rejection arrives first, and then
        // the open purchase ends in a cancel because nothing was approved.
        pay("gem_500");

        assertEquals("6Payment failed", game.await("OnPayCallback"));
        assertTrue(game.await("OnPayCallback").startsWith(CANCEL));
    }

    @Test
    public void anApprovedPurchaseIsOrderedForTheUserAndConsumed() throws Exception {
        paid();

        // Index 0 is the only order request, the one made by paid(). Its fields tie the order to
        // the logged-in user, the product and the game's own order id.
        Map<String, String> order = game.server.requests("open/v5/pay/order").get(0);
        assertEquals(userId, order.get("userId"));
        assertEquals("gem_100", order.get("prodId"));
        assertEquals("cp-1", order.get("prodOrderId"));
        assertEquals("verify", order.get("action"));
    }

    @Test
    public void theSkuDetailsListHasEachMappedProductTheStoreLists() throws Exception {
        Game.Answer<String> answer = new Game.Answer<String>();
        // Asks the "googleplay" extension for the sku list. The answer comes back as code 0 with a
        // JSON array in data.
        AloneSdk.getAloneApi().thirdExtendWithCallback("googleplay", "{\"action\":\"ACTION_GET_SKU_DETAILS_LIST\"}", answer);

        Response<String> response = answer.await();
        assertEquals(0, response.code);
        JSONArray list = new JSONArray(response.data);
        // Two entries are expected, one for each product that is both mapped and listed by the
        // store.
        assertEquals(2, list.length());
        for (int i = 0; i < list.length(); i++) {
            JSONObject details = list.getJSONObject(i);
            // For example, prodId "gem_100" gives substring(4) = "100", so the sku must end in
            // "gems100" and the title must be "100 Gems".
            String gems = details.getString("prodId").substring(4);
            assertEquals("com.ralrelio.gems" + gems, details.getString("sku"));
            assertEquals(gems + " Gems", details.getString("title"));
        }
    }

    @Test
    public void queryPurchaseOrdersAndConsumesWhatTheStoreOwnsAndPrunesTheCache() throws Exception {
        paid();
        // After paid(), the app's inventory cache holds one purchase; the query below has to prune
        // it.
        assertEquals(1, InventoryNew.getInventory().getmPurchaseMap().size());
        // A purchase that the app never heard of, as when it died during the purchase.
        BillingClient.approveNextPurchase();
        // The test's own client buys gems500, so the app's purchase listener never hears of it.
        // That leaves one unconsumed purchase in the store.
        store.launchBillingFlow(game.activity, new SkuDetails("{\"productId\":\"com.ralrelio.gems500\"}"), "", "");
        // The token is kept to match the order that the query should send for this purchase.
        String token = owned(1).get(0).getPurchaseToken();

        // The callback is null; the test watches the server and the store instead of an answer.
        AloneSdk.getAloneApi().thirdExtendWithCallback("googleplay", "{\"action\":\"ACTION_GOOGLEPLAY_QUERY_PURCHASE\"}", null);

        game.awaitRequests("open/v5/pay/order", 2);
        // Index 1 is the order sent by the query, after paid()'s verify order at index 0. Its
        // action is "redelivery", and its purchaseData must carry the orphaned purchase's token.
        Map<String, String> order = game.server.requests("open/v5/pay/order").get(1);
        assertEquals("redelivery", order.get("action"));
        assertEquals(userId, order.get("userId"));
        assertTrue(order.get("purchaseData").contains(token));
        owned(0);
        assertTrue(InventoryNew.getInventory().getmPurchaseMap().isEmpty());
    }

    @Test
    public void consumeHandsOverAPaidOrderOnce() throws Exception {
        PayReq req = PayReq.newBuilder().withProdId("gem_100").build();
        Game.Answer<String> none = new Game.Answer<String>();
        AloneSdk.getAloneApi().consume(req, none);
        // With no paid order yet, consume answers 27.
        assertEquals(27, none.await().code);

        paid();
        Game.Answer<String> paid = new Game.Answer<String>();
        AloneSdk.getAloneApi().consume(req, paid);
        Response<String> response = paid.await();
        // After paid(), consume answers 26 and hands over the order: its product, the game's
        // "cp-1" and platformOrderId "P1".
        assertEquals(26, response.code);
        JSONObject info = new JSONObject(response.data);
        assertEquals("gem_100", info.getString("prodId"));
        assertEquals("cp-1", info.getString("cpOrderId"));
        assertEquals("P1", info.getString("platformOrderId"));

        Game.Answer<String> again = new Game.Answer<String>();
        AloneSdk.getAloneApi().consume(req, again);
        // A second consume of the same product answers 27 again, so each paid order is handed over
        // only once.
        assertEquals(27, again.await().code);
    }
}
