package com.rallevia.android.sdk.localorder;

import com.rallevia.android.sdk.bean.QGOrderInfo;
import com.rallevia.android.sdk.bean.QGRoleInfo;

/**
 * Holds the payment in progress: the game's order and its role.
 */
public class PayManager {
    private static final PayManager instance = new PayManager();

    public QGOrderInfo orderInfo;
    public QGRoleInfo roleInfo;

    public static PayManager getInstance() {
        return instance;
    }

    public QGOrderInfo getOrderInfo() {
        return orderInfo;
    }

    public QGRoleInfo getRoleInfo() {
        return roleInfo;
    }
}
