// Stand-in for the SDK back end's customer-service pages: the web customer-service page
// (/service/page, opened by UUService), where a player writes to support, and the FAQ page
// (/service/faq, opened by UUFAQService), whose questions are the faq.* settings of
// product.properties. Both show the player's ids that the SDK puts in their query.
package backend;

import static backend.Backend.BASE;
import static backend.Backend.escape;

import backend.Backend.Answer;
import backend.Backend.Call;
import backend.Backend.Route;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

class Support {
    final Backend backend;
    /** The number of the last message written to support. */
    final AtomicInteger lastTicket = new AtomicInteger();

    Support(Backend backend) {
        this.backend = backend;
    }

    void routes(Map<String, Route> routes) {
        routes.put("GET /service/page", this::page);
        routes.put("POST /service/message", this::message);
        routes.put("GET /service/faq", this::faq);
    }

    void clear() {
        lastTicket.set(0);
    }

    static Answer refused(String title, String message) {
        return new Answer(400, "text/html; charset=utf-8", Answer.html(title, "<p>" + escape(message) + "</p>").body);
    }

    /** "Player <userId>: <name> on <server> (<serverId>)", from the fields given. */
    static String player(Call call, String nameField) {
        return "<p>Player " + escape(call.get("userId")) + ": " + escape(call.get(nameField)) + " on "
                + escape(call.get("serverName")) + " (" + escape(call.get("serverId")) + ")</p>";
    }

    /** The customer-service page: the player, the game, and a form to write to support. */
    Answer page(Call call) {
        if (!call.has("userId")) {
            return refused("Customer service", "userId is required.");
        }
        StringBuilder form = new StringBuilder(player(call, "userName"));
        form.append("<p>Game ").append(escape(call.get("gameName"))).append(" (").append(escape(call.get("game"))).append(")</p>");
        form.append("<form method=\"post\" action=\"" + BASE + "/service/message\">");
        for (String field : Arrays.asList("userId", "userName", "serverId", "serverName", "game")) {
            form.append("<input type=\"hidden\" name=\"").append(field).append("\" value=\"").append(escape(call.get(field))).append("\">");
        }
        form.append("<textarea name=\"message\"></textarea> <button type=\"submit\">Send</button></form>");
        return Answer.html("Customer service", form.toString());
    }

    Answer message(Call call) {
        if (!call.has("userId") || !call.has("message")) {
            return refused("Customer service", "Please write your message.");
        }
        return Answer.html("Customer service", "<p>Thank you! Your message is number " + lastTicket.incrementAndGet()
                + "; support answers in the game's mail.</p>");
    }

    /** The faq.1, faq.2... settings ("question|answer"), and a link to write to support. */
    Answer faq(Call call) throws Exception {
        if (!call.has("userId")) {
            return refused("FAQ", "userId is required.");
        }
        StringBuilder body = new StringBuilder(player(call, "roleName"));
        for (int i = 1; !backend.setting("faq." + i).isEmpty(); i++) {
            String[] entry = backend.setting("faq." + i).split("\\|", 2);
            body.append("<h4>").append(escape(entry[0])).append("</h4><p>").append(escape(entry.length > 1 ? entry[1] : "")).append("</p>");
        }
        StringBuilder contact = new StringBuilder(BASE + "/service/page?");
        String[][] fields = {{"userId", "userId"}, {"userName", "roleName"}, {"serverId", "serverId"}, {"serverName", "serverName"}};
        for (String[] field : fields) {
            String value = call.get(field[1]);
            contact.append(field[0]).append('=').append(URLEncoder.encode(value == null ? "" : value, "UTF-8")).append('&');
        }
        body.append("<p><a href=\"").append(escape(contact.toString())).append("\">Still need help? Write to us</a></p>");
        return Answer.html("FAQ", body.toString());
    }
}
