/*
 * Carries one order item for display in the app: the product and a second, change product, the
 * order quantity, price and amounts, several return counts, two reason fields and a flag saying
 * whether the line may be edited. Every member is a plain getter and setter pair except the
 * picture getter, which rewrites the stored address into a 180x180 variant on each read. Amounts
 * are boxed Doubles and counts boxed Longs, so any of them can be null when the source left them
 * unset, while the editable flag is a primitive and always has a value.
 */
package com.solnodor.sellersbussiness.butler.grf.bean.vo;

public class GrfDetailVoForApp {

	private String changeProductCname;

	private Long changeProductId;

	private Double couponAmount;// 优惠券

	private Double deliveryFeeAmount;// 运费

	private String endUserGrfReason;// 原因

	private Long id;

	private Long merchantId;

	private Double orderItemAmount;// 小计

	private Long orderItemNum;// 数量

	private Double orderItemPrice;

	private String orderItemRemark;

	private Long originalReturnNum;

	private String outerId;

	private Long pmInfoId;

	private String productCname;// 商品名称

	private String productCode;

	private String productEname;

	private Long productId;

	private String productPicUrl;// 图片地址

	private Long productReturnNum;

	private Integer productSaleType;

	private Integer productType;

	private Double promotionAmount;// 活动优惠金额

	private Long realReturnNum;

	/**
	 * Held as an Integer, unlike the String text kept in endUserGrfReason.
	 */
	private Integer reasonFailure;// 拒绝原因

	private Long soItemId;

	private Double taxRate;// 商品税

	/**
	 * Starts false, so a line counts as not editable until setEditable(true) is called.
	 */
	private boolean editable = false;

	public String getChangeProductCname() {
		return changeProductCname;
	}

	public Long getChangeProductId() {
		return changeProductId;
	}

	public Double getCouponAmount() {
		return couponAmount;
	}

	public Double getDeliveryFeeAmount() {
		return deliveryFeeAmount;
	}

	/**
	 * Returns the primitive flag, so callers never get null here, unlike the boxed getters.
	 */
	public boolean getEditable() {
		return editable;
	}

	public String getEndUserGrfReason() {
		return endUserGrfReason;
	}

	public Long getId() {
		return id;
	}

	public Long getMerchantId() {
		return merchantId;
	}

	public Double getOrderItemAmount() {
		return orderItemAmount;
	}

	public Long getOrderItemNum() {
		return orderItemNum;
	}

	public Double getOrderItemPrice() {
		return orderItemPrice;
	}

	public String getOrderItemRemark() {
		return orderItemRemark;
	}

	public Long getOriginalReturnNum() {
		return originalReturnNum;
	}

	public String getOuterId() {
		return outerId;
	}

	public Long getPmInfoId() {
		return pmInfoId;
	}

	public String getProductCname() {
		return productCname;
	}

	public String getProductCode() {
		return productCode;
	}

	public String getProductEname() {
		return productEname;
	}

	public Long getProductId() {
		return productId;
	}

	/**
	 * Builds the thumbnail address by splitting at the last dot: "a/b/pic.jpg" becomes
	 * "a/b/pic_180x180.jpg", and a null stored value gives null. The URL must contain a dot, since
	 * with none lastIndexOf returns -1 and substring(0, -1) throws
	 * StringIndexOutOfBoundsException. The last dot is used even if it is not in the file name, so
	 * "host.com/pic" becomes "host_180x180.com/pic".
	 */
	public String getProductPicUrl() {
		return productPicUrl == null ? null : productPicUrl.substring(0,
				productPicUrl.lastIndexOf("."))
				+ "_180x180."
				+ productPicUrl.substring(productPicUrl.lastIndexOf(".") + 1,
						productPicUrl.length());
	}

	public Long getProductReturnNum() {
		return productReturnNum;
	}

	public Integer getProductSaleType() {
		return productSaleType;
	}

	public Integer getProductType() {
		return productType;
	}

	public Double getPromotionAmount() {
		return promotionAmount;
	}

	public Long getRealReturnNum() {
		return realReturnNum;
	}

	public Integer getReasonFailure() {
		return reasonFailure;
	}

	public Long getSoItemId() {
		return soItemId;
	}

	public Double getTaxRate() {
		return taxRate;
	}

	public void setChangeProductCname(String changeProductCname) {
		this.changeProductCname = changeProductCname;
	}

	public void setChangeProductId(Long changeProductId) {
		this.changeProductId = changeProductId;
	}

	public void setCouponAmount(Double couponAmount) {
		this.couponAmount = couponAmount;
	}

	public void setDeliveryFeeAmount(Double deliveryFeeAmount) {
		this.deliveryFeeAmount = deliveryFeeAmount;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public void setEndUserGrfReason(String endUserGrfReason) {
		this.endUserGrfReason = endUserGrfReason;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setMerchantId(Long merchantId) {
		this.merchantId = merchantId;
	}

	public void setOrderItemAmount(Double orderItemAmount) {
		this.orderItemAmount = orderItemAmount;
	}

	public void setOrderItemNum(Long orderItemNum) {
		this.orderItemNum = orderItemNum;
	}

	public void setOrderItemPrice(Double orderItemPrice) {
		this.orderItemPrice = orderItemPrice;
	}

	public void setOrderItemRemark(String orderItemRemark) {
		this.orderItemRemark = orderItemRemark;
	}

	public void setOriginalReturnNum(Long originalReturnNum) {
		this.originalReturnNum = originalReturnNum;
	}

	public void setOuterId(String outerId) {
		this.outerId = outerId;
	}

	public void setPmInfoId(Long pmInfoId) {
		this.pmInfoId = pmInfoId;
	}

	public void setProductCname(String productCname) {
		this.productCname = productCname;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public void setProductEname(String productEname) {
		this.productEname = productEname;
	}

	public void setProductId(Long productId) {
		this.productId = productId;
	}

	/**
	 * Stores the address as given; the 180x180 suffix is added only when read, so passing a value
	 * that already has the suffix makes the getter add it twice.
	 */
	public void setProductPicUrl(String productPicUrl) {
		this.productPicUrl = productPicUrl;
	}

	public void setProductReturnNum(Long productReturnNum) {
		this.productReturnNum = productReturnNum;
	}

	public void setProductSaleType(Integer productSaleType) {
		this.productSaleType = productSaleType;
	}

	public void setProductType(Integer productType) {
		this.productType = productType;
	}

	public void setPromotionAmount(Double promotionAmount) {
		this.promotionAmount = promotionAmount;
	}

	public void setRealReturnNum(Long realReturnNum) {
		this.realReturnNum = realReturnNum;
	}

	public void setReasonFailure(Integer reasonFailure) {
		this.reasonFailure = reasonFailure;
	}

	public void setSoItemId(Long soItemId) {
		this.soItemId = soItemId;
	}

	public void setTaxRate(Double taxRate) {
		this.taxRate = taxRate;
	}

}
