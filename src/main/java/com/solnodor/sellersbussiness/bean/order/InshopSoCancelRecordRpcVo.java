/*
 * Carries one order-cancellation record: who applied and when, the reason as a code and as text,
 * the staff member who processed it, its status and type, and the related sales order as a nested
 * SoRpcVoForApp. It only stores values through its setters and returns them through its getters,
 * and no field is checked or derived. Every field is a boxed or reference type, so an unset field
 * reads as null.
 */
package com.solnodor.sellersbussiness.bean.order;

import com.solnodor.sellersbussiness.butler.order.bean.vo.SoRpcVoForApp;

import java.io.Serializable;
import java.util.Date;

public class InshopSoCancelRecordRpcVo implements Serializable {

    /**
     * Fixed so that instances serialized earlier still deserialize after compatible changes;
     * altering it makes Java reject those older streams with InvalidClassException.
     */
    private static final long serialVersionUID = -6166837091792507712L;

    // 用户id(取消人id)
    private Long applicantId;

    // 业务员id
    private Long backOperatorId;

    // 业务员名称
    private String backOperatorName;

    // 取消备注
    private String cancelRemark;

    /**
     * 申请取消状态
     */
    private Integer cancelStatus;

    // 创建时间
    private Date createTime;

    // id
    private Long id;

    // 商户id
    private Long merchantId;

    // 申请取消时间
    private Date orderCancelApplyTime;

    /*
     * 订单取消原因选项
     */
    private Integer orderCancelReason;

    // 订单取消原因
    private String orderCancelReasonStr;

    // 订单编号
    private String orderCode;

    // 订单id
    private Long orderId;

    // 操作时间
    private Date processTime;

    // 取消原因备注
    private String reasonRemark;

    /**
     * 取消类型
     */
    private Integer recordType;

    // 销售单对象
    private SoRpcVoForApp soRpcVo;

    // 更新时间
    private Date updateTime;

    /**
     * Returns the canceling user's id, which is null until setApplicantId is called; unboxing that
     * null into a long throws NullPointerException.
     */
    public Long getApplicantId() {

        return applicantId;
    }

    public Long getBackOperatorId() {
        return backOperatorId;
    }

    public String getBackOperatorName() {
        return backOperatorName;
    }

    public String getCancelRemark() {
        return cancelRemark;
    }

    public Integer getCancelStatus() {
        return cancelStatus;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public Long getId() {
        return id;
    }

    public Long getMerchantId() {
        return merchantId;
    }

    public Date getOrderCancelApplyTime() {
        return orderCancelApplyTime;
    }

    /**
     * orderCancelReason is the numeric option and orderCancelReasonStr holds text; the two are set
     * independently, so nothing here keeps them consistent.
     */
    public Integer getOrderCancelReason() {
        return orderCancelReason;
    }

    public String getOrderCancelReasonStr() {
        return orderCancelReasonStr;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public Long getOrderId() {
        return orderId;
    }

    public Date getProcessTime() {
        return processTime;
    }

    public String getReasonRemark() {
        return reasonRemark;
    }

    public Integer getRecordType() {
        return recordType;
    }

    /**
     * Returns the same nested object that was set, not a copy, so changes made through it show in
     * this record.
     */
    public SoRpcVoForApp getSoRpcVo() {
        return soRpcVo;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setApplicantId(Long applicantId) {
        this.applicantId = applicantId;
    }

    public void setBackOperatorId(Long backOperatorId) {
        this.backOperatorId = backOperatorId;
    }

    public void setBackOperatorName(String backOperatorName) {
        this.backOperatorName = backOperatorName;
    }

    public void setCancelRemark(String cancelRemark) {
        this.cancelRemark = cancelRemark;
    }

    public void setCancelStatus(Integer cancelStatus) {
        this.cancelStatus = cancelStatus;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setMerchantId(Long merchantId) {
        this.merchantId = merchantId;
    }

    /**
     * Stores the caller's Date itself, so mutating that Date afterwards also changes this record's
     * apply time.
     */
    public void setOrderCancelApplyTime(Date orderCancelApplyTime) {
        this.orderCancelApplyTime = orderCancelApplyTime;
    }

    public void setOrderCancelReason(Integer orderCancelReason) {
        this.orderCancelReason = orderCancelReason;
    }

    public void setOrderCancelReasonStr(String orderCancelReasonStr) {
        this.orderCancelReasonStr = orderCancelReasonStr;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public void setOrderId(Long orderId) {
        this.orderId = orderId;
    }

    public void setProcessTime(Date processTime) {
        this.processTime = processTime;
    }

    public void setReasonRemark(String reasonRemark) {
        this.reasonRemark = reasonRemark;
    }

    public void setRecordType(Integer recordType) {
        this.recordType = recordType;
    }

    /**
     * When this record is Java-serialized, a non-null soRpcVo is serialized with it, so
     * SoRpcVoForApp must implement Serializable or writing fails with NotSerializableException.
     */
    public void setSoRpcVo(SoRpcVoForApp soRpcVo) {
        this.soRpcVo = soRpcVo;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

}
