// Stand-in for the SDK back end's web pay page (/webpay/page, opened by WebPActivity through
// WebPayTask): it checks the order in its query (key = MD5(gameId + productId + the unix second the
// SDK made it), at most ten minutes old; the product in products.json) and shows it with a Pay
// button (/webpay/pay), which records the order as paid, once. The answer pages call the SDK's
// page interface questionInterface: onSuccess when the order is paid, onFail when it is refused.
package backend;

import static backend.Backend.BASE;
import static backend.Backend.escape;
import static backend.Backend.md5;

import backend.Backend.Answer;
import backend.Backend.Call;
import backend.Backend.Route;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

class WebPay {
    static final long KEY_SECONDS = 600;

    final Backend backend;
    final AtomicLong lastOrder = new AtomicLong();
    /** Paid orders by the key of the page that paid them. */
    final Map<String, Map<String, String>> paid = new ConcurrentHashMap<>();

    WebPay(Backend backend) {
        this.backend = backend;
    }

    void routes(Map<String, Route> routes) {
        routes.put("GET /webpay/page", this::page);
        routes.put("POST /webpay/pay", this::pay);
    }

    void clear() {
        paid.clear();
    }

    /** Why the order cannot be paid, or null. */
    String refusal(Call call) {
        if (!call.has("gameId") || !call.has("uid") || !call.has("productId") || !call.has("key")) {
            return "gameId, uid, productId and key are required.";
        }
        long now = System.currentTimeMillis() / 1000;
        boolean fresh = false;
        for (long second = now - KEY_SECONDS; second <= now + 60 && !fresh; second++) {
            fresh = md5(call.get("gameId") + call.get("productId") + second).equals(call.get("key"));
        }
        if (!fresh) {
            return "The order's key is wrong or too old.";
        }
        if (backend.shop.product("productId", call.get("productId")) == null) {
            return "No such product: " + call.get("productId");
        }
        if (paid.containsKey(call.get("key"))) {
            return "This order has already been paid.";
        }
        return null;
    }

    static Answer refused(String message) {
        return Answer.html("Web pay", "<p>" + escape(message) + "</p><script>window.questionInterface && questionInterface.onFail();</script>");
    }

    /** The order: the product, the role and the amount, with the Pay button. */
    Answer page(Call call) {
        String refusal = refusal(call);
        if (refusal != null) {
            return refused(refusal);
        }
        JsonObject product = backend.shop.product("productId", call.get("productId"));
        StringBuilder form = new StringBuilder("<p>").append(escape(product.get("productName").getAsString()))
                .append(" for ").append(escape(call.get("roleName"))).append(" on ").append(escape(call.get("serverName")))
                .append(": ").append(escape(call.get("amount"))).append("</p>");
        form.append("<form method=\"post\" action=\"" + BASE + "/webpay/pay\">");
        for (Map.Entry<String, String> field : call.params.entrySet()) {
            form.append("<input type=\"hidden\" name=\"").append(escape(field.getKey())).append("\" value=\"")
                    .append(escape(field.getValue())).append("\">");
        }
        return Answer.html("Web pay", form + "<button type=\"submit\">Pay</button></form>");
    }

    synchronized Answer pay(Call call) {
        String refusal = refusal(call);
        if (refusal != null) {
            return refused(refusal);
        }
        Map<String, String> order = new ConcurrentHashMap<>(call.params);
        order.put("orderId", "W" + (1000000 + lastOrder.incrementAndGet()));
        order.put("status", "paid");
        paid.put(call.get("key"), order);
        return Answer.html("Web pay", "<p>Paid: order " + order.get("orderId")
                + ".</p><script>window.questionInterface && questionInterface.onSuccess();</script>");
    }
}
