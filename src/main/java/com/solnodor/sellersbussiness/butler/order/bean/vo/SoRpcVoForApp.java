/*
 * Holds one order with its lines as fastjson builds it from the server's JSON: each key fills the
 * field of the same name through its setter. A key that is absent leaves a boxed field null and
 * code at 0. Besides the getters and setters, only getColor derives a value, turning orderStatus
 * into a colour resource. OrderListAdapter builds one for each element of the "result" array and
 * reads its code, creation time, status, amount, cancel flag and lines for each row.
 */
package com.solnodor.sellersbussiness.butler.order.bean.vo;

import com.solnodor.sellersbussiness.R;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * One order as the order-detail service returns it (the "result" of showSoDetail), with its lines.
 */
public class SoRpcVoForApp implements Serializable {

    /**
     * Fixed, so that under Java serialization an instance written before a field is added or
     * removed still reads back.
     */
    private static final long serialVersionUID = 1L;

    // result code; -999 when the access check failed
    private int code;
    // the order's id, as OrderDetailActivity takes it
    private Long orderId;
    /**
     * Shown as-is as the order number in each order list row.
     */
    private String orderCode;
    /**
     * Numeric status that getColor checks; the readable text comes separately in orderStatusStr,
     * and nothing here derives one from the other.
     */
    private Integer orderStatus;
    /**
     * Status text from the server, shown unchanged in the order list row.
     */
    private String orderStatusStr;
    /**
     * The order list shows an empty string when this is null, otherwise the time formatted as
     * yy/MM/dd HH:mm.
     */
    private Date orderCreateTime;
    private Date orderPaymentConfirmDate;
    private Date orderCancelApplyTime;
    private Date deliveryDate;
    // 1 when the buyer asked to cancel
    private Integer hasCancleInfo;
    private String cancelReasonType;
    private String cancelReason;
    private Long endUserId;
    private String endUserName;
    private String goodReceiverName;
    private String goodReceiverMobile;
    private String goodReceiverPhone;
    private String goodReceiverPostCode;
    private String receiverAddress;
    /**
     * Boxed, so a missing amount stays null instead of becoming 0.0; the order list turns it into
     * text with String.valueOf.
     */
    private Double orderAmount;
    private Double orderDeliveryFee;
    private Double merchantCoupon;
    private String invoiceTitle;
    private String invoiceContent;
    private String merchantRemark;
    private String deliveryCompanyName;
    private String merchantExpressNbr;
    /**
     * The order's lines; may be null or empty, and the order list checks both before it reads the
     * first line.
     */
    private List<SoItemRpcVoForApp> soItemRpcVoList;

    public int getCode() {
        return code;
    }

    /**
     * Called by fastjson while parsing, like the other setters.
     */
    public void setCode(int code) {
        this.code = code;
    }

    public Long getOrderId() {
        return orderId;
    }

    public void setOrderId(Long orderId) {
        this.orderId = orderId;
    }

    /**
     * Colour of the status text: 38 (paid, waiting to be shipped; see OrderDetailActivity's
     * shipping dialog) and 24 (received by the buyer) have their own, other codes the default.
     */
    public int getColor() {
        // orderStatus is null-checked before each comparison because unboxing null would throw;
        // null, 38 and 24 give the default, wait_to_deliver and goods_delivered resources. The
        // results are resource ids, so a caller has to resolve them through Resources to get a
        // colour.
        if (orderStatus != null && orderStatus == 38) {
            return R.color.wait_to_deliver;
        }
        if (orderStatus != null && orderStatus == 24) {
            return R.color.goods_delivered;
        }
        return R.color.order_status_default_color;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public Integer getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(Integer orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getOrderStatusStr() {
        return orderStatusStr;
    }

    public void setOrderStatusStr(String orderStatusStr) {
        this.orderStatusStr = orderStatusStr;
    }

    public Date getOrderCreateTime() {
        return orderCreateTime;
    }

    public void setOrderCreateTime(Date orderCreateTime) {
        this.orderCreateTime = orderCreateTime;
    }

    public Date getOrderPaymentConfirmDate() {
        return orderPaymentConfirmDate;
    }

    public void setOrderPaymentConfirmDate(Date orderPaymentConfirmDate) {
        this.orderPaymentConfirmDate = orderPaymentConfirmDate;
    }

    public Date getOrderCancelApplyTime() {
        return orderCancelApplyTime;
    }

    public void setOrderCancelApplyTime(Date orderCancelApplyTime) {
        this.orderCancelApplyTime = orderCancelApplyTime;
    }

    public Date getDeliveryDate() {
        return deliveryDate;
    }

    public void setDeliveryDate(Date deliveryDate) {
        this.deliveryDate = deliveryDate;
    }

    /**
     * Returns the boxed value itself, so a caller checks it for null before comparing, as the
     * order list does.
     */
    public Integer getHasCancleInfo() {
        return hasCancleInfo;
    }

    public void setHasCancleInfo(Integer hasCancleInfo) {
        this.hasCancleInfo = hasCancleInfo;
    }

    public String getCancelReasonType() {
        return cancelReasonType;
    }

    public void setCancelReasonType(String cancelReasonType) {
        this.cancelReasonType = cancelReasonType;
    }

    public String getCancelReason() {
        return cancelReason;
    }

    public void setCancelReason(String cancelReason) {
        this.cancelReason = cancelReason;
    }

    public Long getEndUserId() {
        return endUserId;
    }

    public void setEndUserId(Long endUserId) {
        this.endUserId = endUserId;
    }

    public String getEndUserName() {
        return endUserName;
    }

    public void setEndUserName(String endUserName) {
        this.endUserName = endUserName;
    }

    public String getGoodReceiverName() {
        return goodReceiverName;
    }

    public void setGoodReceiverName(String goodReceiverName) {
        this.goodReceiverName = goodReceiverName;
    }

    public String getGoodReceiverMobile() {
        return goodReceiverMobile;
    }

    public void setGoodReceiverMobile(String goodReceiverMobile) {
        this.goodReceiverMobile = goodReceiverMobile;
    }

    public String getGoodReceiverPhone() {
        return goodReceiverPhone;
    }

    public void setGoodReceiverPhone(String goodReceiverPhone) {
        this.goodReceiverPhone = goodReceiverPhone;
    }

    public String getGoodReceiverPostCode() {
        return goodReceiverPostCode;
    }

    public void setGoodReceiverPostCode(String goodReceiverPostCode) {
        this.goodReceiverPostCode = goodReceiverPostCode;
    }

    public String getReceiverAddress() {
        return receiverAddress;
    }

    public void setReceiverAddress(String receiverAddress) {
        this.receiverAddress = receiverAddress;
    }

    public Double getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(Double orderAmount) {
        this.orderAmount = orderAmount;
    }

    public Double getOrderDeliveryFee() {
        return orderDeliveryFee;
    }

    public void setOrderDeliveryFee(Double orderDeliveryFee) {
        this.orderDeliveryFee = orderDeliveryFee;
    }

    public Double getMerchantCoupon() {
        return merchantCoupon;
    }

    public void setMerchantCoupon(Double merchantCoupon) {
        this.merchantCoupon = merchantCoupon;
    }

    public String getInvoiceTitle() {
        return invoiceTitle;
    }

    public void setInvoiceTitle(String invoiceTitle) {
        this.invoiceTitle = invoiceTitle;
    }

    public String getInvoiceContent() {
        return invoiceContent;
    }

    public void setInvoiceContent(String invoiceContent) {
        this.invoiceContent = invoiceContent;
    }

    public String getMerchantRemark() {
        return merchantRemark;
    }

    public void setMerchantRemark(String merchantRemark) {
        this.merchantRemark = merchantRemark;
    }

    public String getDeliveryCompanyName() {
        return deliveryCompanyName;
    }

    public void setDeliveryCompanyName(String deliveryCompanyName) {
        this.deliveryCompanyName = deliveryCompanyName;
    }

    public String getMerchantExpressNbr() {
        return merchantExpressNbr;
    }

    public void setMerchantExpressNbr(String merchantExpressNbr) {
        this.merchantExpressNbr = merchantExpressNbr;
    }

    /**
     * Returns the field itself, not a copy, so any change a caller makes to the list shows in this
     * order.
     */
    public List<SoItemRpcVoForApp> getSoItemRpcVoList() {
        return soItemRpcVoList;
    }

    public void setSoItemRpcVoList(List<SoItemRpcVoForApp> soItemRpcVoList) {
        this.soItemRpcVoList = soItemRpcVoList;
    }
}
