/*
 * Records one step of an order's status history: what was done, when, and a remark.
 * OrderDeliverInfo holds a list of these. It is not Serializable, and every field is null until
 * set.
 */
package com.solnodor.sellersbussiness.bean.order;

import java.util.Date;

/**
 * 订单状态跟踪信息
 */
public class OrderStatusTrackInfo {

    // 操作内容
    private String oprContent;

    // 操作时间
    private Date oprCreatetime;

    // 操作备注
    private String oprRemark;

    public String getOprContent() {
        return oprContent;
    }

    public Date getOprCreatetime() {
        return oprCreatetime;
    }

    public String getOprRemark() {
        return oprRemark;
    }

    public void setOprContent(String oprContent) {
        this.oprContent = oprContent;
    }

    public void setOprCreatetime(Date oprCreatetime) {
        this.oprCreatetime = oprCreatetime;
    }

    public void setOprRemark(String oprRemark) {
        this.oprRemark = oprRemark;
    }

}
