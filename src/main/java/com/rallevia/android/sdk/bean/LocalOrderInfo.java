/*
 * Holds one order's product id, user id, game order number and extra parameter, built from a JSON
 * object by parserByJson and written back out by toString. Both use the same JSON keys, so
 * toString output can be parsed back into an equal object.
 */
package com.rallevia.android.sdk.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalOrderInfo {
    public String extraParam;
    public String gameOrderNo;
    public String userId;
    public String productId;

    /**
     * Expects a non-null object, since it is not checked; if any of the four keys is missing,
     * getString throws and null is returned instead of a half-filled object.
     */
    public static LocalOrderInfo parserByJson(JSONObject jsonObject) {
        LocalOrderInfo info = null;
        try {
            info = new LocalOrderInfo();
            info.setExtraParam(jsonObject.getString("extraParam"));
            info.setProductId(jsonObject.getString("productId"));
            // The JSON keys "uid" and "cpOrderNo" differ from the field names userId and
            // gameOrderNo, so renaming either side breaks the mapping.
            info.setUserId(jsonObject.getString("uid"));
            info.setGameOrderNo(jsonObject.getString("cpOrderNo"));
        } catch (JSONException e) {
            info = null;
        }
        return info;
    }

    public String getExtraParam() {
        return extraParam;
    }

    public void setExtraParam(String extraParam) {
        this.extraParam = extraParam;
    }


    public String getGameOrderNo() {
        return gameOrderNo;
    }

    public void setGameOrderNo(String gameOrderNo) {
        this.gameOrderNo = gameOrderNo;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        // Uses the same keys that parserByJson reads, so a change here must also be made there.
        JSONObject json = new JSONObject();
        try {
            json.put("extraParam", extraParam);
            json.put("cpOrderNo", gameOrderNo);
            json.put("uid", userId);
            json.put("productId", productId);
        } catch (JSONException e) {
        }

        return json.toString();
    }
}
