/*
 * Serializable view of one product's in-shop promotion price: ids, picture, both prices, start and
 * end dates, lock and source flags, and a list of InshopPromPriceDetailVo rows. Most members only
 * store and return values. The two date-string getters differ: on every call they rebuild their
 * text from promStartDate and promEndDate through DateUtil.format and store it in their field, so
 * the dates should be set before those getters are read.
 */
package com.solnodor.sellersbussiness.bean.promotion;

import com.solnodor.sellersbussiness.util.DateUtil;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public class InshopPromPriceVo implements Serializable {

	private static final long serialVersionUID = 3804516223988440783L;
	/**
	 * 促销详细表id
	 */
	private Long promId;
	/**
	 * 商品ID
	 */
	private Long productId;
	/**
	 * 所属商家
	 */
	private Long merchantId;
	/**
	 * 商品图片 
	 */
	private String  picUrl;
	private Long  pmInfoId;
	/**
	 * 优惠价 
	 */
	private BigDecimal productPromPrice; 
	/**
	 * 平台价 
	 */
	private BigDecimal yhdPrice;
	private Integer  productType;
	private String productName;
	private String postageStr;
    /**
     * Neither this field nor promotionTimeLine has a setter, and each is written only by its
     * getter. Each therefore holds the text from the last call and goes stale if a date changes
     * afterwards.
     */
    private String promotionDateStr;
    private String promotionTimeLine;
    private Date promEndDate;
    private Date promStartDate;
    
    /**
     * Null until setPromDetailList is called; the setter keeps the given list object itself.
     */
    private List<InshopPromPriceDetailVo> promDetailList;  
    private Integer sourceType;
    /**
     * 是否锁定
     */
    private Integer isLocked;
	
	public Integer getIsLocked() {
		return isLocked;
	}
	public Long getMerchantId() {
		return merchantId;
	}

	public String getPicUrl() {
		return picUrl;
	}
	public Long getPmInfoId() {
		return pmInfoId;
	}

	public String getPostageStr() {
		return postageStr;
	}

	public Long getProductId() {
		return productId;
	}

	public String getProductName() {
		return productName;
	}

	public BigDecimal getProductPromPrice() {
		return productPromPrice;
	}

	public Integer getProductType() {
		return productType;
	}

	public List<InshopPromPriceDetailVo> getPromDetailList() {
		return promDetailList;
	}

	public Date getPromEndDate() {
		return promEndDate;
	}

	public Long getPromId() {
		return promId;
	}

	public Date getPromStartDate() {
		return promStartDate;
	}

	public String getPromotionDateStr() {
		// Formats only the end date, with the pattern yyyy-MM-dd HH:mm:ss, so the text reads
		// year-month-day followed by 24-hour time.
		promotionDateStr = DateUtil.format(this.getPromEndDate(),
				"yyyy-MM-dd HH:mm:ss");
		return promotionDateStr;
	}

	public String getPromotionTimeLine() {
		Date startDatetime = this.getPromStartDate();
		Date endDatetime = this.getPromEndDate();
		String startStr = DateUtil.format(startDatetime, "yyyy-MM-dd HH:mm:ss");
		String endStr = DateUtil.format(endDatetime, "yyyy-MM-dd HH:mm:ss");
		// Joins the two formatted times with the character 至, giving text of the form start至end,
		// with both sides in the same yyyy-MM-dd HH:mm:ss pattern.
		promotionTimeLine = startStr + "至" + endStr;
		return promotionTimeLine;
	}

	public Integer getSourceType() {
		return sourceType;
	}
	public BigDecimal getYhdPrice() {
		return yhdPrice;
	}
	
	
	public void setIsLocked(Integer isLocked) {
		this.isLocked = isLocked;
	}
	public void setMerchantId(Long merchantId) {
		this.merchantId = merchantId;
	}
	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}
	public void setPmInfoId(Long pmInfoId) {
		this.pmInfoId = pmInfoId;
	}
	public void setPostageStr(String postageStr) {
		this.postageStr = postageStr;
	}
	public void setProductId(Long productId) {
		this.productId = productId;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}
	public void setProductPromPrice(BigDecimal productPromPrice) {
		this.productPromPrice = productPromPrice;
	}
	public void setProductType(Integer productType) {
		this.productType = productType;
	}
	public void setPromDetailList(List<InshopPromPriceDetailVo> promDetailList) {
		this.promDetailList = promDetailList;
	}
	public void setPromEndDate(Date promEndDate) {
		this.promEndDate = promEndDate;
	}
	public void setPromId(Long promId) {
		this.promId = promId;
	}
	public void setPromStartDate(Date promStartDate) {
		this.promStartDate = promStartDate;
	}
	public void setSourceType(Integer sourceType) {
		this.sourceType = sourceType;
	}
	public void setYhdPrice(BigDecimal yhdPrice) {
		this.yhdPrice = yhdPrice;
	}	
	
	 
}
