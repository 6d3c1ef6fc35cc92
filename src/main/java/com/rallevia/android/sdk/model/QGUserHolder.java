/*
 * Holds a login result as an int state code plus a message; the three LOGIN_ constants name
 * success, cancel and failure, but setStateCode accepts any int.
 */
package com.rallevia.android.sdk.model;

public class QGUserHolder {
    public static final int LOGIN_SUCCESS = 1;
    public static final int LOGIN_CANCEL = 2;
    public static final int LOGIN_FAILED = 3;

    public int stateCode;
    public String msg;

    public String getMsg() {
        return msg;
    }

    public int getStateCode() {
        return stateCode;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }
}
