/*
 * Groups an order's delivery date, delivery supplier name, merchant tracking number and a list of
 * OrderStatusTrackInfo steps. Unlike Order and OrderDetailComments, it does not implement
 * Serializable.
 */
package com.solnodor.sellersbussiness.bean.order;

import java.util.Date;
import java.util.List;

/**
 * 订单配送信息
 */
public class OrderDeliverInfo {

    // 配送日期
    private Date deliveryDate;

    // 配送供应商名称
    private String deliverySupplierName;

    // 商家物流单号
    private String merchantExpressNbr;

    // 订单状态跟踪列表
    private List<OrderStatusTrackInfo> orderStatusTrackList;

    /**
     * Returns the Date object as stored, without copying it.
     */
    public Date getDeliveryDate() {
        return deliveryDate;
    }

    public String getDeliverySupplierName() {
        return deliverySupplierName;
    }

    public String getMerchantExpressNbr() {
        return merchantExpressNbr;
    }

    /**
     * Returns the stored list itself, so adding or removing entries through it changes this
     * object; it is null until setOrderStatusTrackList is called.
     */
    public List<OrderStatusTrackInfo> getOrderStatusTrackList() {
        return orderStatusTrackList;
    }

    public void setDeliveryDate(Date deliveryDate) {
        this.deliveryDate = deliveryDate;
    }

    public void setDeliverySupplierName(String deliverySupplierName) {
        this.deliverySupplierName = deliverySupplierName;
    }

    public void setMerchantExpressNbr(String merchantExpressNbr) {
        this.merchantExpressNbr = merchantExpressNbr;
    }

    public void setOrderStatusTrackList(List<OrderStatusTrackInfo> orderStatusTrackList) {
        this.orderStatusTrackList = orderStatusTrackList;
    }

}
