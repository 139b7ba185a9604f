/*
 * Holds one product's special-price promotion. Its ids link the promotion, product, merchant and
 * detail, alongside the promotional and supply prices, start and end dates, product display fields
 * and a list of InshopPromPriceDetailVo entries. Two getters derive text from the dates with
 * DateUtils in "yyyy-MM-dd HH:mm:ss" and cache it in promotionDateStr and promotionTimeLine.
 * Neither field has a setter, so those getters are the only place they get values.
 */
package com.solnodor.sellersbussiness.butler.promotion.bean.vo;

import com.solnodor.sellersbussiness.platform.util.DateUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * 类 <code>InshopPromPriceVo</code>
 * @Description:商品特价促销Vo
 */
public class InshopPromPriceVo implements Serializable {

	/**
	 * Fixed serialization id; changing it stops previously serialized instances from
	 * deserializing.
	 */
	private static final long serialVersionUID = 3804516223988440783L;
	/**
	 * 商品促销主表id
	 */
	private Long promId;	

    /**
     * 商品Id
     */
	private Long productId;
	/**
	 * 商家id
	 */
	private Long merchantId;
	/**
	 * 商品促销详情Id
	 */
	private Long pmInfoId;
	/**
	 * 商品促销价
	 */
	private BigDecimal productPromPrice;
	/**
	 * 促销开始日期
	 */
	private Date promStartDate;
	/**
	 * 促销结束日期
	 */
	private Date promEndDate;
	/**
	 * 商品类型
	 */
	private Integer productType;
	/**
	 * 商品名称
	 */
	private String productName;
	/**
	 * 供货价
	 */
	private BigDecimal yhdPrice;
	/**
	 * 商品图片地址
	 */
	private String picUrl;
	/**
	 * 包邮信息
	 */
	private String postageStr;
	/**
	 * 是否锁定
	 */
	private Integer isLocked;
	
	/**
	 * 来源类型
	 */
	private Integer sourceType;
	
	/**
	 * 促销详情列表
	 */
	private List<InshopPromPriceDetailVo> promDetailList;
	
	/**
	 * Filled only by getPromotionDateStr, which formats promEndDate alone, not the start date.
	 */
	private String promotionDateStr;
	/**
	 * Filled only by getPromotionTimeLine, from both the start and end dates.
	 */
	private String promotionTimeLine;
	
	
	public Long getPromId() {
		return promId;
	}

	public void setPromId(Long promId) {
		this.promId = promId;
	}

	public Long getProductId() {
		return productId;
	}

	public void setProductId(Long productId) {
		this.productId = productId;
	}

	public Long getMerchantId() {
		return merchantId;
	}

	public void setMerchantId(Long merchantId) {
		this.merchantId = merchantId;
	}

	public Long getPmInfoId() {
		return pmInfoId;
	}

	public void setPmInfoId(Long pmInfoId) {
		this.pmInfoId = pmInfoId;
	}

	
	public BigDecimal getProductPromPrice() {
		return productPromPrice;
	}

	public void setProductPromPrice(BigDecimal productPromPrice) {
		this.productPromPrice = productPromPrice;
	}

	public Date getPromStartDate() {
		return promStartDate;
	}

	public void setPromStartDate(Date promStartDate) {
		this.promStartDate = promStartDate;
	}

	public Date getPromEndDate() {
		return promEndDate;
	}

	public void setPromEndDate(Date promEndDate) {
		this.promEndDate = promEndDate;
	}

	public Integer getProductType() {
		return productType;
	}

	public void setProductType(Integer productType) {
		this.productType = productType;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public BigDecimal getYhdPrice() {
		return yhdPrice;
	}

	public void setYhdPrice(BigDecimal yhdPrice) {
		this.yhdPrice = yhdPrice;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getPostageStr() {
		return postageStr;
	}

	public void setPostageStr(String postageStr) {
		this.postageStr = postageStr;
	}

	/**
	 * Returned as stored; it stays null until setPromDetailList is called.
	 */
	public List<InshopPromPriceDetailVo> getPromDetailList() {
		return promDetailList;
	}

	public void setPromDetailList(List<InshopPromPriceDetailVo> promDetailList) {
		this.promDetailList = promDetailList;
	}

	public Integer getIsLocked() {
		return isLocked;
	}

	public void setIsLocked(Integer isLocked) {
		this.isLocked = isLocked;
	}

	public Integer getSourceType() {
		return sourceType;
	}

	public void setSourceType(Integer sourceType) {
		this.sourceType = sourceType;
	}
	
	
	/**
	 * Recomputed on each call, so it follows promEndDate after any setPromEndDate.
	 */
	public String getPromotionDateStr() {
		this.promotionDateStr=DateUtils.getDateByTime(getPromEndDate(), 
				"yyyy-MM-dd HH:mm:ss");
		return promotionDateStr;
	}

	public String getPromotionTimeLine() {
		Date startTime=getPromStartDate();
        Date endTime=getPromEndDate();
        // The two formatted dates are joined by "至" on one line, whereas the full-gift and
        // full-minus types put a line break after it.
        promotionTimeLine=DateUtils.getDateByTime(startTime, 
    				"yyyy-MM-dd HH:mm:ss") + "至"
            + DateUtils.getDateByTime(endTime, "yyyy-MM-dd HH:mm:ss");
		return promotionTimeLine;
	}
	
	
}
