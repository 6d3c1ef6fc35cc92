// Stand-in for the SDK back end's overseas services: the area split (/divide/*), the translate
// endpoint (no translation engine here: it echoes the text, marked with the language), invite
// codes, the questionnaire, pre-registration, the community announcements (from
// stubs/server/announcements.json), the net check, and the collection endpoints, whose requests the
// server records for tests (BackendMBean.received).
package backend;

import static backend.Backend.BASE;
import static backend.Backend.escape;
import static backend.Backend.map;
import static backend.Backend.md5;

import backend.Backend.Answer;
import backend.Backend.Call;
import backend.Backend.Route;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

class Services {
    /** Country code (lower case) -> area; any other country is area 9. */
    static final Map<String, Integer> AREAS = new HashMap<>();
    static {
        for (String country : Arrays.asList("tw", "hk", "mo")) {
            AREAS.put(country, 1);
        }
        AREAS.put("jp", 2);
        AREAS.put("kr", 3);
        for (String country : Arrays.asList("th", "vn", "id", "my", "ph", "sg")) {
            AREAS.put(country, 4);
        }
        for (String country : Arrays.asList("us", "ca", "gb", "au", "nz")) {
            AREAS.put(country, 5);
        }
        for (String country : Arrays.asList("de", "fr", "it", "es", "nl", "pl", "ru")) {
            AREAS.put(country, 6);
        }
    }
    static final int OTHER_AREA = 9;
    static final List<String> TRANSLATE_FIELDS = Arrays.asList("channelId", "gameId", "language", "roleId", "serverId", "textContent", "userId");

    final Backend backend;
    /** userId -> the area the player last entered the game in. */
    final Map<String, String> areas = new ConcurrentHashMap<>();
    /** Invite code -> its owner {gameId, userId, serverId, roleId, deviceId}. */
    final Map<String, Map<String, String>> invites = new ConcurrentHashMap<>();
    /** "gameId|userId|serverId|roleId" -> its invite code. */
    final Map<String, String> inviteCodes = new ConcurrentHashMap<>();
    /** Roles that entered a code, and each code's number of uses. */
    final Set<String> invited = ConcurrentHashMap.newKeySet();
    final Map<String, Integer> inviteUses = new ConcurrentHashMap<>();
    final Set<String> answered = ConcurrentHashMap.newKeySet();
    final Set<String> preRegistered = ConcurrentHashMap.newKeySet();
    volatile JsonObject announcements = new JsonObject();

    Services(Backend backend) {
        this.backend = backend;
    }

    void routes(Map<String, Route> routes) {
        routes.put("POST /divide/country", this::country);
        routes.put("POST /divide/callback", this::areaCallback);
        routes.put("POST /oversea/sdk/translate/content", this::translate);
        routes.put("POST /uuwidget/invite/create", this::createInvite);
        routes.put("POST /uuwidget/invite/input", this::inputInvite);
        routes.put("POST /questionnaire/state", this::questionnaireState);
        routes.put("GET /questionnaire/page", this::questionnairePage);
        routes.put("POST /questionnaire/answer", this::questionnaireAnswer);
        routes.put("POST /preregister", this::preRegister);
        routes.put("POST /community/announce", this::announcements);
        routes.put("GET /community/page", this::announcementPage);
        routes.put("POST /net/getNetDomain", call -> Answer.json(map("code", 200, "domainUrl", "127.0.0.1")));
        routes.put("POST /net/clientNetInfo", call -> backend.intSetting("netcheck.open") == 1
                ? collected(key(call, "deviceId", "channelId") + ",,uuclient", call)
                : Answer.json(503, map("code", 503, "msg", "net checks are not taken now")));
        for (String path : Arrays.asList("gameActivation", "customEvent")) {
            routes.put("POST /collect/" + path, call -> collected(key(call, "deviceId") + ",,YOUR_SIGN_SALT", call));
        }
        for (String path : Arrays.asList("userNewLogin", "userAttribute", "appPrePay")) {
            routes.put("POST /collect/" + path, call -> collected(key(call, "deviceId", "userId") + ",,YOUR_SIGN_SALT", call));
        }
        for (String path : Arrays.asList("/bi/create/order", "/bi/pay/order", "/bi/custom/event")) {
            routes.put("POST " + path, call -> collected(null, call));
        }
    }

    void clear() {
        areas.clear();
        invites.clear();
        inviteCodes.clear();
        invited.clear();
        inviteUses.clear();
        answered.clear();
        preRegistered.clear();
        try (Reader reader = new InputStreamReader(new FileInputStream(new File(backend.dir, "announcements.json")), StandardCharsets.UTF_8)) {
            announcements = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("languages");
        } catch (Exception e) {
            throw new IllegalStateException("announcements.json: " + e, e);
        }
    }

    boolean preRegistered(String userId) {
        return preRegistered.contains(userId);
    }

    /** gameId, then the given fields, as the client concatenates them for its key. */
    static String key(Call call, String... fields) {
        StringBuilder text = new StringBuilder(call.part("gameId"));
        for (String field : fields) {
            text.append(call.part(field));
        }
        return text.toString();
    }

    /**
     * A collection endpoint: the request is already recorded; a bad key (MD5 of keyText) or a
     * missing gameId or deviceId is refused with HTTP 403 or 400, which the reporters do not retry.
     */
    Answer collected(String keyText, Call call) {
        if (keyText != null && !md5(keyText).equals(call.get("key"))) {
            return Answer.json(403, map("code", 403, "msg", "bad key"));
        }
        if (!call.has("gameId") || !call.has("deviceId")) {
            return Answer.json(400, map("code", 400, "msg", "gameId and deviceId are required"));
        }
        return Answer.json(map("code", 200, "msg", "ok"));
    }

    /** The area follows the country; userType is "1" for a player who has entered the game before. */
    Answer country(Call call) {
        if (!call.has("countryCode")) {
            return Answer.json(map("result", "0", "msg", "countryCode is required"));
        }
        String country = call.get("countryCode").toLowerCase(Locale.ROOT);
        boolean played = call.has("userId") && areas.containsKey(call.get("userId"));
        return Answer.json(map("result", "1", "area", AREAS.containsKey(country) ? AREAS.get(country) : OTHER_AREA,
                "countryCode", country, "exclusiveServer", "0", "userType", played ? "1" : "0"));
    }

    Answer areaCallback(Call call) {
        if (!call.has("userId") || !call.has("areaId") || !call.get("areaId").matches("\\d+")) {
            return Answer.json(map("result", "0", "msg", "userId and a numeric areaId are required"));
        }
        areas.put(call.get("userId"), call.get("areaId"));
        return Answer.json(map("result", "1"));
    }

    /**
     * sign = MD5 of the seven fields as key=value joined by "&amp;" in key order (a field the
     * client had null is "key="), then "&amp;SIGN_SALT_PLACEHOLDER".
     */
    Answer translate(Call call) {
        if (backend.intSetting("translate.open") == 0) {
            return Answer.html("Service unavailable", "<p>The translation service is down.</p>");
        }
        StringBuilder text = new StringBuilder();
        for (String field : TRANSLATE_FIELDS) {
            String value = call.get(field);
            text.append(text.length() == 0 ? "" : "&").append(field).append('=').append(value == null ? "" : value);
        }
        if (!md5(text + "&SIGN_SALT_PLACEHOLDER").equals(call.get("sign"))) {
            return Answer.json(map("code", 403, "msg", "bad sign"));
        }
        if (!call.has("textContent")) {
            return Answer.json(map("code", 400, "msg", "textContent is required"));
        }
        String language = call.has("language") ? call.get("language") : "en";
        return Answer.json(map("code", 200, "data", "[" + language + "] " + call.get("textContent"), "language", language));
    }

    /** key = MD5(gameId + channelId + serverId + userId + roleId + ",,uuclient"). */
    String inviteKey(Call call) {
        return md5(key(call, "channelId", "serverId", "userId", "roleId") + ",,uuclient");
    }

    static Answer inviteAnswer(String returnCode, String message, Object data) {
        return Answer.json(map("returnCode", returnCode, "message", message, "data", data));
    }

    /** One code per role; asking again gives the same code. */
    synchronized Answer createInvite(Call call) {
        if (!inviteKey(call).equals(call.get("key"))) {
            return inviteAnswer("101", "bad key", map());
        }
        if (!call.has("userId") || !call.has("roleId")) {
            return inviteAnswer("102", "userId and roleId are required", map());
        }
        String role = call.part("gameId") + "|" + call.get("userId") + "|" + call.part("serverId") + "|" + call.get("roleId");
        String code = inviteCodes.get(role);
        if (code == null) {
            do {
                code = UUID.randomUUID().toString().replace("-", "").substring(0, 8).toUpperCase(Locale.ROOT);
            } while (invites.containsKey(code));
            Map<String, String> owner = new HashMap<>();
            for (String field : Arrays.asList("gameId", "userId", "serverId", "roleId", "deviceId")) {
                owner.put(field, call.part(field));
            }
            invites.put(code, owner);
            inviteCodes.put(role, code);
        }
        return inviteAnswer("000", code, map("inviteCode", code));
    }

    /** A role enters one code, not its own, and each code takes invite.maxCount roles. */
    synchronized Answer inputInvite(Call call) {
        if (!inviteKey(call).equals(call.get("key"))) {
            return inviteAnswer("101", "bad key", map());
        }
        if (!call.has("userId") || !call.has("roleId") || !call.has("inviteCode")) {
            return inviteAnswer("102", "userId, roleId and inviteCode are required", map());
        }
        String code = call.get("inviteCode").trim().toUpperCase(Locale.ROOT);
        Map<String, String> owner = invites.get(code);
        if (owner == null || !owner.get("gameId").equals(call.part("gameId"))) {
            return inviteAnswer("103", "no such invite code", map());
        }
        if (owner.get("userId").equals(call.get("userId"))) {
            return inviteAnswer("104", "you cannot enter your own invite code", map());
        }
        String role = call.part("gameId") + "|" + call.get("userId") + "|" + call.part("serverId") + "|" + call.get("roleId");
        if (invited.contains(role)) {
            return inviteAnswer("105", "an invite code was already entered", map());
        }
        int max = backend.intSetting("invite.maxCount");
        if (inviteUses.getOrDefault(code, 0) >= max) {
            return inviteAnswer("106", "this invite code has been used up", map());
        }
        invited.add(role);
        inviteUses.merge(code, 1, Integer::sum);
        Map<String, Object> data = new HashMap<>(owner);
        data.put("maxInviteCount", max);
        data.put("inviteCount", inviteUses.get(code));
        return inviteAnswer("000", "ok", data);
    }

    static String role(Call call) {
        return call.part("userId") + "|" + call.part("roleId") + "|" + call.part("serverId");
    }

    /** result "1" while the questionnaire is open and this role has not answered it. */
    Answer questionnaireState(Call call) {
        boolean open = "1".equals(backend.setting("questionnaire.open")) && call.has("userId") && !answered.contains(role(call));
        return Answer.json(map("result", open ? "1" : "0"));
    }

    Answer questionnairePage(Call call) {
        StringBuilder form = new StringBuilder("<form method=\"post\" action=\"" + BASE + "/questionnaire/answer\">");
        for (String field : Arrays.asList("userId", "roleId", "serverId")) {
            form.append("<input type=\"hidden\" name=\"").append(field).append("\" value=\"").append(escape(call.get(field))).append("\">");
        }
        form.append("<p>").append(escape(backend.setting("questionnaire.question"))).append("</p><select name=\"score\">");
        for (int score = 5; score >= 1; score--) {
            form.append("<option>").append(score).append("</option>");
        }
        return Answer.html("Questionnaire", form + "</select> <button type=\"submit\">Send</button></form>");
    }

    Answer questionnaireAnswer(Call call) {
        if (!call.has("userId") || !call.has("score")) {
            return Answer.html("Questionnaire", "<p>The answer is incomplete.</p><script>window.questionInterface && questionInterface.onFail();</script>");
        }
        answered.add(role(call));
        return Answer.html("Questionnaire", "<p>Thank you!</p><script>window.questionInterface && questionInterface.onSuccess();</script>");
    }

    Answer preRegister(Call call) {
        if (!call.has("gameId") || !call.has("userId")) {
            return Answer.json(map("code", 0, "msg", "gameId and userId are required"));
        }
        boolean added = preRegistered.add(call.get("userId"));
        return Answer.json(map("code", 1, "msg", added ? "registered" : "already registered"));
    }

    /** The groups in the request's language (else English), each item's htmlUrl a page here. */
    Answer announcements(Call call) throws Exception {
        if (!call.has("gameId")) {
            return Answer.json(map("returnCode", "400", "msg", "gameId is required"));
        }
        String language = announcements.has(call.part("language")) ? call.get("language") : "en";
        List<Map<String, Object>> groups = new ArrayList<>();
        for (JsonElement element : announcements.getAsJsonArray(language)) {
            JsonObject group = element.getAsJsonObject();
            String type = group.get("announceType").getAsString();
            List<Map<String, Object>> items = new ArrayList<>();
            JsonArray list = group.getAsJsonArray("announceList");
            for (int i = 0; i < list.size(); i++) {
                items.add(map("announceTitle", list.get(i).getAsJsonObject().get("announceTitle").getAsString(),
                        "htmlUrl", BASE + "/community/page?language=" + URLEncoder.encode(language, "UTF-8") + "&type=" + type + "&index=" + i));
            }
            groups.add(map("announceType", type, "announceName", group.get("announceName").getAsString(), "announceList", items));
        }
        return Answer.json(map("returnCode", "000", "data", groups));
    }

    Answer announcementPage(Call call) {
        JsonArray groups = announcements.has(call.part("language")) ? announcements.getAsJsonArray(call.get("language")) : new JsonArray();
        for (JsonElement element : groups) {
            JsonObject group = element.getAsJsonObject();
            JsonArray list = group.getAsJsonArray("announceList");
            if (group.get("announceType").getAsString().equals(call.get("type")) && call.part("index").matches("\\d+")
                    && Integer.parseInt(call.get("index")) < list.size()) {
                JsonObject item = list.get(Integer.parseInt(call.get("index"))).getAsJsonObject();
                return Answer.html(item.get("announceTitle").getAsString(), "<p>" + escape(item.get("content").getAsString()) + "</p>");
            }
        }
        return new Answer(404, "text/html; charset=utf-8", "<p>No such announcement.</p>");
    }
}
