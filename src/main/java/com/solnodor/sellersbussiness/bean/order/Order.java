/*
 * Summarizes one order: its code, status text, total amount, item count, and the first product's
 * name and image. It only stores values set by callers.
 */
package com.solnodor.sellersbussiness.bean.order;

import java.io.Serializable;

public class Order implements Serializable {

    private static final long serialVersionUID = 1L;

    private String firstProductName;
    /**
     * Primitive double defaults to 0.0 when unset and holds binary fractions, so a decimal such as
     * 0.1 is stored approximately.
     */
    private double orderAmount;
    private String orderCode;
    private String orderStatusStr;
    private String productImgUrl;
    /**
     * Primitive int, so an unset count reads as 0 rather than null.
     */
    private int productNum;

    public String getFirstProductName() {
        return firstProductName;
    }

    public double getOrderAmount() {
        return orderAmount;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public String getOrderStatusStr() {
        return orderStatusStr;
    }

    public String getProductImgUrl() {
        return productImgUrl;
    }

    public int getProductNum() {
        return productNum;
    }

    public void setFirstProductName(String firstProductName) {
        this.firstProductName = firstProductName;
    }

    public void setOrderAmount(double orderAmount) {
        this.orderAmount = orderAmount;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public void setOrderStatusStr(String orderStatusStr) {
        this.orderStatusStr = orderStatusStr;
    }

    public void setProductImgUrl(String productImgUrl) {
        this.productImgUrl = productImgUrl;
    }

    public void setProductNum(int productNum) {
        this.productNum = productNum;
    }

}
