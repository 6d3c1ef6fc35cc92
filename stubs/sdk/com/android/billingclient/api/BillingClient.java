/*
 * Stand-in for Google Play Billing's BillingClient (the billing library is not served here): a
 * client of the in-memory store below, Store, which no network reaches. Store holds the test
 * hooks: it sells only the products a test adds, the user owns only what a test adds or a billing
 * flow bought, and a billing flow ends "user cancelled" unless a test has set its result; so
 * nothing is paid for unless a test's own call says so. Every answer comes on the main looper.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private volatile boolean connected;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /**
     * The Context is ignored in this stub; the library's client binds to the Play Store through
     * it.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** Answers through the listener with Store's connection response (OK unless a test set one). */
    public void startConnection(BillingClientStateListener listener) {
        int code = Store.connectionResponse();
        post(() -> {
            connected = code == BillingResponseCode.OK;
            listener.onBillingSetupFinished(result(code, connected ? "" : "Billing service unavailable"));
        });
    }

    public void endConnection() {
        connected = false;
    }

    /** PRODUCT_DETAILS is supported unless a test said otherwise; nothing else is. */
    public BillingResult isFeatureSupported(String feature) {
        if (!connected) {
            return disconnected();
        }
        if (FeatureType.PRODUCT_DETAILS.equals(feature) && Store.productDetailsSupported()) {
            return result(BillingResponseCode.OK, "");
        }
        return result(BillingResponseCode.FEATURE_NOT_SUPPORTED, "Not supported: " + feature);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        if (!connected) {
            post(() -> listener.onSkuDetailsResponse(disconnected(), null));
            return;
        }
        List<SkuDetails> found = Store.skuDetails(params.getSkusList(), params.getSkuType());
        post(() -> listener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), found));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        if (!connected) {
            post(() -> listener.onProductDetailsResponse(disconnected(), new ArrayList<>()));
            return;
        }
        if (!Store.productDetailsSupported()) {
            post(() -> listener.onProductDetailsResponse(
                    result(BillingResponseCode.FEATURE_NOT_SUPPORTED, "Product details not supported"), new ArrayList<>()));
            return;
        }
        List<ProductDetails> found = Store.productDetails(params.getProductList());
        post(() -> listener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), found));
    }

    /** The purchases the user owns of one product type. */
    public void queryPurchasesAsync(String productType, PurchasesResponseListener listener) {
        if (!connected) {
            post(() -> listener.onQueryPurchasesResponse(disconnected(), new ArrayList<>()));
            return;
        }
        List<Purchase> owned = Store.purchases(productType);
        post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), owned));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        queryPurchasesAsync(params.getProductType(), listener);
    }

    /**
     * Opens no sheet: the flow ends at once with Store's next flow result, given to the
     * PurchasesUpdatedListener. A product already owned ends ITEM_ALREADY_OWNED.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!connected) {
            return disconnected();
        }
        int code = Store.flowResult(params.getProductId());
        List<Purchase> purchases = null;
        if (code == BillingResponseCode.OK) {
            purchases = Collections.singletonList(Store.buy(params.getProductId(),
                    params.getObfuscatedAccountId(), params.getObfuscatedProfileId()));
        }
        BillingResult flowResult = result(code, code == BillingResponseCode.OK ? "" : "Billing flow ended with " + code);
        List<Purchase> bought = purchases;
        post(() -> purchasesUpdatedListener.onPurchasesUpdated(flowResult, bought));
        return result(BillingResponseCode.OK, "");
    }

    /**
     * The stub only checks that the token belongs to a purchase still held in Store, answering
     * ITEM_NOT_OWNED otherwise; the library asks Google Play to acknowledge it.
     */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        if (!connected) {
            post(() -> listener.onAcknowledgePurchaseResponse(disconnected()));
            return;
        }
        BillingResult answer = Store.acknowledge(params.getPurchaseToken())
                ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.ITEM_NOT_OWNED, "No purchase with this token");
        post(() -> listener.onAcknowledgePurchaseResponse(answer));
    }

    /**
     * Consuming only removes the purchase from Store's list, so a later flow for the same product
     * can buy it again instead of ending ITEM_ALREADY_OWNED.
     */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        String token = params.getPurchaseToken();
        if (!connected) {
            post(() -> listener.onConsumeResponse(disconnected(), token));
            return;
        }
        BillingResult answer = Store.consume(token)
                ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.ITEM_NOT_OWNED, "No purchase with this token");
        post(() -> listener.onConsumeResponse(answer, token));
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected: call startConnection first");
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;
        private boolean pendingPurchasesEnabled;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            this.pendingPurchasesEnabled = true;
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            if (!pendingPurchasesEnabled) {
                throw new IllegalArgumentException("Support for pending purchases must be enabled.");
            }
            return new BillingClient(listener);
        }
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_TIMEOUT = -3;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    public static final class FeatureType {
        public static final String PRODUCT_DETAILS = "fff";

        private FeatureType() {
        }
    }

    /** Product types of the SKU API. */
    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private SkuType() {
        }
    }

    /** Product types of the product API; the same values as SkuType. */
    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private ProductType() {
        }
    }

    /**
     * The stand-in Play Store, one for the process. The public methods are the test hooks; call
     * reset() between tests.
     */
    public static final class Store {
        private static final Map<String, Item> ITEMS = new LinkedHashMap<>();
        private static final List<Purchase> OWNED = new ArrayList<>();
        private static Integer nextFlowResult;
        private static boolean productDetailsSupported = true;
        private static int connectionResponse = BillingResponseCode.OK;
        private static int purchaseCount;
        private static KeyPair keys;

        private Store() {
        }

        /** Puts a product on sale; productType is "inapp" or "subs". */
        public static synchronized void addProduct(String productId, String productType,
                                                   long priceAmountMicros, String priceCurrencyCode) {
            ITEMS.put(productId, new Item(productType, priceAmountMicros, priceCurrencyCode));
        }

        /** Makes the user own a product on sale, bought before (not acknowledged). */
        public static synchronized Purchase addOwnedPurchase(String productId, String obfuscatedProfileId) {
            if (!ITEMS.containsKey(productId)) {
                throw new IllegalArgumentException("Not on sale: " + productId);
            }
            return buy(productId, null, obfuscatedProfileId);
        }

        /**
         * How the next billing flow ends: OK buys the product; any other code (USER_CANCELED,
         * ERROR, ...) is passed on. Without this call a flow ends USER_CANCELED. Used once.
         */
        public static synchronized void setNextFlowResult(int responseCode) {
            nextFlowResult = responseCode;
        }

        /** Whether the device's store supports product details (false sends V5 to V4). */
        public static synchronized void setProductDetailsSupported(boolean supported) {
            productDetailsSupported = supported;
        }

        /** The response every later startConnection gets (OK unless set). */
        public static synchronized void setConnectionResponse(int responseCode) {
            connectionResponse = responseCode;
        }

        /** What the user owns now: bought and not consumed. */
        public static synchronized List<Purchase> ownedPurchases() {
            return new ArrayList<>(OWNED);
        }

        /** The Base64 X.509 public key that verifies each Purchase's signature. */
        public static synchronized String publicKey() {
            return Base64.encodeToString(keys().getPublic().getEncoded(), Base64.NO_WRAP);
        }

        public static synchronized void reset() {
            ITEMS.clear();
            OWNED.clear();
            nextFlowResult = null;
            productDetailsSupported = true;
            connectionResponse = BillingResponseCode.OK;
        }

        static synchronized int connectionResponse() {
            return connectionResponse;
        }

        static synchronized boolean productDetailsSupported() {
            return productDetailsSupported;
        }

        static synchronized List<SkuDetails> skuDetails(List<String> skus, String skuType) {
            List<SkuDetails> found = new ArrayList<>();
            for (String sku : skus) {
                Item item = ITEMS.get(sku);
                if (item != null && item.type.equals(skuType)) {
                    found.add(new SkuDetails(sku, item.priceAmountMicros, item.priceCurrencyCode));
                }
            }
            return found;
        }

        static synchronized List<ProductDetails> productDetails(List<QueryProductDetailsParams.Product> products) {
            List<ProductDetails> found = new ArrayList<>();
            for (QueryProductDetailsParams.Product product : products) {
                Item item = ITEMS.get(product.getProductId());
                if (item != null && item.type.equals(product.getProductType())) {
                    found.add(new ProductDetails(product.getProductId(), item.type,
                            item.priceAmountMicros, item.priceCurrencyCode));
                }
            }
            return found;
        }

        static synchronized List<Purchase> purchases(String productType) {
            List<Purchase> found = new ArrayList<>();
            for (Purchase purchase : OWNED) {
                Item item = ITEMS.get(purchase.getProducts().get(0));
                if (item != null && item.type.equals(productType)) {
                    found.add(purchase);
                }
            }
            return found;
        }

        static synchronized int flowResult(String productId) {
            if (!ITEMS.containsKey(productId)) {
                return BillingResponseCode.ITEM_UNAVAILABLE;
            }
            if (owns(productId)) {
                return BillingResponseCode.ITEM_ALREADY_OWNED;
            }
            int code = nextFlowResult == null ? BillingResponseCode.USER_CANCELED : nextFlowResult;
            nextFlowResult = null;
            return code;
        }

        static synchronized Purchase buy(String productId, String accountId, String profileId) {
            purchaseCount++;
            JSONObject json = new JSONObject();
            try {
                json.put("orderId", "GPA.STANDIN-" + purchaseCount);
                json.put("productIds", new JSONArray().put(productId));
                json.put("purchaseTime", System.currentTimeMillis());
                json.put("purchaseState", Purchase.PurchaseState.PURCHASED);
                json.put("purchaseToken", "purchase-token-" + purchaseCount);
                json.put("acknowledged", false);
                json.put("autoRenewing", SkuType.SUBS.equals(ITEMS.get(productId).type));
                json.put("obfuscatedAccountId", accountId);
                json.put("obfuscatedProfileId", profileId);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            Purchase purchase = signed(json.toString());
            OWNED.add(purchase);
            return purchase;
        }

        static synchronized boolean acknowledge(String purchaseToken) {
            int index = find(purchaseToken);
            if (index < 0) {
                return false;
            }
            try {
                JSONObject json = new JSONObject(OWNED.get(index).getOriginalJson());
                json.put("acknowledged", true);
                OWNED.set(index, signed(json.toString()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            return true;
        }

        static synchronized boolean consume(String purchaseToken) {
            int index = find(purchaseToken);
            if (index < 0) {
                return false;
            }
            OWNED.remove(index);
            return true;
        }

        private static boolean owns(String productId) {
            for (Purchase purchase : OWNED) {
                if (purchase.getProducts().contains(productId)) {
                    return true;
                }
            }
            return false;
        }

        private static int find(String purchaseToken) {
            for (int i = 0; i < OWNED.size(); i++) {
                if (OWNED.get(i).getPurchaseToken().equals(purchaseToken)) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Each purchase is signed with an RSA key made in this process, so its signature verifies
         * only against Store.publicKey(), not against an app's key from the Play Console.
         */
        private static Purchase signed(String json) {
            try {
                Signature signer = Signature.getInstance("SHA1withRSA");
                signer.initSign(keys().getPrivate());
                signer.update(json.getBytes(StandardCharsets.UTF_8));
                return new Purchase(json, Base64.encodeToString(signer.sign(), Base64.NO_WRAP));
            } catch (GeneralSecurityException | JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        private static KeyPair keys() {
            if (keys == null) {
                try {
                    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                    generator.initialize(2048);
                    keys = generator.generateKeyPair();
                } catch (GeneralSecurityException e) {
                    throw new IllegalStateException(e);
                }
            }
            return keys;
        }

        private static final class Item {
            final String type;
            final long priceAmountMicros;
            final String priceCurrencyCode;

            Item(String type, long priceAmountMicros, String priceCurrencyCode) {
                this.type = type;
                this.priceAmountMicros = priceAmountMicros;
                this.priceCurrencyCode = priceCurrencyCode;
            }
        }
    }
}
