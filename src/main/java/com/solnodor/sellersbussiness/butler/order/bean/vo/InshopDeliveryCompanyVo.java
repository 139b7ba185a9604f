/*
 * Describes one delivery company by display name, supplier id and two URLs, adding these
 * properties to whatever ActionBean provides. Getters return the stored values unchanged.
 */
package com.solnodor.sellersbussiness.butler.order.bean.vo;

import com.solnodor.sellersbussiness.platform.bean.model.ActionBean;

public class InshopDeliveryCompanyVo extends ActionBean {

    private static final long serialVersionUID = 1L;
    private String companyCname; //快递名称
    /**
     * Boxed Long, so an unset id is null.
     */
    private Long deliverySupplierId; //快递编号Id
    private String homeUrl; // 首页URL

    private String queryUrl; // 查询URL

    public String getCompanyCname() {
        return companyCname;
    }

    public Long getDeliverySupplierId() {
        return deliverySupplierId;
    }

    public String getHomeUrl() {
        return homeUrl;
    }

    /**
     * queryUrl is returned exactly as set; nothing here fills in a tracking number or any other
     * parameter.
     */
    public String getQueryUrl() {
        return queryUrl;
    }

    public void setCompanyCname(String companyCname) {
        this.companyCname = companyCname;
    }

    public void setDeliverySupplierId(Long deliverySupplierId) {
        this.deliverySupplierId = deliverySupplierId;
    }

    public void setHomeUrl(String homeUrl) {
        this.homeUrl = homeUrl;
    }

    public void setQueryUrl(String queryUrl) {
        this.queryUrl = queryUrl;
    }

}
