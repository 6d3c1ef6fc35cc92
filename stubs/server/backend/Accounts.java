// Stand-in for the SDK back end's accounts (/v1/user/* and /v1/auth/*): e-mail accounts, guests,
// third-party logins and binds, tokens, e-mailed verification codes, migration codes, game roles and
// account deletion. Answers are AccountBinder's, UserCenterBinder's and AuthToken.parse's shapes.
package backend;

import static backend.Backend.BAD_CODE;
import static backend.Backend.BAD_INPUT;
import static backend.Backend.NOT_FOUND;
import static backend.Backend.NOT_LOGGED_IN;
import static backend.Backend.NO_ACCOUNT;
import static backend.Backend.TAKEN;
import static backend.Backend.WRONG_PASSWORD;
import static backend.Backend.fail;
import static backend.Backend.map;
import static backend.Backend.ok;
import static backend.Backend.signed;

import backend.Backend.Answer;
import backend.Backend.Call;
import backend.Backend.Route;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

class Accounts {
    /** Open types of the third-party logins, and their key in "bindInfo" (Play Games has none). */
    static final Map<String, String> PROVIDERS = new HashMap<>();
    static {
        PROVIDERS.put("6", "facebook");
        PROVIDERS.put("8", "google");
        PROVIDERS.put("9", "naver");
        PROVIDERS.put("10", "twitter");
        PROVIDERS.put("11", "line");
        PROVIDERS.put("14", "vk");
        PROVIDERS.put("17", "");
    }
    static final List<String> BIND_KEYS = Arrays.asList("facebook", "google", "email", "line", "naver", "twitter", "vk");
    static final String ACCOUNT_LOGIN = "13";
    static final String GUEST_LOGIN = "0";
    static final long CODE_LIFE = 10 * 60 * 1000L;
    static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    interface AccountRoute {
        Answer handle(Call call, Account account) throws Exception;
    }

    static final class Account {
        final String uid;
        String username;
        String email = "";
        /** The MD5 the client sends; null for guests and third-party accounts. */
        String password;
        boolean guest;
        String openType;
        boolean preReg;
        int trash;
        String migCode;
        /** Open type -> {open id, account name}. */
        final Map<String, String[]> binds = new ConcurrentHashMap<>();
        final Map<String, Map<String, String>> roles = new ConcurrentHashMap<>();

        Account(String uid) {
            this.uid = uid;
        }
    }

    static final class Code {
        final String code;
        final long expires;

        Code(String code, long expires) {
            this.code = code;
            this.expires = expires;
        }
    }

    final Backend backend;
    final SecureRandom random = new SecureRandom();
    final AtomicInteger lastUid = new AtomicInteger(100000);
    final Map<String, Account> byUid = new ConcurrentHashMap<>();
    /** Lower-case user name or e-mail -> uid. */
    final Map<String, String> byName = new ConcurrentHashMap<>();
    /** Device id -> its guest account's uid. */
    final Map<String, String> byDevice = new ConcurrentHashMap<>();
    /** "openType:openId" -> uid. */
    final Map<String, String> byOpenId = new ConcurrentHashMap<>();
    final Map<String, String> byMigCode = new ConcurrentHashMap<>();
    final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** "email|sendType" -> the code sent. */
    final Map<String, Code> codes = new ConcurrentHashMap<>();
    final Map<String, String> lastCodes = new ConcurrentHashMap<>();

    Accounts(Backend backend) {
        this.backend = backend;
    }

    void routes(Map<String, Route> routes) {
        routes.put("POST /v1/user/sendCodeByEmail", signed(this::sendCodeByEmail));
        routes.put("POST /v1/user/registerUser", signed(this::registerUser));
        routes.put("POST /v1/user/loginByName", signed(this::loginByName));
        routes.put("POST /v1/user/registerVisitor", signed(this::registerVisitor));
        routes.put("POST /v1/user/ckRegVistor", signed(this::checkRegVisitor));
        routes.put("POST /v1/user/actCdKey", signed(this::actCdKey));
        routes.put("POST /v1/user/autoLogin", signed(this::autoLogin));
        routes.put("POST /v1/user/findPassByEmail", signed(this::findPassByEmail));
        routes.put("POST /v1/user/userLoginByOtherSdk", signed(this::userLoginByOtherSdk));
        routes.put("POST /v1/auth/bindMail", authed(this::bindMail));
        routes.put("POST /v1/auth/userBindOtherSdk", authed(this::userBindOtherSdk));
        routes.put("POST /v1/auth/unBindOtherInfo", authed(this::unBindOtherInfo));
        routes.put("POST /v1/auth/changePassword", authed(this::changePassword));
        routes.put("POST /v1/auth/viewMigCode", authed(this::viewMigCode));
        routes.put("POST /v1/auth/setGameRoleInfo", authed(this::setGameRoleInfo));
        routes.put("POST /v1/auth/getUserInfo", authed(this::getUserInfo));
        routes.put("POST /v1/auth/cUserTrash", authed(this::cUserTrash));
    }

    synchronized void clear() {
        lastUid.set(100000);
        byUid.clear();
        byName.clear();
        byDevice.clear();
        byOpenId.clear();
        byMigCode.clear();
        tokens.clear();
        codes.clear();
        lastCodes.clear();
    }

    String lastCode(String email) {
        return email == null ? null : lastCodes.get(email.toLowerCase(Locale.ROOT));
    }

    /**
     * A signed call that also needs a live token (RequestBuilder's "token" field); a "uid" field,
     * when sent, must be the token's account.
     */
    Route authed(AccountRoute route) {
        return signed(call -> {
            String uid = call.has("token") ? tokens.get(call.get("token")) : null;
            Account account = uid == null ? null : byUid.get(uid);
            if (account == null) {
                return fail(NOT_LOGGED_IN, "Your login has expired. Please log in again.");
            }
            if (call.has("uid") && !call.get("uid").equals(uid)) {
                return fail(NOT_LOGGED_IN, "The login does not match this account.");
            }
            synchronized (this) {
                return route.handle(call, account);
            }
        });
    }

    synchronized Answer sendCodeByEmail(Call call) {
        String email = lower(call.get("email"));
        String type = call.get("sendType");
        if (email == null || !EMAIL.matcher(email).matches() || type == null) {
            return fail(BAD_INPUT, "Please enter a valid e-mail address.");
        }
        boolean used = byName.containsKey(email);
        if (("1".equals(type) || "2".equals(type)) && used) {
            return fail(TAKEN, "This e-mail address is already in use.");
        }
        if ("4".equals(type) && !used) {
            return fail(NO_ACCOUNT, "No account uses this e-mail address.");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(email + "|" + type, new Code(code, System.currentTimeMillis() + CODE_LIFE));
        lastCodes.put(email, code);
        return ok(map("expires_in", String.valueOf(CODE_LIFE / 1000)));
    }

    synchronized Answer registerUser(Call call) {
        String email = lower(call.get("username"));
        if (email == null || !EMAIL.matcher(email).matches()) {
            return fail(BAD_INPUT, "Please enter a valid e-mail address.");
        }
        if (!call.has("password")) {
            return fail(BAD_INPUT, "Please enter a password.");
        }
        if (byName.containsKey(email)) {
            return fail(TAKEN, "This e-mail address is already in use.");
        }
        boolean needCode = call.get("vcode") != null || "1".equals(backend.setting("register.needCode"));
        if (needCode && !useCode(email, "1", call.get("vcode"))) {
            return fail(BAD_CODE, "The verification code is wrong or has expired.");
        }
        Account account = create();
        account.username = email;
        account.email = email;
        account.password = call.get("password");
        byName.put(email, account.uid);
        return login(call, account, ACCOUNT_LOGIN, true);
    }

    synchronized Answer loginByName(Call call) {
        String uid = byName.get(String.valueOf(lower(call.get("username"))));
        Account account = uid == null ? null : byUid.get(uid);
        if (account == null) {
            return fail(NO_ACCOUNT, "This account does not exist.");
        }
        if (account.password == null || !account.password.equals(call.get("password"))) {
            return fail(WRONG_PASSWORD, "Wrong password.");
        }
        return login(call, account, ACCOUNT_LOGIN, false);
    }

    /** One guest account per device: the device's guest logs in again, or a new one is made. */
    synchronized Answer registerVisitor(Call call) {
        if (!call.has("deviceId")) {
            return fail(BAD_INPUT, "The device is unknown.");
        }
        String uid = byDevice.get(call.get("deviceId"));
        if (uid != null) {
            return login(call, byUid.get(uid), GUEST_LOGIN, false);
        }
        Account account = create();
        account.guest = true;
        account.username = "Guest" + account.uid;
        byDevice.put(call.get("deviceId"), account.uid);
        return login(call, account, GUEST_LOGIN, true);
    }

    Answer checkRegVisitor(Call call) {
        return ok(map("isReged", call.has("deviceId") && byDevice.containsKey(call.get("deviceId")) ? 1 : 0));
    }

    /** Logs in with a migration code, which is used up; a guest account moves to this device. */
    synchronized Answer actCdKey(Call call) {
        String uid = call.has("cdkey") ? byMigCode.remove(call.get("cdkey").trim().toUpperCase(Locale.ROOT)) : null;
        if (uid == null) {
            return fail(BAD_CODE, "This migration code is not valid.");
        }
        Account account = byUid.get(uid);
        account.migCode = null;
        if (account.guest && call.has("deviceId")) {
            byDevice.values().removeIf(uid::equals);
            byDevice.put(call.get("deviceId"), uid);
        }
        return login(call, account, account.openType, false);
    }

    Answer autoLogin(Call call) {
        String token = call.get("authToken");
        String uid = token == null ? null : tokens.get(token);
        if (uid == null) {
            return fail(NOT_LOGGED_IN, "Your login has expired. Please log in again.");
        }
        return ok(loginData(byUid.get(uid), token, false));
    }

    synchronized Answer findPassByEmail(Call call) {
        String email = lower(call.get("email"));
        String uid = email == null ? null : byName.get(email);
        Account account = uid == null ? null : byUid.get(uid);
        if (account == null || !email.equals(account.email)) {
            return fail(NO_ACCOUNT, "No account uses this e-mail address.");
        }
        if (!call.has("newPassword")) {
            return fail(BAD_INPUT, "Please enter a password.");
        }
        if (!useCode(email, "4", call.get("code"))) {
            return fail(BAD_CODE, "The verification code is wrong or has expired.");
        }
        account.password = call.get("newPassword");
        tokens.values().removeIf(account.uid::equals);
        return login(call, account, ACCOUNT_LOGIN, false);
    }

    synchronized Answer userLoginByOtherSdk(Call call) {
        String type = call.get("openType");
        if (!PROVIDERS.containsKey(type) || !call.has("userOpenId")) {
            return fail(BAD_INPUT, "This login is not supported.");
        }
        String uid = byOpenId.get(type + ":" + call.get("userOpenId"));
        if (uid != null) {
            return login(call, byUid.get(uid), type, false);
        }
        Account account = create();
        account.username = "Player" + account.uid;
        account.binds.put(type, new String[]{call.get("userOpenId"), call.get("userOpenId")});
        byOpenId.put(type + ":" + call.get("userOpenId"), account.uid);
        return login(call, account, type, true);
    }

    Answer bindMail(Call call, Account account) {
        String email = lower(call.get("email"));
        if (!account.email.isEmpty()) {
            return fail(TAKEN, "This account already has an e-mail address.");
        }
        if (email == null || !EMAIL.matcher(email).matches() || !call.has("password")) {
            return fail(BAD_INPUT, "Please enter a valid e-mail address and a password.");
        }
        if (byName.containsKey(email)) {
            return fail(TAKEN, "This e-mail address is already in use.");
        }
        if (!useCode(email, "2", call.get("code"))) {
            return fail(BAD_CODE, "The verification code is wrong or has expired.");
        }
        byName.remove(lower(account.username));
        account.username = email;
        account.email = email;
        account.password = call.get("password");
        becomeBound(account);
        byName.put(email, account.uid);
        return ok(loginData(account, call.get("token"), false));
    }

    Answer userBindOtherSdk(Call call, Account account) {
        String type = call.get("openType");
        String openId = call.get("userOpenId");
        if (!PROVIDERS.containsKey(type) || !call.has("userOpenId")) {
            return fail(BAD_INPUT, "This account type cannot be bound.");
        }
        if (account.binds.containsKey(type)) {
            return fail(TAKEN, "An account of this type is already bound.");
        }
        if (byOpenId.containsKey(type + ":" + openId)) {
            return fail(TAKEN, "This account is already bound to another player.");
        }
        String name = call.has("otherAccountName") ? call.get("otherAccountName") : openId;
        account.binds.put(type, new String[]{openId, name});
        byOpenId.put(type + ":" + openId, account.uid);
        becomeBound(account);
        return ok(loginData(account, call.get("token"), false));
    }

    Answer unBindOtherInfo(Call call, Account account) {
        String type = call.get("openType");
        String[] bind = type == null ? null : account.binds.get(type);
        // the account centre knows a bound account only by its name in bindInfo
        if (bind == null || !(bind[0].equals(call.get("userOpenId")) || bind[1].equals(call.get("userOpenId")))) {
            return fail(NOT_FOUND, "This account is not bound.");
        }
        if (account.password == null && account.binds.size() == 1 && !byDevice.containsValue(account.uid)) {
            return fail(BAD_INPUT, "This is the only way to log in to the account; it cannot be unbound.");
        }
        account.binds.remove(type);
        byOpenId.remove(type + ":" + bind[0]);
        return ok(map("uid", account.uid, "bindInfo", bindInfo(account)));
    }

    /** A new password ends every other login of the account; the answer carries the new token. */
    Answer changePassword(Call call, Account account) {
        if (account.password == null) {
            return fail(BAD_INPUT, "This account has no password.");
        }
        if (!account.password.equals(call.get("oldPassword"))) {
            return fail(WRONG_PASSWORD, "Wrong password.");
        }
        if (!call.has("newPassword")) {
            return fail(BAD_INPUT, "Please enter a password.");
        }
        account.password = call.get("newPassword");
        tokens.values().removeIf(account.uid::equals);
        return ok(map("authToken", issueToken(account)));
    }

    Answer viewMigCode(Call call, Account account) {
        if (account.migCode == null) {
            String code;
            do {
                code = UUID.randomUUID().toString().replace("-", "").substring(0, 12).toUpperCase(Locale.ROOT);
            } while (byMigCode.putIfAbsent(code, account.uid) != null);
            account.migCode = code;
        }
        return ok(map("cdkey", account.migCode));
    }

    Answer setGameRoleInfo(Call call, Account account) {
        if (!call.has("gameRoleId") || !call.has("gameRoleName") || !call.has("serverName")) {
            return fail(BAD_INPUT, "uid, gameRoleId, gameRoleName and serverName are required.");
        }
        Map<String, String> role = new HashMap<>();
        for (String key : Arrays.asList("gameRoleId", "gameRoleName", "serverName", "gameRoleLevel", "vipLevel", "partyName", "gameRoleBalance")) {
            if (call.get(key) != null) {
                role.put(key, call.get(key));
            }
        }
        account.roles.put(call.get("serverName") + "|" + call.get("gameRoleId"), role);
        return ok(role);
    }

    Answer getUserInfo(Call call, Account account) {
        return ok(map("uid", account.uid, "username", account.username, "isGuest", account.guest ? 1 : 0,
                "isBindPlay", account.binds.containsKey("17") ? 1 : 0, "bindInfo", bindInfo(account)));
    }

    /** Marks the account deleted (logins then report isTrash 1) and ends its logins. */
    Answer cUserTrash(Call call, Account account) {
        account.trash = 1;
        tokens.values().removeIf(account.uid::equals);
        return ok(map("uid", account.uid, "isTrash", 1));
    }

    Account create() {
        Account account = new Account(String.valueOf(lastUid.incrementAndGet()));
        byUid.put(account.uid, account);
        return account;
    }

    /** A bound guest is a guest no more: the device's next guest login makes a new guest. */
    void becomeBound(Account account) {
        account.guest = false;
        byDevice.values().removeIf(account.uid::equals);
    }

    boolean useCode(String email, String type, String code) {
        Code sent = codes.get(email + "|" + type);
        if (sent == null || code == null || !sent.code.equals(code.trim()) || System.currentTimeMillis() > sent.expires) {
            return false;
        }
        codes.remove(email + "|" + type);
        return true;
    }

    Answer login(Call call, Account account, String openType, boolean isNew) {
        account.openType = openType;
        if ("1".equals(call.get("prereg"))) {
            account.preReg = true;
        }
        return ok(loginData(account, issueToken(account), isNew));
    }

    String issueToken(Account account) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, account.uid);
        return token;
    }

    /** AuthToken.parse's shape: authToken, and userData with its bindInfo. */
    Map<String, Object> loginData(Account account, String token, boolean isNew) {
        boolean preReg = account.preReg || backend.services.preRegistered(account.uid);
        Map<String, Object> userData = map("uid", account.uid, "username", account.username, "token", token,
                "openType", account.openType, "isGuest", account.guest ? 1 : 0, "isTrash", account.trash,
                "isNew", isNew ? 1 : 0, "isPreReg", preReg ? 1 : 0, "bindInfo", bindInfo(account));
        return map("authToken", token, "userData", userData);
    }

    Map<String, Object> bindInfo(Account account) {
        Map<String, Object> info = map("uid", account.uid);
        for (String key : BIND_KEYS) {
            info.put(key, "email".equals(key) ? account.email : "");
        }
        for (Map.Entry<String, String[]> bind : account.binds.entrySet()) {
            String key = PROVIDERS.get(bind.getKey());
            if (!key.isEmpty()) {
                info.put(key, bind.getValue()[1]);
            }
        }
        return info;
    }

    static String lower(String text) {
        return text == null ? null : text.trim().toLowerCase(Locale.ROOT);
    }
}
