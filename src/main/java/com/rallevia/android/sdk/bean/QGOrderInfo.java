package com.rallevia.android.sdk.bean;

import com.google.gson.Gson;

/**
 * One purchase: the game's order and product, and what the store and the back end add to it.
 * toString gives its JSON, which is stored and read back with Gson.
 */
public class QGOrderInfo {
    public String orderSubject;
    public String productOrderId;
    public String extrasParams;
    public String goodsId;
    /**
     * amount is the game's price; googlePrice and googleCurrency are the store's, and the order
     * check sends those two with the verification.
     */
    public double amount;
    public String suggestCurrency;
    // "inapp" or "subs"; an order is an in-app product unless set otherwise.
    public String skuType = "inapp";
    /**
     * The back end's order number. It rides in the store purchase as the profile id and is the key
     * the stored order is found by.
     */
    public String qkOrderNo;
    public String googleCurrency;
    public double googlePrice;
    // The pay channel the order is made for; the billing activities set 30 (Google Play).
    public int payType;

    public String getOrderSubject() {
        return orderSubject;
    }

    public void setOrderSubject(String orderSubject) {
        this.orderSubject = orderSubject;
    }

    public String getProductOrderId() {
        return productOrderId;
    }

    public void setProductOrderId(String productOrderId) {
        this.productOrderId = productOrderId;
    }

    public String getExtrasParams() {
        return extrasParams;
    }

    public void setExtrasParams(String extrasParams) {
        this.extrasParams = extrasParams;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getSuggestCurrency() {
        return suggestCurrency;
    }

    public void setSuggestCurrency(String suggestCurrency) {
        this.suggestCurrency = suggestCurrency;
    }

    public String getSkuType() {
        return skuType;
    }

    public void setSkuType(String skuType) {
        this.skuType = skuType;
    }

    public String getQkOrderNo() {
        return qkOrderNo;
    }

    public void setQkOrderNo(String qkOrderNo) {
        this.qkOrderNo = qkOrderNo;
    }

    public String getGoogleCurrency() {
        return googleCurrency;
    }

    public void setGoogleCurrency(String googleCurrency) {
        this.googleCurrency = googleCurrency;
    }

    public double getGooglePrice() {
        return googlePrice;
    }

    public void setGooglePrice(double googlePrice) {
        this.googlePrice = googlePrice;
    }

    public int getPayType() {
        return payType;
    }

    /**
     * Sets payType; apart from the public field, the only way to change it.
     */
    public void changeType(int payType) {
        this.payType = payType;
    }

    @Override
    public String toString() {
        // Gson leaves null fields out, and reading back runs the no-argument constructor first, so
        // an absent skuType comes back as "inapp". A new Gson is built on each call.
        return new Gson().toJson(this);
    }
}
