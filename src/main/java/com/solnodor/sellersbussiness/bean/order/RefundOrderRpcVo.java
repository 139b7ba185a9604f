/*
 * Carries one refund or return request for an order: applicant and merchant details, receiver
 * contacts, the linked goods-receipt document, refund amounts, and reason, type and status codes,
 * along with timestamps. It holds values only, and no getter derives or validates anything. Apart
 * from count, every field is a boxed or reference type and reads as null until set.
 */
package com.solnodor.sellersbussiness.bean.order;

import java.io.Serializable;
import java.util.Date;

public class RefundOrderRpcVo implements Serializable {

    /**
     * Explicit version id; changing it makes Java deserialization reject instances written with
     * the old value.
     */
    private static final long serialVersionUID = 2037581602508465286L;

    /*
     * 申请时间
     */
    private Date applyTime;

    /*
     * 审核时间
     */
    private Date approvalTime;

    /**
     * The only primitive field, so it reads 0 when never set and cannot carry null the way the
     * boxed fields do.
     */
    private int count;

    // 终端用户ID
    private Long endUserId;

    /*
     * 处理失败原因
     */
    private String failReason;

    // 入库单ID
    private Long grfHeaderId;

    /*
     * 入库单编号
     */
    private String grfOrderCode;

    // ID
    private Long id;

    /**
     * 商户id
     */
    private Long merchantId;

    /*
     * 商家名称
     */
    private String merchantName;

    /*
     * 商家店铺名称
     */
    private String merchantStoreName;

    /*
     * 操作人账号类型
     */
    private Long operatorType;

    // 订单编号
    private String orderCode;

    // 订单ID
    private Long orderId;

    /*
     * 收货人手机
     */
    private String receiverMobile;

    /*
     * 收货人电话
     */
    private String receiverPhone;

    /*
     * 退货金额
     */
    private Double refundAmount;

    /*
     * 退货订单编号
     */
    private String refundOrderCode;

    // 退款原因
    private Integer refundReason;

    // 退货状态
    private Integer refundStatus;

    /*
     * 退货类型
     */
    private Integer refundType;

    /**
     * The accessors getRemarkes and setRemarkes expose this as property remarkes, so any mapping
     * by property name must use that exact key.
     */
    private String remarkes;

    /*
     * 退款总金额
     */
    private Double sumRefundAmount;

    private Date updateTime;

    public Date getApplyTime() {
        return applyTime;
    }

    public Date getApprovalTime() {
        return approvalTime;
    }

    public int getCount() {
        return count;
    }

    public Long getEndUserId() {
        return endUserId;
    }

    public String getFailReason() {
        return failReason;
    }

    public Long getGrfHeaderId() {
        return grfHeaderId;
    }

    /**
     * grfOrderCode and grfHeaderId are separate fields set independently; nothing here links the
     * code to the id.
     */
    public String getGrfOrderCode() {
        return grfOrderCode;
    }

    public Long getId() {
        return id;
    }

    public Long getMerchantId() {
        return merchantId;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public String getMerchantStoreName() {
        return merchantStoreName;
    }

    /**
     * operatorType is a Long, unlike the Integer code fields refundReason, refundStatus and
     * refundType, so mappers must supply a long-typed value.
     */
    public Long getOperatorType() {
        return operatorType;
    }

    public String getOrderCode() {
        return orderCode;
    }

    /**
     * orderId and orderCode are independent fields; setting one does not fill or check the other.
     */
    public Long getOrderId() {
        return orderId;
    }

    public String getReceiverMobile() {
        return receiverMobile;
    }

    public String getReceiverPhone() {
        return receiverPhone;
    }

    /**
     * Returns a nullable Double; assigning an unset value to a primitive, as in double x =
     * getRefundAmount(), throws NullPointerException during unboxing.
     */
    public Double getRefundAmount() {
        return refundAmount;
    }

    public String getRefundOrderCode() {
        return refundOrderCode;
    }

    public Integer getRefundReason() {
        return refundReason;
    }

    public Integer getRefundStatus() {
        return refundStatus;
    }

    public Integer getRefundType() {
        return refundType;
    }

    public String getRemarkes() {
        return remarkes;
    }

    /**
     * sumRefundAmount is kept separately from refundAmount, and nothing here computes or checks
     * one from the other.
     */
    public Double getSumRefundAmount() {
        return sumRefundAmount;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    /**
     * The Date setters keep the caller's object, so later changes to that Date alter this bean's
     * applyTime, approvalTime or updateTime.
     */
    public void setApplyTime(Date applyTime) {
        this.applyTime = applyTime;
    }

    public void setApprovalTime(Date approvalTime) {
        this.approvalTime = approvalTime;
    }

    /**
     * Accepts any int, including negatives; no range is enforced.
     */
    public void setCount(int count) {
        this.count = count;
    }

    public void setEndUserId(Long endUserId) {
        this.endUserId = endUserId;
    }

    public void setFailReason(String failReason) {
        this.failReason = failReason;
    }

    public void setGrfHeaderId(Long grfHeaderId) {
        this.grfHeaderId = grfHeaderId;
    }

    public void setGrfOrderCode(String grfOrderCode) {
        this.grfOrderCode = grfOrderCode;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setMerchantId(Long merchantId) {
        this.merchantId = merchantId;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public void setMerchantStoreName(String merchantStoreName) {
        this.merchantStoreName = merchantStoreName;
    }

    public void setOperatorType(Long operatorType) {
        this.operatorType = operatorType;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public void setOrderId(Long orderId) {
        this.orderId = orderId;
    }

    public void setReceiverMobile(String receiverMobile) {
        this.receiverMobile = receiverMobile;
    }

    /**
     * receiverPhone and receiverMobile are plain strings with no format check.
     */
    public void setReceiverPhone(String receiverPhone) {
        this.receiverPhone = receiverPhone;
    }

    public void setRefundAmount(Double refundAmount) {
        this.refundAmount = refundAmount;
    }

    public void setRefundOrderCode(String refundOrderCode) {
        this.refundOrderCode = refundOrderCode;
    }

    public void setRefundReason(Integer refundReason) {
        this.refundReason = refundReason;
    }

    public void setRefundStatus(Integer refundStatus) {
        this.refundStatus = refundStatus;
    }

    public void setRefundType(Integer refundType) {
        this.refundType = refundType;
    }

    public void setRemarkes(String remarkes) {
        this.remarkes = remarkes;
    }

    public void setSumRefundAmount(Double sumRefundAmount) {
        this.sumRefundAmount = sumRefundAmount;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

}
