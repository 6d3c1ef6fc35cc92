/*
 * Keeps the remembered login state, meaning the last login type, account name and token, up to
 * three recent account names, an open type code and a list of email users, in one SavedAccounts
 * object held by a shared instance. It persists that object as one JSON string in the "qg_Users"
 * preferences. attach must set the context before load or save runs, since both open a PrefStore
 * with it. load reads preferences once and caches the object. recordLogin, removeAccount and
 * clearLoginToken change that cached object and then call save to write it back.
 */
package com.rallevia.android.sdk.account;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.rallevia.android.sdk.bean.QGUserBindInfo;
import com.rallevia.android.sdk.bean.QGUserData;
import com.rallevia.android.sdk.device.PrefStore;
import com.rallevia.android.sdk.service.UserSession;
import com.rallevia.android.sdk.utils.log.QGLog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONObject;

public class AccountStore {

    /**
     * Holds the one shared instance, created when Holder is first used; attach sets its context
     * and returns it.
     */
    public static class Holder {
        public static AccountStore INSTANCE = new AccountStore();

        public static AccountStore getInstance() {
            return INSTANCE;
        }
    }

    public static final String TAG = "c";

    public SavedAccounts accounts;
    public Context context;

    public AccountStore() {
    }

    /**
     * Stores the context on the shared instance and returns it; calling it again replaces the
     * context but keeps the cached accounts.
     */
    public static AccountStore attach(Context applicationContext) {
        Holder.getInstance().context = applicationContext;
        return Holder.getInstance();
    }

    /**
     * Does nothing until load has created the cached accounts; otherwise it drops only the token
     * and saves, leaving name and type in place.
     */
    public void clearLoginToken() {
        if (accounts == null) {
            return;
        }
        accounts.setLoginToken(null);
        this.save();
    }

    /**
     * Saves the stored accounts as JSON into the "qg_Users" preferences.
     */
    public void save() {

        // With no cached object there is nothing to write, so preferences keep whatever they held
        // before.
        if (accounts == null) {
            return;
        }

        JSONObject qgUsers = new JSONObject();
        // Any exception while building or writing is swallowed without a log, so a failed save
        // leaves the previously stored value.
        try {
            qgUsers.put("LastLoginType", accounts.getLoginType());
            // Null or empty names and the token are written as empty strings, so after a reload
            // they come back as "" rather than null.
            qgUsers.put("LastLoginAccount", TextUtils.isEmpty(accounts.getLoginAccount()) ? "" : accounts.getLoginAccount());
            qgUsers.put("LastLoginToken", TextUtils.isEmpty(accounts.getLoginToken()) ? "" : accounts.getLoginToken());
            qgUsers.put("FirstAccount", TextUtils.isEmpty(accounts.getFirstAccount()) ? "" : accounts.getFirstAccount());
            qgUsers.put("SecondAccount", TextUtils.isEmpty(accounts.getSecondAccount()) ? "" : accounts.getSecondAccount());
            qgUsers.put("ThirdAccount", TextUtils.isEmpty(accounts.getThirdAccount()) ? "" : accounts.getThirdAccount());
            qgUsers.put("OpenType", accounts.getOpenType());
            // The email list is encoded by Gson into a JSON string and stored as a string value
            // inside this object, which load decodes with the matching TypeToken.
            qgUsers.put("emailUsers", new Gson().toJson(accounts.getEmailUsers()));
            QGLog.d(TAG, "qgUsers save " + qgUsers.names());
            PrefStore prefStore = new PrefStore(context, "qg_Users");
            prefStore.beginEdit();
            prefStore.putString("qg_Users", qgUsers.toString());
            prefStore.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Reads preferences only on the first call while accounts is null; later calls return the
     * cached object even if preferences changed since.
     */
    public SavedAccounts load() {

        if (accounts == null) {
            // Assigned before parsing, so a failed parse still leaves this object cached: fields
            // read before the failing key stay set, the rest keep defaults, and later calls do not
            // retry.
            accounts = new SavedAccounts();

            PrefStore prefStore = new PrefStore(context, "qg_Users");
            String accountMsg = prefStore.getString("qg_Users", null);

            QGLog.d(TAG, "qgUsers " + !TextUtils.isEmpty(accountMsg));

            if (!TextUtils.isEmpty(accountMsg)) {
                try {
                    JSONObject qgUsers = new JSONObject(accountMsg);
                    // getInt and getString throw if a key is missing, which ends parsing at that
                    // key.
                    accounts.setLoginType(qgUsers.getInt("LastLoginType"));
                    accounts.setLoginAccount(qgUsers.getString("LastLoginAccount"));
                    accounts.setLoginToken(qgUsers.getString("LastLoginToken"));
                    accounts.setFirstAccount(qgUsers.getString("FirstAccount"));
                    accounts.setSecondAccount(qgUsers.getString("SecondAccount"));
                    accounts.setThirdAccount(qgUsers.getString("ThirdAccount"));
                    accounts.setOpenType(qgUsers.getInt("OpenType"));
                    // emailUsers is optional; when absent the list stays null and getEmailUsers
                    // returns an empty list.
                    if (qgUsers.has("emailUsers")) {
                        accounts.setEmailUsers(new Gson().fromJson(qgUsers.getString("emailUsers"), new TypeToken<ArrayList<String>>() {
                        }.getType()));
                    }
                } catch (Exception e) {
                    QGLog.LogException(e);
                    Log.e(TAG, e.getMessage());
                }
            }
        }

        return accounts;
    }

    /**
     * Updates the stored login type, recent account names and token after a login.
     *
     * @param loginType
     */
    public void recordLogin(int loginType) {

        AuthToken authToken = UserSession.getInstance().getLoginInfo();
        QGUserData userData = authToken.getUserData();
        // Without user data nothing is changed or saved.
        if (userData == null) {
            return;
        }

        // load guarantees accounts is set, so acc and the accounts field used below are the same
        // object.
        SavedAccounts acc = load();

        String lastLoginName = userData.getUserName();

        if (TextUtils.isEmpty(lastLoginName)) {
            return;
        }

        // Only 11, 12, 13, 14 and 17 change the type; any other value keeps the old type but still
        // updates token, name and open type below.
        switch (loginType) {
            case 14:
                acc.setLoginType(loginType);
                break;
            // Type 11 is merged with the previous type: 14 becomes 17, 12 becomes 15, 13 becomes
            // 16, anything else becomes 11.
            case 11:

                if (acc.getLoginType() == 14) {
                    acc.setLoginType(17);
                } else if (acc.getLoginType() == 12) {
                    acc.setLoginType(15);
                } else if (acc.getLoginType() == 13) {
                    acc.setLoginType(16);
                } else {
                    acc.setLoginType(11);
                }
                break;
            case 12:
            case 13:
                acc.setLoginType(loginType);
                String firstName = acc.getFirstAccount();
                String secondName = acc.getSecondAccount();
                String thirdName = acc.getThirdAccount();
                // The three names form a most-recent-first list. With first=a, second=b, third=c,
                // logging in as b gives b,a,c; as c gives c,a,b; as a new name d gives d,a,b and c
                // is dropped. A name already first leaves the order unchanged.
                if (!lastLoginName.equals(firstName)) {
                    if (lastLoginName.equals(secondName)) {
                        acc.setSecondAccount(firstName);
                        acc.setFirstAccount(secondName);
                    } else if (lastLoginName.equals(thirdName)) {
                        acc.setFirstAccount(thirdName);
                        acc.setSecondAccount(firstName);
                        acc.setThirdAccount(secondName);
                    } else {
                        // Names shift only out of non-empty slots, so with first=a and second
                        // empty, a new name d gives d,a while third keeps its old value.
                        if (!TextUtils.isEmpty(acc.getSecondAccount())) {
                            acc.setThirdAccount(acc.getSecondAccount());
                        }
                        if (!TextUtils.isEmpty(acc.getFirstAccount())) {
                            acc.setSecondAccount(acc.getFirstAccount());
                        }
                        acc.setFirstAccount(userData.getUserName());
                    }
                }
                // Each type 12 or 13 login also offers the name to the email list, which keeps it
                // only if it passes the email check.
                acc.addEmailUser(lastLoginName);
                break;
            case 17:
                acc.setLoginType(loginType);
                break;
            default:
                break;
        }

        accounts.setLoginToken(authToken.getAuthToken());
        accounts.setLoginAccount(userData.getUserName());

        // Open type is recomputed from the session's bind info on every recorded login, whatever
        // the login type.
        accounts.setOpenType(resolveLoginType(authToken.getBindInfo()));

        this.save();
    }

    /**
     * Expects load to have run, since accounts is used without a null check; clearing the current
     * login also resets the type to 0.
     */
    public void removeAccount(String accountName) {
        if (accountName.equals(accounts.getLoginAccount())) {
            accounts.setLoginAccount(null);
            accounts.setLoginToken(null);
            accounts.setLoginType(0);
        }
        // Removing a slot shifts later names up: with a,b,c, removing a gives b,c,null and
        // removing b gives a,c,null. The checks run in order on the already shifted values.
        if (accountName.equals(accounts.getFirstAccount())) {
            accounts.setFirstAccount(accounts.getSecondAccount());
            accounts.setSecondAccount(accounts.getThirdAccount());
            accounts.setThirdAccount(null);
        }
        if (accountName.equals(accounts.getSecondAccount())) {
            accounts.setSecondAccount(accounts.getThirdAccount());
            accounts.setThirdAccount(null);
        }
        if (accountName.equals(accounts.getThirdAccount())) {
            accounts.setThirdAccount(null);
        }

        accounts.removeEmailUser(accountName);
        this.save();
    }

    /**
     * Derives the open type code from the bound accounts; later checks take precedence.
     *
     * @param accountBindInfo
     *
     * @return
     */
    public final int resolveLoginType(QGUserBindInfo accountBindInfo) {

        // A missing bind info is replaced by a new QGUserBindInfo so the checks below can run.
        if (accountBindInfo == null) {
            accountBindInfo = new QGUserBindInfo();
        }

        String openType = accountBindInfo.isBindEmail() ? "13" : "1"; // Email

        // Each later bound account overrides the earlier result, so the last true check wins:
        // bound email and Google gives 8, adding VK gives 14, and nothing bound gives 1.
        openType = accountBindInfo.isBindFacebook() ? "6" : openType; // FB
        openType = accountBindInfo.isBindGoogle() ? "8" : openType; // Google
        openType = accountBindInfo.isBindNaver() ? "9" : openType; // Naver
        openType = accountBindInfo.isBindTwitter() ? "10" : openType; // Twitter
        openType = accountBindInfo.isBindLine() ? "11" : openType; // LINE
        openType = accountBindInfo.isBindVk() ? "14" : openType; // VK

        return Integer.valueOf(openType) == null ? 1 : Integer.valueOf(openType);
    }
}
