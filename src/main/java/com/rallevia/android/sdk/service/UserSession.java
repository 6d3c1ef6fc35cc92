/*
 * Serves as the process-wide holder for the current login token, product info and role info, which
 * the SDK services share through getInstance. The nested holder creates the one instance when that
 * class is first loaded. Clearing login info also clears role info, and updateUserInfo writes
 * parsed profile fields into the current login token.
 */
package com.rallevia.android.sdk.service;

import com.rallevia.android.sdk.account.AuthToken;
import com.rallevia.android.sdk.account.ProductInfo;
import com.rallevia.android.sdk.bean.QGRoleInfo;
import com.rallevia.android.sdk.bean.QGUserInfo;

import org.json.JSONObject;

public class UserSession {
    public AuthToken loginInfo;
    public ProductInfo userInfo;
    public QGRoleInfo roleInfo;

    public static class InstanceHolder {
        public static UserSession instance = new UserSession();

        public static UserSession getInstance() {
            return instance;
        }
    }

    public static UserSession getInstance() {
        return InstanceHolder.getInstance();
    }

    public void setUserInfo(ProductInfo productInfo) {
        this.userInfo = productInfo;
    }

    public ProductInfo getUserInfo() {
        return this.userInfo;
    }

    public QGRoleInfo getRoleInfo() {
        return this.roleInfo;
    }

    public AuthToken getLoginInfo() {
        return this.loginInfo;
    }

    public void setLoginInfo(AuthToken authToken) {
        this.loginInfo = authToken;
        // Null (as logout passes) also drops the role; a non-null token leaves the current role in
        // place.
        if (authToken == null) {
            this.roleInfo = null;
        }
    }

    public void setRoleInfo(QGRoleInfo roleInfo) {
        this.roleInfo = roleInfo;
    }

    /**
     * Returns false for null JSON, a profile that fails to parse, or any exception. With no login
     * token, the NullPointerException is caught and also reported as false.
     */
    public boolean updateUserInfo(JSONObject json) {
        if (json == null) {
            return false;
        }
        try {
            QGUserInfo profile = QGUserInfo.generateFromJson(json);
            if (profile == null) {
                return false;
            }
            this.loginInfo.setUserInfo(profile);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
