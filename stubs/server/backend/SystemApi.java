// Stand-in for the SDK back end's product settings: /v1/system/* (init's login and pay switches and
// version, the agreement links and their pages, the notice, data delivery), the data URLs that give
// the API and pay bases, and the privacy pop-up check. The settings are stubs/server/product.properties.
package backend;

import static backend.Backend.BAD_INPUT;
import static backend.Backend.NOT_FOUND;
import static backend.Backend.BASE;
import static backend.Backend.escape;
import static backend.Backend.fail;
import static backend.Backend.map;
import static backend.Backend.ok;
import static backend.Backend.signed;

import backend.Backend.Answer;
import backend.Backend.Call;
import backend.Backend.Route;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class SystemApi {
    final Backend backend;

    SystemApi(Backend backend) {
        this.backend = backend;
    }

    void routes(Map<String, Route> routes) {
        routes.put("POST /v1/system/init", signed(this::init));
        routes.put("POST /v1/system/getAgreement", signed(call -> ok(map("agreement", BASE + "/page/agreement",
                "privacy", BASE + "/page/privacy"))));
        routes.put("POST /v1/system/getNotice", signed(this::notice));
        routes.put("POST /v1/system/dmsg", signed(call -> call.has("func_code") ? ok(map())
                : fail(BAD_INPUT, "func_code is required.")));
        routes.put("POST /data/url1", this::dataUrls);
        routes.put("POST /data/url2", this::dataUrls);
        routes.put("POST /small/tools/check/privacy", this::privacy);
        routes.put("GET /page/agreement", call -> Answer.html("User Agreement", "<p>" + escape(backend.setting("agreement.text")) + "</p>"));
        routes.put("GET /page/privacy", call -> Answer.html("Privacy Policy", "<p>" + escape(backend.setting("privacy.text")) + "</p>"));
    }

    /** ProductInfo.parse's shape; version.update is 1 when the caller's gameVersion is older. */
    Answer init(Call call) {
        if (!call.has("productCode")) {
            return fail(BAD_INPUT, "productCode is required.");
        }
        if (!call.get("productCode").equals(backend.setting("productCode"))) {
            return fail(NOT_FOUND, "The product is unknown.");
        }
        Map<String, Object> nodes = map("serverInfo", backend.intSetting("serverInfo"),
                "deleteAccount", backend.intSetting("deleteAccount"), "removeEmail", backend.intSetting("removeEmail"));
        if (backend.intSetting("serverInfo") == 1) {
            List<Map<String, Object>> servers = new ArrayList<>();
            for (String server : list("servers")) {
                String[] idAndTitle = server.split(":", 2);
                servers.add(map("id", idAndTitle[0], "title", idAndTitle[1]));
            }
            nodes.put("serverInfoData", servers);
        }
        List<Map<String, Object>> payTypes = new ArrayList<>();
        for (String payType : list("payTypes")) {
            String[] idAndName = payType.split(":", 2);
            payTypes.add(map("payTypeId", idAndName[0], "payName", idAndName[1]));
        }
        int versionCode = backend.intSetting("version.versionCode");
        int gameVersion;
        try {
            gameVersion = Integer.parseInt(String.valueOf(call.get("gameVersion")));
        } catch (NumberFormatException e) {
            gameVersion = 0;
        }
        Map<String, Object> data = map("nodes", nodes, "loginTypes", list("loginTypes"),
                "isNotGift", backend.intSetting("isNotGift"), "showShare", backend.intSetting("showShare"),
                "showDiscount", backend.intSetting("showDiscount"), "webUrl", backend.setting("webUrl"),
                "requestIp", call.ip, "payTypes", payTypes,
                "productConfig", map("guestShowBind", backend.intSetting("productConfig.guestShowBind"),
                        "singlePlayer", backend.intSetting("productConfig.singlePlayer"),
                        "reportTest", backend.intSetting("productConfig.reportTest")),
                "otherpayType", backend.setting("otherpayType"), "payFast", backend.setting("payFast"),
                "version", map("versionCode", versionCode, "versionName", backend.setting("version.versionName"),
                        "downloadUrl", backend.setting("version.downloadUrl"), "isMust", backend.intSetting("version.isMust"),
                        "update", gameVersion < versionCode ? 1 : 0));
        return ok(data);
    }

    /** The notice, or {} when the product has none. */
    Answer notice(Call call) {
        if (backend.setting("notice.content").isEmpty()) {
            return ok(map());
        }
        return ok(map("content", backend.setting("notice.content"), "showNode", backend.intSetting("notice.showNode")));
    }

    /** The bases the client stores in prefs gameuu_url: API, pay, web pay page. */
    Answer dataUrls(Call call) {
        if (!call.has("gameId")) {
            return Answer.json(map("code", 400, "msg", "gameId is required"));
        }
        return Answer.json(map("code", 200, "data", map("1000100000", BASE, "1000100001", BASE,
                "1000100002", BASE + "/webpay/page")));
    }

    Answer privacy(Call call) {
        if (!call.has("gameId")) {
            return Answer.json(map("code", 400, "msg", "gameId is required"));
        }
        return Answer.json(map("code", 200, "data", map("popUp", "true".equals(backend.setting("privacy.popUp")),
                "enterInto", "true".equals(backend.setting("privacy.enterInto")))));
    }

    /** A comma-separated setting. */
    List<String> list(String key) {
        List<String> list = new ArrayList<>();
        for (String item : backend.setting(key).split(",")) {
            if (!item.trim().isEmpty()) {
                list.add(item.trim());
            }
        }
        return list;
    }
}
