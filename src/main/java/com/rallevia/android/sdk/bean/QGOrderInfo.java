package com.rallevia.android.sdk.bean;

import com.google.gson.Gson;

import java.math.BigDecimal;

/**
 * One purchase: the game's order and product, and what the store and the back end add to it.
 * toString gives its JSON, which is stored and read back with Gson.
 */
public class QGOrderInfo {
    public String orderSubject;
    public String productOrderId;
    public String extrasParams;
    public String goodsId;
    public double amount;
    public String suggestCurrency;
    public String skuType;
    public String qkOrderNo;
    public String googleCurrency;
    public BigDecimal googlePrice;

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

    public BigDecimal getGooglePrice() {
        return googlePrice;
    }

    public void setGooglePrice(BigDecimal googlePrice) {
        this.googlePrice = googlePrice;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
