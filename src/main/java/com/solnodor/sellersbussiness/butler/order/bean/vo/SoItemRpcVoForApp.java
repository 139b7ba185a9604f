/*
 * Describes one line of a sales order: product identity, quantity, list, original and actual unit
 * prices, line total, and the coupon, promotion and delivery-fee shares. Only getProductPicUrl
 * computes anything: on every call it rewrites the stored picture address into a thumbnail
 * address. Every other accessor stores or returns its field unchanged.
 */
package com.solnodor.sellersbussiness.butler.order.bean.vo;

import java.io.Serializable;

public class SoItemRpcVoForApp implements Serializable {

    private static final long serialVersionUID = 1333569063995722463L;

    // 优惠分摊金额
    private Double couponAmount;

    // 物流费用分摊金额
    private Double deliveryFeeAmount;

    private Long id;

    // 行总金额
    private Double orderItemAmount;

    // 行数量
    private Integer orderItemNum;

    // 行实际单价
    private Double orderItemPrice;

    // 原价
    private Double originalPrice;

    // 外部编码
    private String outerId;

    // 商品名称
    private String productCname;

    // 商品编码
    private String productCode;

    // 商品id
    private Long productId;

    // 行标准单价
    private Double productListPrice;

    // 商品图片地址
    private String productPicUrl;

    // 行促销金额
    private Double promotionAmount;

    public Double getCouponAmount() {
        return couponAmount;
    }

    public Double getDeliveryFeeAmount() {
        return deliveryFeeAmount;
    }

    public Long getId() {
        return id;
    }

    /**
     * orderItemAmount is stored as given; nothing here multiplies orderItemNum by orderItemPrice
     * or subtracts the coupon and promotion shares.
     */
    public Double getOrderItemAmount() {
        return orderItemAmount;
    }

    public Integer getOrderItemNum() {
        return orderItemNum;
    }

    public Double getOrderItemPrice() {
        return orderItemPrice;
    }

    public Double getOriginalPrice() {
        return originalPrice;
    }

    public String getOuterId() {
        return outerId;
    }

    public String getProductCname() {
        return productCname;
    }

    public String getProductCode() {
        return productCode;
    }

    public Long getProductId() {
        return productId;
    }

    public Double getProductListPrice() {
        return productListPrice;
    }

    // 返回 180x180 缩略图地址：在扩展名前插入 "_180x180"
    public String getProductPicUrl() {
        // A null address passes through as null instead of reaching lastIndexOf.
        if (productPicUrl == null) {
            return null;
        }
        // Uses the last dot, so img/123.jpg splits at index 7 into img/123 and jpg, giving
        // img/123_180x180.jpg; any earlier dot stays in the prefix.
        int lastIndexOf = productPicUrl.lastIndexOf(".");
        // The address must contain a dot: with none, lastIndexOf gives -1 and substring(0, -1)
        // throws StringIndexOutOfBoundsException.
        String substring = productPicUrl.substring(0, lastIndexOf);
        // A trailing dot yields an empty extension, so photo. becomes photo_180x180.
        substring += "_180x180." + productPicUrl.substring(lastIndexOf + 1, productPicUrl.length());
        return substring;
    }

    public Double getPromotionAmount() {
        return promotionAmount;
    }

    public void setCouponAmount(Double couponAmount) {
        this.couponAmount = couponAmount;
    }

    public void setDeliveryFeeAmount(Double deliveryFeeAmount) {
        this.deliveryFeeAmount = deliveryFeeAmount;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setOrderItemAmount(Double orderItemAmount) {
        this.orderItemAmount = orderItemAmount;
    }

    public void setOrderItemNum(Integer orderItemNum) {
        this.orderItemNum = orderItemNum;
    }

    public void setOrderItemPrice(Double orderItemPrice) {
        this.orderItemPrice = orderItemPrice;
    }

    public void setOriginalPrice(Double originalPrice) {
        this.originalPrice = originalPrice;
    }

    public void setOuterId(String outerId) {
        this.outerId = outerId;
    }

    public void setProductCname(String productCname) {
        this.productCname = productCname;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public void setProductId(Long productId) {
        this.productId = productId;
    }

    public void setProductListPrice(Double productListPrice) {
        this.productListPrice = productListPrice;
    }

    /**
     * Stores the raw address. Because the getter appends the suffix on each call, copying this
     * bean through getProductPicUrl and setProductPicUrl turns img/123.jpg into
     * img/123_180x180_180x180.jpg on the next read.
     */
    public void setProductPicUrl(String productPicUrl) {
        this.productPicUrl = productPicUrl;
    }

    public void setPromotionAmount(Double promotionAmount) {
        this.promotionAmount = promotionAmount;
    }
}
