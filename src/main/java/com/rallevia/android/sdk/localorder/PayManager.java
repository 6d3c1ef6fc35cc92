package com.rallevia.android.sdk.localorder;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.rallevia.android.sdk.QuickGameSdkImpl;
import com.rallevia.android.sdk.bean.QGOrderInfo;
import com.rallevia.android.sdk.bean.QGRoleInfo;

import java.util.HashMap;

/**
 * Holds the payment in progress: the game's order, its role and the back end's order number
 * (currentOrderId) once the order is made. Orders whose purchase is not yet delivered are kept in
 * the prefs "quickOrder" under their back-end order number, which comes back on the store's
 * purchase as its obfuscated profile id.
 */
public class PayManager {
    /**
     * Created eagerly. All callers share the one payment in progress.
     */
    private static final PayManager instance = new PayManager();

    public QGOrderInfo orderInfo;
    public QGRoleInfo roleInfo;
    public String currentOrderId;
    /** Set once the payment in progress is delivered, so that it is no longer kept. */
    public boolean delivered;

    public static PayManager getInstance() {
        return instance;
    }

    public QGOrderInfo getOrderInfo() {
        return orderInfo;
    }

    public QGRoleInfo getRoleInfo() {
        return roleInfo;
    }

    /**
     * Starts a new payment: the order and role, and no back-end order number yet.
     */
    public void startOrder(QGOrderInfo orderInfo, QGRoleInfo roleInfo) {
        this.orderInfo = orderInfo;
        this.roleInfo = roleInfo;
        // Cleared so that an earlier payment's number is never taken for this one before its own
        // order is made.
        this.currentOrderId = null;
        this.delivered = false;
    }

    public void setCurrentOrderId(String orderId) {
        this.currentOrderId = orderId;
    }

    /**
     * The role's fields that go with the order to the back end.
     */
    public HashMap<String, Object> getOrderExtras() {
        HashMap<String, Object> extras = new HashMap<>();
        if (roleInfo != null) {
            extras.put("roleId", roleInfo.getRoleId());
            extras.put("roleName", roleInfo.getRoleName());
            extras.put("roleLevel", roleInfo.getRoleLevel());
            extras.put("serverName", roleInfo.getServerName());
            extras.put("vipLevel", roleInfo.getVipLevel());
        }
        return extras;
    }

    /**
     * The stored order with this back-end order number, or null.
     */
    public QGOrderInfo getLocalOrderInfo(String qkOrderNo) {
        // A missing key and an empty stored value both give null.
        String order = prefs().getString(qkOrderNo, "");
        return TextUtils.isEmpty(order) ? null : new Gson().fromJson(order, QGOrderInfo.class);
    }

    public void saveOrderInfo(QGOrderInfo orderInfo) {
        // Orders without a back-end number are not stored, since that number is the key.
        if (orderInfo != null && !TextUtils.isEmpty(orderInfo.getQkOrderNo())) {
            // getLocalOrderInfo parses this text with Gson. toString() must therefore give JSON
            // that maps back to QGOrderInfo.
            prefs().edit().putString(orderInfo.getQkOrderNo(), orderInfo.toString()).apply();
        }
    }

    /**
     * Forgets the stored order; when it is the payment in progress, that payment is done.
     */
    public void removeOrderInfo(String qkOrderNo) {
        prefs().edit().remove(qkOrderNo).apply();
        // Comparing from qkOrderNo keeps a null currentOrderId from throwing. A null qkOrderNo
        // changes no state here.
        if (qkOrderNo != null && qkOrderNo.equals(currentOrderId)) {
            currentOrderId = null;
        }
        if (qkOrderNo != null && orderInfo != null && qkOrderNo.equals(orderInfo.getQkOrderNo())) {
            delivered = true;
        }
    }

    private SharedPreferences prefs() {
        // Read through the SDK's context on every call. That context must be set before any order
        // is stored or read.
        return QuickGameSdkImpl.getInstance().getContext().getSharedPreferences("quickOrder", Context.MODE_PRIVATE);
    }
}
