/*
 * Carries one full-minus (满减) promotion as plain fields, plus getters that build label text. The
 * date getters format startDate and endDate with DateUtils in "yyyy-MM-dd HH:mm:ss" and store the
 * text in endDateStr and promotionTimeLine on every call, replacing any setter value.
 * getConditionContentsStr parses the tier string in conditionContents. The other label getters map
 * fullMinusType, repeat and limitNumPerUser to Chinese text.
 */
package com.solnodor.sellersbussiness.butler.promotion.bean.vo;

import com.solnodor.sellersbussiness.platform.util.DateUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 
 * 类 <code>FullMinusDetail</code>
 * 
 * @Description:满减活动详情类
 */
public class FullMinusDetail implements Serializable {

	/**
	 * Fixed serialization id; changing it stops previously serialized instances from
	 * deserializing.
	 */
	private static final long serialVersionUID = -5461789510021940082L;
	private Long id; // 满减单据Id
	private Date startDate; // 开始时间
	private Date endDate; // 结束时间
	private Integer fullMinusType; // 满减活动类型
	private String promotionTitle; // 活动名称
	private Integer status; // 状态
	private Integer isLocked; // 是否锁定
	private String reason; // 未通过理由
	/**
	 * getRepeatStr treats only 1 as not repeatable; every other value reads as repeatable.
	 */
	private Integer repeat; // 是否可重复参与 1不可重复
	private Integer limitNumPerUser; // 每个帐号可参与几次
	private Integer joinLevelType; // 参与用户类型
	/**
	 * Tiers are split on ";", and each tier holds a threshold then a discount split on ",";
	 * getConditionContentsStr depends on exactly this layout.
	 */
	private String conditionContents; // 满几元 减 减多少元 格式199,30;299,50
	private String excludeProducts; // 排除商品
	private List<ProductForPromotion> selectedProducts; // 参与满减的商品
	private String endDateStr; 
	private String promotionTimeLine;
	private String productInfo;
	private String categoryInfo;
	private String brandCategoryInfo;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public Integer getFullMinusType() {
		return fullMinusType;
	}

	public void setFullMinusType(Integer fullMinusType) {
		this.fullMinusType = fullMinusType;
	}

	public String getPromotionTitle() {
		return promotionTitle;
	}

	public void setPromotionTitle(String promotionTitle) {
		this.promotionTitle = promotionTitle;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Integer getIsLocked() {
		return isLocked;
	}

	public void setIsLocked(Integer isLocked) {
		this.isLocked = isLocked;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public Integer getRepeat() {
		return repeat;
	}

	public void setRepeat(Integer repeat) {
		this.repeat = repeat;
	}

	public Integer getLimitNumPerUser() {
		return limitNumPerUser;
	}

	public void setLimitNumPerUser(Integer limitNumPerUser) {
		this.limitNumPerUser = limitNumPerUser;
	}

	public Integer getJoinLevelType() {
		return joinLevelType;
	}

	public void setJoinLevelType(Integer joinLevelType) {
		this.joinLevelType = joinLevelType;
	}

	public void setConditionContents(String conditionContents) {
		this.conditionContents = conditionContents;
	}

	public String getConditionContents() {
		return conditionContents;
	}

	public String getExcludeProducts() {
		return excludeProducts;
	}

	public void setExcludeProducts(String excludeProducts) {
		this.excludeProducts = excludeProducts;
	}

	public void setEndDateStr(String endDateStr) {
		this.endDateStr = endDateStr;
	}

	public void setPromotionTimeLine(String promotionTimeLine) {
		this.promotionTimeLine = promotionTimeLine;
	}

	public String getProductInfo() {
		return productInfo;
	}

	public void setProductInfo(String productInfo) {
		this.productInfo = productInfo;
	}

	public String getCategoryInfo() {
		return categoryInfo;
	}

	public void setCategoryInfo(String categoryInfo) {
		this.categoryInfo = categoryInfo;
	}

	public String getBrandCategoryInfo() {
		return brandCategoryInfo;
	}

	public void setBrandCategoryInfo(String brandCategoryInfo) {
		this.brandCategoryInfo = brandCategoryInfo;
	}

	public List<ProductForPromotion> getSelectedProducts() {
		return selectedProducts;
	}

	public void setSelectedProducts(List<ProductForPromotion> selectedProducts) {
		this.selectedProducts = selectedProducts;
	}

	/**
	 * Recomputed on each call, so it follows endDate after any setEndDate and discards the setter
	 * value.
	 */
	public String getEndDateStr() {
		this.endDateStr = DateUtils.getDateByTime(getEndDate(),
				"yyyy-MM-dd HH:mm:ss");
		return endDateStr;
	}

	public String getPromotionTimeLine() {
		Date startTime = getStartDate();
		Date endTime = getEndDate();
		// Unlike the full-gift version, this always rebuilds the range from both dates without a
		// null check, with the end time on a second line after "至\n".
		promotionTimeLine = DateUtils
				.getDateByTime(startTime, "yyyy-MM-dd HH:mm:ss")
				+ "至\n"
				+ DateUtils.getDateByTime(endTime, "yyyy-MM-dd HH:mm:ss");
		return promotionTimeLine;
	}

	public String getMinusTypeStr() {
		// Maps 1 to 4 to how products were added; any other value gives an empty string.
		return getFullMinusType() == 1 ? "通过产品添加"
				: getFullMinusType() == 2 ? "通过分类添加"
						: getFullMinusType() == 3 ? "通过品牌类添加"
								: getFullMinusType() == 4 ? "全场" : "";
	}

	public String getRepeatStr() {
		// For example, 1 gives "不可重复参加满减" and 0 or 2 gives "可重复参加满减".
		return getRepeat() == 1 ? "不可重复参加满减" : "可重复参加满减";
	}

	public String getConditionContentsStr() {
		String prefix = "满";
		String temp = "";
		// Trace: "199,30;299,50" splits into "199,30" and "299,50". The loop appends "199立减30元,"
		// and "299立减50元,", the final comma is cut, and "满" is put in front.
		String[] tempString = getConditionContents().split(";");
		// 满199立减30元,299立减50元
		for (String string : tempString) {
			// Only the first two parts of each tier are used; anything after a second comma is
			// ignored.
			String[] tempNum = string.split(",");
			temp = temp + tempNum[0] + "立减" + tempNum[1] + "元,";
		}
		// Drops the comma that the loop appends after the last tier.
		temp = temp.substring(0, temp.length() - 1);
		prefix = prefix + temp;
		return prefix;
	}

	public String getLimitUserStr() {
		// Null is checked before the != 0 comparison unboxes the value; null or 0 gives "无促销限制".
		return (getLimitNumPerUser() != null)
				&& (getLimitNumPerUser() != 0) ? "每个帐号可参与"
				+ getLimitNumPerUser() + "次" : "无促销限制";
	}
}
