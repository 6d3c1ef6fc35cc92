/*
 * Drives in-app purchase end to end from the game's side. Each test primes BillingClient.Store
 * with products and the next purchase-flow outcome, then calls the SDK's pay with an order JSON.
 * The main looper is then pumped and the SDK's payment activities launched until the listener
 * registered in setup hears success, cancel or fail. BackendRule.received lists server requests by
 * path, so tests assert which calls were made and with which fields. Later tests cover the order
 * check that delivers purchases left undelivered, and the local order list read through
 * OverSeaPlatform.
 */
package com.rallevia.android.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import backend.BackendRule;

import com.android.billingclient.api.BillingClient;
import com.daldarex.global.gp.EroupeGoogleSDK;
import com.daldarex.global.gp.MainActivity;
import com.rallevia.android.sdk.account.AuthToken;
import com.rallevia.android.sdk.api.ApiEndpoints;
import com.rallevia.android.sdk.api.RequestBuilder;
import com.rallevia.android.sdk.localorder.GoogleBillingHelper;
import com.rallevia.android.sdk.localorder.PayManager;
import com.rallevia.android.sdk.pay.activity.GoogleBillingV4Activity;
import com.rallevia.android.sdk.service.OrderCheckService;
import com.rallevia.android.sdk.service.UserSession;
import com.rallevia.sdk.external.OverSeaPlatform;
import com.rallevia.sdk.listener.GetLocalOrdersListener;
import com.rallevia.sdk.listener.SDKPayListener;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Payment as the game makes it: EroupeGoogleSDK.pay, the store's pages the SDK opens (run here as
 * Android would run them), the stand-in store and the stand-in back end; the game hears the
 * result through the listener it gave OverSeaPlatform.setSDKPayListener.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    /**
     * These are the game's product id and the store id it is sold under. Results and order reports
     * carry the game id, while the pre-order report carries the store id.
     */
    static final String GAME_PRODUCT = "gem_60";
    static final String STORE_PRODUCT = "com.daldarex.global.gp.gem60";

    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * SDK callbacks may arrive off the test thread while the wait loop reads this list, hence a
     * copy-on-write list.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private EroupeGoogleSDK sdk;
    private String uid;

    @Before
    public void startGameAndLogIn() throws Exception {
        // Store state is static, so it is reset every test. The product is priced at 990000
        // micro-units in USD, which is 0.99, matching the order's price.
        BillingClient.Store.reset();
        BillingClient.Store.addProduct(STORE_PRODUCT, BillingClient.ProductType.INAPP, 990000, "USD");
        // The map is static, so an entry left by an earlier test would let the wait for key 1 pass
        // at once.
        MainActivity.lastResults.clear();
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        sdk = (EroupeGoogleSDK) game.getApplication();
        waitFor(() -> MainActivity.lastResults.containsKey(1));
        // Registers a visitor account with the back end and puts the returned token into
        // UserSession. The uid it yields goes into every order, so this must happen before any
        // pay.
        JSONObject answer = ApiEndpoints.registerVisitor(RequestBuilder.build(game, new HashMap<>()));
        AuthToken login = AuthToken.parse(answer.getString("data"));
        UserSession.getInstance().setLoginInfo(login);
        uid = login.getUserData().getUid();
        OverSeaPlatform.getInstance().setSDKPayListener(new SDKPayListener() {
            @Override
            public void paySuccess(String result) {
                heard.add("success " + result);
            }

            @Override
            public void payCancel() {
                heard.add("cancel");
            }

            @Override
            public void payFail(String message) {
                heard.add("fail " + message);
            }
        });
    }

    /** The game's pay call for 60 gems, and the SDK's pages run until the game hears the result. */
    private String pay(String orderId) throws Exception {
        return pay(orderId, GAME_PRODUCT);
    }

    /**
     * The list is cleared first so that only this payment's first callback is returned. The call
     * waits up to 15 seconds for it.
     */
    private String pay(String orderId, String gameProduct) throws Exception {
        heard.clear();
        sdk.pay(order(orderId, gameProduct));
        waitFor(() -> !heard.isEmpty());
        return heard.get(0);
    }

    /**
     * The tests expect orderId and roleId to come back as customInfo joined by an underscore:
     * orderId o2 with roleId r5 gives o2_r5. The game product id is sent as both productId and
     * payProductId.
     */
    private String order(String orderId, String gameProduct) throws Exception {
        JSONObject order = new JSONObject();
        order.put("productName", "Gems");
        order.put("productDesc", "A pouch of gems");
        order.put("serverId", "1");
        order.put("roleId", "r5");
        order.put("userId", uid);
        order.put("orderId", orderId);
        order.put("productId", gameProduct);
        order.put("payProductId", gameProduct);
        order.put("price", 0.99);
        order.put("extension", "x");
        return order.toString();
    }

    /**
     * Idles the main looper and starts the activities the SDK asked for, until the condition holds
     * (at most 15 s).
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each round lets 10 ms of main-looper time pass, builds any payment page the SDK asked
        // for, then sleeps so worker threads can progress. The final assert fails the test if the
        // condition never held.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            startPages();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Starts the payment page the SDK asked for, if any. */
    private static void startPages() {
        // Robolectric only records startActivity calls. Each call here takes one queued intent and
        // builds it through setup if its class is under the SDK's pay package; other intents are
        // taken and dropped.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (started != null && started.getComponent() != null
                && started.getComponent().getClassName().startsWith("com.rallevia.android.sdk.pay.")) {
            Robolectric.buildActivity(activityClass(started), started).setup();
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // The intent carries only a class name, so the activity class is loaded by that name.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void unpaidStoreEndsInCancelAndNothingIsPaid() throws Exception {
        // Without setNextFlowResult the purchase flow ends unpaid. An order is created on the back
        // end, but nothing is verified or reported, and the store holds no purchase.
        assertEquals("cancel", pay("o1"));
        assertEquals(1, BackendRule.received("/v1/pay/createOrder").size());
        assertTrue(BackendRule.received("/v1/pay/verifyPurchase").isEmpty());
        assertTrue(BackendRule.received("/bi/pay/order").isEmpty());
        assertTrue(BillingClient.Store.ownedPurchases().isEmpty());
    }

    @Test
    public void paidPurchaseIsVerifiedConsumedAndReported() throws Exception {
        // OK makes the store's next purchase flow succeed, so the purchase moves on to
        // verification and consumption.
        BillingClient.Store.setNextFlowResult(BillingClient.BillingResponseCode.OK);

        // The success payload is the JSON that follows the "success " prefix.
        JSONObject paid = new JSONObject(pay("o2").substring("success ".length()));

        assertEquals(1, paid.getInt("resultCode"));
        assertEquals(GAME_PRODUCT, paid.getString("productId"));
        assertEquals("o2_r5", paid.getString("customInfo"));
        String gameOrder = BackendRule.received("/v1/pay/createOrder").get(0).get("productOrderId");
        assertEquals(1, BackendRule.received("/v1/pay/verifyPurchase").size());
        // An empty owned list shows that the purchase was consumed. The order report is sent
        // later, so the test waits for it; its orderId must equal the productOrderId sent with
        // createOrder.
        assertTrue(BillingClient.Store.ownedPurchases().isEmpty());
        waitFor(() -> !BackendRule.received("/bi/pay/order").isEmpty());
        assertEquals(gameOrder, BackendRule.received("/bi/pay/order").get(0).get("orderId"));
        assertEquals(GAME_PRODUCT, BackendRule.received("/bi/pay/order").get(0).get("productId"));
    }

    @Test
    public void twoPurchasesOfTheSameGemAreBothChargedAndDelivered() throws Exception {
        BillingClient.Store.setNextFlowResult(BillingClient.BillingResponseCode.OK);
        assertTrue(pay("o11").startsWith("success "));
        // The OK result covers only one flow, so it is set again before the second purchase.
        BillingClient.Store.setNextFlowResult(BillingClient.BillingResponseCode.OK);

        JSONObject second = new JSONObject(pay("o12").substring("success ".length()));

        assertEquals("o12_r5", second.getString("customInfo"));
        List<Map<String, String>> verified = BackendRule.received("/v1/pay/verifyPurchase");
        assertEquals(2, verified.size());
        // Two different purchase tokens show that the second purchase of the same product was a
        // new charge.
        assertNotEquals(verified.get(0).get("purchaseToken"), verified.get(1).get("purchaseToken"));
    }

    @Test
    public void aSecondOrderOfTheSameGemWithTheStoreUnpaidEndsInCancel() throws Exception {
        BillingClient.Store.setNextFlowResult(BillingClient.BillingResponseCode.OK);
        assertTrue(pay("o13").startsWith("success "));

        // The one OK result was used by the first purchase, so this flow ends unpaid and only one
        // verification exists.
        assertEquals("cancel", pay("o14"));
        assertEquals(1, BackendRule.received("/v1/pay/verifyPurchase").size());
    }

    @Test
    public void anOrderWhosePurchaseCompletesAfterTheBillingPageIsGoneIsDeliveredByTheOrderCheck() throws Exception {
        // The purchase here appears in the store only after the page has already ended with
        // cancel. The order check must then find it and deliver success with the original
        // customInfo.
        sdk.pay(order("o15", GAME_PRODUCT));
        // One task at a time, up to the store's sheet opening: the order is kept on the device by then.
        PayManager manager = PayManager.getInstance();
        long end = System.currentTimeMillis() + 15000;
        // The looper runs one task at a time instead of idling, stopping once PayManager holds
        // this order and an order number. That way the state is read before the flow moves on.
        while (!(manager.orderInfo != null && "o15_r5".equals(manager.orderInfo.getExtrasParams()) && manager.currentOrderId != null)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).runOneTask();
            startPages();
            Thread.sleep(5);
        }
        // currentOrderId is the SDK's order number, and the order kept on the device under it must
        // carry o15_r5.
        String qkOrderNo = manager.currentOrderId;
        assertEquals("o15_r5", manager.getLocalOrderInfo(qkOrderNo).getExtrasParams());
        waitFor(() -> heard.contains("cancel"));
        // The owned purchase is added under that order number only after cancel was heard, so it
        // completes after the billing page is gone.
        BillingClient.Store.addOwnedPurchase(STORE_PRODUCT, qkOrderNo);
        heard.clear();

        // The check runs directly on the application context rather than through
        // OrderCheckService.
        GoogleBillingHelper.OrderChecker.INSTANCE.checkOrders(RuntimeEnvironment.getApplication());

        waitFor(() -> !heard.isEmpty());
        assertEquals("o15_r5", new JSONObject(heard.get(0).substring("success ".length())).getString("customInfo"));
        assertTrue(BillingClient.Store.ownedPurchases().isEmpty());
    }

    @Test
    public void purchaseTheBackEndRefusesEndsInFail() throws Exception {
        BillingClient.Store.setNextFlowResult(BillingClient.BillingResponseCode.OK);
        // The back end refuses verification. The result must be fail, the purchase stays owned and
        // unacknowledged, and no order report is sent.
        BackendRule.refuseVerify(true);

        assertTrue(pay("o3").startsWith("fail "));
        assertEquals(1, BackendRule.received("/v1/pay/verifyPurchase").size());
        assertFalse(BillingClient.Store.ownedPurchases().get(0).isAcknowledged());
        assertTrue(BackendRule.received("/bi/pay/order").isEmpty());
    }

    @Test
    public void theStoresPriceGoesToThePreOrderReport() throws Exception {
        // A price of 30000000 micro-units in TWD must be reported as payAmount "30.00". The
        // store's currency and product id are reported with it.
        BillingClient.Store.reset();
        BillingClient.Store.addProduct(STORE_PRODUCT, BillingClient.ProductType.INAPP, 30000000, "TWD");

        pay("o4");

        waitFor(() -> !BackendRule.received("/bi/create/order").isEmpty());
        Map<String, String> report = BackendRule.received("/bi/create/order").get(0);
        assertEquals("30.00", report.get("payAmount"));
        assertEquals("TWD", report.get("payCurrency"));
        assertEquals(STORE_PRODUCT, report.get("productId"));
    }

    @Test
    public void paidOrdersAreListedAndDeletedThroughOverSeaPlatform() throws Exception {
        // A second store product is added so the second pay, for game product gem_300, has
        // something to buy.
        BillingClient.Store.addProduct("com.daldarex.global.gp.gem300", BillingClient.ProductType.INAPP, 4990000, "USD");
        BillingClient.Store.setNextFlowResult(BillingClient.BillingResponseCode.OK);
        pay("o5");
        BillingClient.Store.setNextFlowResult(BillingClient.BillingResponseCode.OK);
        pay("o6", "gem_300");
        OverSeaPlatform platform = OverSeaPlatform.getInstance();
        Context context = RuntimeEnvironment.getApplication();

        // Orders are listed as "customInfo productId". The list is read on a worker thread, so
        // each change is awaited by polling rather than checked once.
        waitFor(() -> listedOrders().containsAll(Arrays.asList("o5_r5 gem_60", "o6_r5 gem_300")));
        platform.deleteOrder(context, "o5_r5");
        waitFor(() -> !listedOrders().contains("o5_r5 gem_60"));
        assertTrue(listedOrders().contains("o6_r5 gem_300"));
        platform.deleteOrders(context);
        waitFor(() -> listedOrders().isEmpty());
    }

    /** OverSeaPlatform.getAllOrders' answer (it comes on a worker thread), as "customInfo productId". */
    private static Set<String> listedOrders() {
        // The listener's answer is turned into a future. A failure, a null answer or no answer
        // within 5 seconds ends as IllegalStateException.
        CompletableFuture<String> answer = new CompletableFuture<>();
        OverSeaPlatform.getInstance().getAllOrders(RuntimeEnvironment.getApplication(), new GetLocalOrdersListener() {
            @Override
            public void onSuccess(String orders) {
                answer.complete(orders);
            }

            @Override
            public void onFail(String errorCode) {
                answer.complete(null);
            }
        });
        try {
            JSONArray orders = new JSONArray(answer.get(5, TimeUnit.SECONDS));
            Set<String> listed = new TreeSet<>();
            for (int i = 0; i < orders.length(); i++) {
                listed.add(orders.getJSONObject(i).getString("customInfo") + " " + orders.getJSONObject(i).getString("productId"));
            }
            return listed;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void orderCheckDeliversAnUndeliveredPurchaseAndLogoutStopsIt() throws Exception {
        BillingClient.Store.setNextFlowResult(BillingClient.BillingResponseCode.OK);
        // Verification is refused first so the paid purchase stays undelivered. It is then allowed
        // again so the order check can deliver it.
        BackendRule.refuseVerify(true);
        assertTrue(pay("o7").startsWith("fail "));
        // The SDK order number is taken from the verify request. The order kept on the device
        // under it must survive the failed verification.
        String qkOrderNo = BackendRule.received("/v1/pay/verifyPurchase").get(0).get("qkOrderNo");
        assertEquals("o7_r5", PayManager.getInstance().getLocalOrderInfo(qkOrderNo).getExtrasParams());
        BackendRule.refuseVerify(false);
        heard.clear();
        Application app = RuntimeEnvironment.getApplication();

        // The level update is what starts OrderCheckService here. Robolectric only records the
        // start, so the test finds the intent and runs the service itself.
        sdk.SendLevelUpdateMsg("{\"roleLevel\":10,\"roleId\":\"r5\",\"roleName\":\"Hero\",\"serverId\":\"1\",\"serverName\":\"Server 1\"}");
        Intent check = nextService(() -> shadowOf(app).getNextStartedService());
        ServiceController<OrderCheckService> service = Robolectric.buildService(OrderCheckService.class, check).create().startCommand(0, 1);

        waitFor(() -> !heard.isEmpty());
        JSONObject delivered = new JSONObject(heard.get(0).substring("success ".length()));
        assertEquals(GAME_PRODUCT, delivered.getString("productId"));
        assertEquals("o7_r5", delivered.getString("customInfo"));
        assertTrue(BillingClient.Store.ownedPurchases().isEmpty());
        // After delivery the purchase is consumed and its order is removed from the device.
        assertNull(PayManager.getInstance().getLocalOrderInfo(qkOrderNo));

        // Logout must stop the service. The test waits for the stop intent, then destroys the
        // controller it built.
        sdk.logout();
        nextService(() -> shadowOf(app).getNextStoppedService());
        service.destroy();
    }

    /** The next OrderCheckService intent among the started or stopped services. */
    private static Intent nextService(Supplier<Intent> next) throws InterruptedException {
        // A one-element array lets the lambda keep the match. Each check drains every queued
        // intent and keeps the last one for OrderCheckService.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent intent = next.get(); intent != null; intent = next.get()) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(OrderCheckService.class.getName())) {
                    found[0] = intent;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The system brings the SKU page back in a new process: no order, then no product settings either. */
    @Test
    public void theSkuPageRestoredWithoutItsOrderEndsInOneFail() throws Exception {
        // With no order in PayManager the SKU page finishes at once. With no user info it finishes
        // again, and each of the two endings must produce exactly one fail.
        PayManager.getInstance().orderInfo = null;
        assertTrue(Robolectric.buildActivity(GoogleBillingV4Activity.class).setup().get().isFinishing());
        UserSession.getInstance().setUserInfo(null);
        assertTrue(Robolectric.buildActivity(GoogleBillingV4Activity.class).setup().get().isFinishing());
        assertEquals(Arrays.asList("fail", "fail"), heard.stream().map(it -> it.split(" ")[0]).collect(Collectors.toList()));
    }

    @Test
    public void storeWithoutProductDetailsPaysThroughTheSkuPage() throws Exception {
        // With product details unsupported, payment goes through the SKU page. The role sent by
        // SendCreateRoleMsg must then appear in the createOrder request.
        BillingClient.Store.setProductDetailsSupported(false);
        BillingClient.Store.setNextFlowResult(BillingClient.BillingResponseCode.OK);
        sdk.SendCreateRoleMsg("{\"roleId\":\"r5\",\"roleName\":\"Hero\",\"roleLevel\":\"3\",\"serverId\":\"1\",\"serverName\":\"Server 1\"}");

        JSONObject paid = new JSONObject(pay("o8").substring("success ".length()));

        assertEquals(GAME_PRODUCT, paid.getString("productId"));
        assertEquals("o8_r5", paid.getString("customInfo"));
        Map<String, String> order = BackendRule.received("/v1/pay/createOrder").get(0);
        assertEquals("r5", order.get("roleId"));
        assertEquals("Hero", order.get("roleName"));
        assertEquals(1, BackendRule.received("/v1/pay/verifyPurchase").size());
        assertTrue(BillingClient.Store.ownedPurchases().isEmpty());
        String qkOrderNo = BackendRule.received("/v1/pay/verifyPurchase").get(0).get("qkOrderNo");
        assertNull(PayManager.getInstance().getLocalOrderInfo(qkOrderNo));
    }

    @Test
    public void productTheStoreDoesNotSellEndsInFail() throws Exception {
        // With no products in the store, pay fails before any order is created on the back end.
        BillingClient.Store.reset();

        assertTrue(pay("o9").startsWith("fail "));
        assertTrue(BackendRule.received("/v1/pay/createOrder").isEmpty());
    }

    @Test
    public void unavailableStoreEndsInFail() throws Exception {
        // When the store connection answers BILLING_UNAVAILABLE, pay fails without creating an
        // order.
        BillingClient.Store.setConnectionResponse(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE);

        assertTrue(pay("o10").startsWith("fail "));
        assertTrue(BackendRule.received("/v1/pay/createOrder").isEmpty());
    }
}
