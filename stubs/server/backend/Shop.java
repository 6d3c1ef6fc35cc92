// Stand-in for the SDK back end's products and orders: the product list by country
// (/small/tools/search/product, from stubs/server/products.json), the game's order
// (/pThirdSystem/pOrder, SDKRequest) and the Google Play order and purchase check of the billing
// activities (/v1/pay/createOrder, /v1/pay/verifyPurchase).
package backend;

import static backend.Backend.BAD_INPUT;
import static backend.Backend.NOT_FOUND;
import static backend.Backend.REFUSED;
import static backend.Backend.TAKEN;
import static backend.Backend.fail;
import static backend.Backend.map;
import static backend.Backend.md5;
import static backend.Backend.ok;

import backend.Backend.Answer;
import backend.Backend.Call;
import backend.Backend.Route;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

class Shop {
    final Backend backend;
    final String pubKey;
    final AtomicLong lastOrder = new AtomicLong();
    /** The products of products.json, each a JSON object. */
    volatile List<JsonObject> products = new ArrayList<>();
    /** pOrder's orders by orderId. */
    final Map<String, Map<String, String>> gameOrders = new ConcurrentHashMap<>();
    /** createOrder's orders by qkOrderNo. */
    final Map<String, Map<String, String>> storeOrders = new ConcurrentHashMap<>();
    /** Purchase token -> the qkOrderNo it paid. */
    final Map<String, String> usedTokens = new ConcurrentHashMap<>();
    volatile boolean refuse;

    Shop(Backend backend) throws Exception {
        this.backend = backend;
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        pubKey = Base64.getEncoder().encodeToString(generator.generateKeyPair().getPublic().getEncoded());
    }

    void routes(Map<String, Route> routes) {
        routes.put("POST /small/tools/search/product", this::searchProduct);
        routes.put("POST /pThirdSystem/pOrder", this::gameOrder);
        routes.put("POST /v1/pay/createOrder", backend.accounts.authed(this::createOrder));
        routes.put("POST /v1/pay/verifyPurchase", backend.accounts.authed(this::verifyPurchase));
    }

    void clear() {
        gameOrders.clear();
        storeOrders.clear();
        usedTokens.clear();
        refuse = false;
        List<JsonObject> list = new ArrayList<>();
        try (Reader reader = new InputStreamReader(new FileInputStream(new File(backend.dir, "products.json")), StandardCharsets.UTF_8)) {
            for (JsonElement product : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("products")) {
                list.add(product.getAsJsonObject());
            }
        } catch (Exception e) {
            throw new IllegalStateException("products.json: " + e, e);
        }
        products = list;
    }

    JsonObject product(String field, String value) {
        for (JsonObject product : products) {
            if (product.get(field).getAsString().equals(value)) {
                return product;
            }
        }
        return null;
    }

    /** data.products is the JSON text of the country's list, which the bridge parses again. */
    Answer searchProduct(Call call) {
        if (!call.has("gameId")) {
            return Answer.json(map("code", 400, "msg", "gameId is required"));
        }
        String country = call.has("country") ? call.get("country").toLowerCase(Locale.ROOT) : "";
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonObject product : backend.intSetting("shop.open") == 1 ? products : new ArrayList<JsonObject>()) {
            JsonObject prices = product.getAsJsonObject("prices");
            JsonObject price = prices.has(country) ? prices.getAsJsonObject(country) : prices.getAsJsonObject("default");
            list.add(map("productId", product.get("productId").getAsString(),
                    "storeProductId", product.get("storeProductId").getAsString(),
                    "productName", product.get("productName").getAsString(),
                    "price", price.get("price").getAsString(), "currency", price.get("currency").getAsString()));
        }
        return Answer.json(map("code", 200, "data", map("country", country, "products", Backend.GSON.toJson(list))));
    }

    /**
     * key = MD5(userId + gameId + channelId + serverId + productId + amount). Answers the store's
     * product id, the new order id and the product's amount.
     */
    Answer gameOrder(Call call) {
        String key = md5(call.part("userId") + call.part("gameId") + call.part("channelId") + call.part("serverId")
                + call.part("productId") + call.part("amount"));
        if (!key.equals(call.get("key"))) {
            return Answer.json(map("code", 403, "msg", "bad key"));
        }
        if (!call.has("userId") || !call.has("productId")) {
            return Answer.json(map("code", 400, "msg", "userId and productId are required"));
        }
        JsonObject product = product("productId", call.get("productId"));
        if (product == null) {
            return Answer.json(map("code", 404, "msg", "no such product"));
        }
        String orderId = "P" + (1000000 + lastOrder.incrementAndGet());
        Map<String, String> order = new ConcurrentHashMap<>(call.params);
        order.remove("key");
        order.put("orderId", orderId);
        order.put("storeProductId", product.get("storeProductId").getAsString());
        order.put("status", "created");
        gameOrders.put(orderId, order);
        return Answer.json(map("code", 200, "productId", order.get("storeProductId"), "orderId", orderId,
                "amount", product.get("amount").getAsString()));
    }

    /**
     * The billing activities' order: goodsId (a store product id) and productOrderId (the game's
     * order, checked against pOrder's when it is one). Answers goodsId, qkOrderNo and pubKey.
     */
    Answer createOrder(Call call, Accounts.Account account) {
        if (!call.has("goodsId") || !call.has("productOrderId")) {
            return fail(BAD_INPUT, "goodsId and productOrderId are required.");
        }
        if (product("storeProductId", call.get("goodsId")) == null) {
            return fail(NOT_FOUND, "No such product: " + call.get("goodsId"));
        }
        Map<String, String> gameOrder = gameOrders.get(call.get("productOrderId"));
        if (gameOrder != null) {
            if (!gameOrder.get("storeProductId").equals(call.get("goodsId")) || !account.uid.equals(gameOrder.get("userId"))) {
                return fail(BAD_INPUT, "The order does not match the game's order.");
            }
            if ("paid".equals(gameOrder.get("status"))) {
                return fail(TAKEN, "This order has already been paid.");
            }
        }
        String qkOrderNo = "Q" + (1000000 + lastOrder.incrementAndGet());
        Map<String, String> order = new ConcurrentHashMap<>(call.params);
        order.remove("sign");
        order.remove("token");
        order.put("uid", account.uid);
        order.put("qkOrderNo", qkOrderNo);
        order.put("status", "created");
        storeOrders.put(qkOrderNo, order);
        return ok(map("goodsId", call.get("goodsId"), "qkOrderNo", qkOrderNo, "pubKey", pubKey));
    }

    /**
     * Checks the purchase against the order (qkOrderNo, goodsId, the account) and that its
     * purchaseToken paid no other order, then marks the order (and the game's order) paid.
     */
    Answer verifyPurchase(Call call, Accounts.Account account) {
        if (refuse) {
            return fail(REFUSED, "The purchase could not be verified.");
        }
        Map<String, String> order = call.has("qkOrderNo") ? storeOrders.get(call.get("qkOrderNo")) : null;
        if (order == null || !account.uid.equals(order.get("uid"))) {
            return fail(NOT_FOUND, "No such order.");
        }
        if (call.has("goodsId") && !call.get("goodsId").equals(order.get("goodsId"))) {
            return fail(BAD_INPUT, "The purchase is not for this order's product.");
        }
        if (!call.has("purchaseToken")) {
            return fail(BAD_INPUT, "purchaseToken is required.");
        }
        String paid = usedTokens.putIfAbsent(call.get("purchaseToken"), order.get("qkOrderNo"));
        if (paid != null && !paid.equals(order.get("qkOrderNo"))) {
            return fail(TAKEN, "This purchase has already been used.");
        }
        order.put("status", "paid");
        order.put("purchaseToken", call.get("purchaseToken"));
        Map<String, String> gameOrder = gameOrders.get(order.get("productOrderId"));
        if (gameOrder != null) {
            gameOrder.put("status", "paid");
        }
        return ok(map("qkOrderNo", order.get("qkOrderNo"), "productOrderId", order.get("productOrderId"),
                "goodsId", order.get("goodsId"), "status", "paid"));
    }
}
