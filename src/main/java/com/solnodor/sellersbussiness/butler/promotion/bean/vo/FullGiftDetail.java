/*
 * Carries one full-gift (满赠) promotion as plain fields, plus getters that build label text from
 * them. Callers fill the fields through setters. getEndDateStr and getPromotionTimeLine format the
 * dates with DateUtils in the pattern "yyyy-MM-dd HH:mm:ss" and write the text back into their own
 * fields, so a value stored through those two setters can be replaced on the next read. The label
 * getters turn fullGiftType, conditionType with conditionValue, and limitNumPerUser into Chinese
 * text and change no state.
 */
package com.solnodor.sellersbussiness.butler.promotion.bean.vo;

import com.solnodor.sellersbussiness.platform.util.DateUtils;
import com.solnodor.sellersbussiness.platform.util.commons.StringUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 满赠详情
 *
 */
public class FullGiftDetail implements Serializable {
	/**
	 * Fixed serialization id; changing it stops instances serialized under the old value from
	 * deserializing.
	 */
	private static final long serialVersionUID = 1L;
	private Long id; // 满赠单据Id
	private Date startDate; // 开始时间
	private Date endDate; // 结束时间
	/**
	 * getMinusTypeStr maps 1 to 4 to labels and gives an empty string for null or any other value.
	 */
	private Integer fullGiftType; // 满赠活动类型 1按商品；2按分类；3按品牌；4全场
	private String promotionTitle ; // 活动名称
	private Integer status; // 状态
	private Integer isLocked; // 是否锁定
	private String reason ; // 未通过理由
	private Integer repeat ; // 是否可重复参与
	/**
	 * getLimitUserStr treats both null and 0 as no per-account limit.
	 */
	private Integer limitNumPerUser ; // 每个帐号可参与几次
	private Integer joinLevelType ; // 参与用户类型
	private Integer totalLimitType; // 总优惠次数限制
	private Integer totalqQuantityLimit; // 最大次数
	private String conditionContents ; // 满赠条件
	private String excludeProducts ; // 排除商品
	private List<ProductForPromotion> selectedProducts; // 参与满赠的商品
	private List<ProductForPromotion> giftProducts; // 赠品
	/**
	 * This field and promotionTimeLine below are rebuilt from the Date fields by their getters, so
	 * a setter value only survives where a getter leaves it alone.
	 */
	private String endDateStr; 
	private String promotionTimeLine;
	private String productInfo;
	private String categoryInfo;
	private String brandCategoryInfo;
	/**
	 * Kept as text and pasted unchanged into getConditionContentsStr; it is not parsed as a number
	 * here.
	 */
	private String conditionValue;
	/**
	 * Compared with the strings "1" and "5" in getConditionContentsStr; any other non-empty value
	 * reads as a piece count.
	 */
	private String conditionType;
	private String giftProductInfo;
	private String totalLimitTypeStr;
	/**
	 * Primitive int, so it reads 0 until set, unlike the nullable Integer fields above.
	 */
	private int promtionType;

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

	public Integer getFullGiftType() {
		return fullGiftType;
	}

	public void setFullGiftType(Integer fullGiftType) {
		this.fullGiftType = fullGiftType;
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

	public String getConditionContents() {
		return conditionContents;
	}

	public void setConditionContents(String conditionContents) {
		this.conditionContents = conditionContents;
	}

	public String getExcludeProducts() {
		return excludeProducts;
	}

	public void setExcludeProducts(String excludeProducts) {
		this.excludeProducts = excludeProducts;
	}

	public List<ProductForPromotion> getSelectedProducts() {
		return selectedProducts;
	}

	public void setSelectedProducts(List<ProductForPromotion> selectedProducts) {
		this.selectedProducts = selectedProducts;
	}

	public List<ProductForPromotion> getGiftProducts() {
		return giftProducts;
	}

	public void setGiftProducts(List<ProductForPromotion> giftProducts) {
		this.giftProducts = giftProducts;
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

	public Integer getTotalLimitType() {
		return totalLimitType;
	}

	public void setTotalLimitType(Integer totalLimitType) {
		this.totalLimitType = totalLimitType;
	}

	public Integer getTotalqQuantityLimit() {
		return totalqQuantityLimit;
	}

	public void setTotalqQuantityLimit(Integer totalqQuantityLimit) {
		this.totalqQuantityLimit = totalqQuantityLimit;
	}

	public String getConditionValue() {
		return conditionValue;
	}

	public void setConditionValue(String conditionValue) {
		this.conditionValue = conditionValue;
	}

	public String getConditionType() {
		return conditionType;
	}

	public void setConditionType(String conditionType) {
		this.conditionType = conditionType;
	}

	public String getGiftProductInfo() {
		return giftProductInfo;
	}

	public void setGiftProductInfo(String giftProductInfo) {
		this.giftProductInfo = giftProductInfo;
	}
	
	/**
	 * Reformats endDate on every call and caches the text, so whatever setEndDateStr stored is
	 * overwritten.
	 */
	public String getEndDateStr() {
		this.endDateStr=DateUtils.getDateByTime(getEndDate(), 
				"yyyy-MM-dd HH:mm:ss");
		return endDateStr;
	}

	public String getPromotionTimeLine() {
		Date startTime=getStartDate();
        Date endTime=getEndDate();
        // The range is rebuilt only when both dates are present; otherwise the last stored value,
        // from the setter or an earlier call, is returned unchanged.
        if (startTime != null && endTime != null) {
        	// "至\n" puts the end time on a second line under the start time.
        	promotionTimeLine=DateUtils.getDateByTime(startTime, 
    				"yyyy-MM-dd HH:mm:ss") + "至\n"
            + DateUtils.getDateByTime(endTime, "yyyy-MM-dd HH:mm:ss");
        }
		return promotionTimeLine;
	}
	
	public String getMinusTypeStr() {
		// The null test comes first, so the == comparisons, which unbox the Integer, never see
		// null; 3 gives "通过品牌类添加" and 7 gives "".
		return getFullGiftType()==null?"":getFullGiftType() == 1 ? "通过产品添加"
				: getFullGiftType() == 2 ? "通过分类添加"
						: getFullGiftType() == 3 ? "通过品牌类添加"
								: getFullGiftType() == 4 ? "全场"
										: "";
	}
	
	public String getConditionContentsStr() {
		String result="";
		// When StringUtils.isEmpty reports the type empty, no label is built and the result stays
		// "".
		if (!StringUtils.isEmpty(getConditionType())) {
			// Types "1" and "5" are amount thresholds in 元 and every other type is a count in 件.
			// For example, type "1" with value "100" gives "满100元 选择以下赠品/换购商品 ", and type "2" with
			// value "3" gives "满3件 选择以下赠品/换购商品 ", each ending in a space.
			if (getConditionType().equals("1")||getConditionType().equals("5")) {
				result="满"+getConditionValue()+"元 选择以下赠品/换购商品 ";
			}else {
				result="满"+getConditionValue()+"件 选择以下赠品/换购商品 ";
			}
		}
		return result;
	}
	
	public String getLimitUserStr() {
		// Null is tested before the != 0 comparison unboxes the value; 3 gives "每个帐号可参与3次", while
		// null or 0 gives "无促销限制".
		return (getLimitNumPerUser() != null) && (getLimitNumPerUser()!=0)
				? "每个帐号可参与" + getLimitNumPerUser() + "次" : "无促销限制";
	}

	public int getPromtionType() {
		return promtionType;
	}

	public void setPromtionType(int promtionType) {
		this.promtionType = promtionType;
	}
	
}
