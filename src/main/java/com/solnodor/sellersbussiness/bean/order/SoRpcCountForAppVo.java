/*
 * Holds per-status order counts: all, completed, canceled, awaiting payment, shipped and to be
 * shipped, plus pending cancel and return requests. Each counter starts at 0 in its field
 * initializer.
 */
package com.solnodor.sellersbussiness.bean.order;

import java.io.Serializable;

public class SoRpcCountForAppVo implements Serializable {

    /**
     * Explicit version id; changing it breaks deserialization of previously serialized instances.
     */
    private static final long serialVersionUID = 1194667725698009964L;

    // 全部
    private Integer allCount = 0;

    // 已完成
    private Integer completedCount = 0;

    // 已取消
    private Integer canceledCount = 0;

    // 需要申请取消
    private Integer needToCancel = 0;

    // 申请退货
    private Integer needToGrf = 0;

    // 待付款
    private Integer noPaymentCount = 0;

    // 已发货
    private Integer shippedCount = 0;

    // 待发货
    private Integer toBeShippedCount = 0;

    /**
     * Returns 0, not null, on a fresh instance; a getter returns null only after its setter was
     * given null.
     */
    public Integer getAllCount() {
        return allCount;
    }

    public Integer getCanceledCount() {
        return canceledCount;
    }

    public Integer getCompletedCount() {
        return completedCount;
    }

    /**
     * needToCancel and needToGrf lack the Count suffix, so their bean property names are
     * needToCancel and needToGrf.
     */
    public Integer getNeedToCancel() {
        return needToCancel;
    }

    public Integer getNeedToGrf() {
        return needToGrf;
    }

    public Integer getNoPaymentCount() {
        return noPaymentCount;
    }

    public Integer getShippedCount() {
        return shippedCount;
    }

    public Integer getToBeShippedCount() {
        return toBeShippedCount;
    }

    /**
     * Counts are independent; allCount is not computed from the others, so callers must set it
     * themselves if the total matters.
     */
    public void setAllCount(Integer allCount) {
        this.allCount = allCount;
    }

    public void setCanceledCount(Integer canceledCount) {
        this.canceledCount = canceledCount;
    }

    public void setCompletedCount(Integer completedCount) {
        this.completedCount = completedCount;
    }

    public void setNeedToCancel(Integer needToCancel) {
        this.needToCancel = needToCancel;
    }

    public void setNeedToGrf(Integer needToGrf) {
        this.needToGrf = needToGrf;
    }

    public void setNoPaymentCount(Integer noPaymentCount) {
        this.noPaymentCount = noPaymentCount;
    }

    public void setShippedCount(Integer shippedCount) {
        this.shippedCount = shippedCount;
    }

    public void setToBeShippedCount(Integer toBeShippedCount) {
        this.toBeShippedCount = toBeShippedCount;
    }

}
