/*
 * Holds the settings of one full-purchase gift promotion: title, condition type and value, scope
 * type, date range, per-account limit, gift and selected product lists, and descriptive text
 * fields. Most members are plain getters and setters, but several getters build display text from
 * other fields. The condition text comes from conditionType and conditionValue, the scope label
 * from fullGiftType, the limit text from limitNumPerUser, and the time line and end-date text from
 * the two dates. These derived getters read whatever is set at call time, so the setters should
 * run first, and two of them overwrite their own backing field as they go.
 */
package com.solnodor.sellersbussiness.bean.promotion;

import com.solnodor.sellersbussiness.util.DateUtil;
import com.solnodor.sellersbussiness.util.commons.StringUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 满赠信息
 */
public class FullGiftDetail implements Serializable {
        /**
         * Explicit serialization version. Keep it unchanged while the field layout stays
         * compatible, or earlier serialized instances stop deserializing.
         */
        private static final long serialVersionUID = 1L;

    /**
     * 满赠ID
     */
    private Long id;

    /**
     * 满赠优惠标题
     */
    private String promotionTitle;

    /**
     * 满赠优惠类型
     */
    private int promtionType;

    /**
     * 满赠优惠条件("0":金额,其他:件数)
     */
    private String conditionType;

    /**
     * 优惠条件内容
     */
    private String conditionContents;

    /**
     * 满赠类型
     * 条件1-4(1:通过产品添加;2:分类添加;3:品牌添加;4:全场)
     */
    private Integer fullGiftType;

    /**
     * 是否重复满赠
     */
    private Integer repeat;

    /**
     * 满赠开始时间
     */
    private Date startDate;

    /**
     * 满赠结束时间
     */
    private Date endDate;

    /**
     * 每个帐号可参与次数
     */
    private Integer limitNumPerUser;

    /**
     * 满赠原因
     */
    private String reason;

    /**
     * 满赠赠品
     */
    private List<ProductForPromotion> giftProducts;

    /**
     * 选中的商品
     */
    private List<ProductForPromotion> selectedProducts;

    /**
     * 赠品信息
     */
    private String giftProductInfo;
    

    /**
     * 满赠条件值
     */
    private String conditionValue;

    /**
     * 是否被锁定
     */
    private Integer isLocked;
    
    //会员级别
    private Integer joinLevelType;
    //状态
    private Integer status;

    /**
     * totalLimitType and totalqQuantityLimit (declared below) are stored as given; no getter in
     * this class reads them to build text.
     */
    private Integer totalLimitType;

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

	private Integer totalqQuantityLimit;

    private String productInfo;
    // 分类信息
    private String categoryInfo;
    // 品牌类信息
    private String brandCategoryInfo;
    // 活动时间
    private String promotionTimeLine;

    private String totalLimitTypeStr;

    /**
     * This is the backing field for getEndDateStr, which overwrites it with freshly formatted text
     * on every call. A value stored through setEndDateStr is therefore replaced the next time it
     * is read.
     */
    private String endDateStr;

    public Long getId() {
        return id;
    }

    /**
     * @return 优惠限额
     */
    public String getLimitUserStr(){
    	// Null and zero both mean no per-account limit and yield the no-limit text. Any other
    	// value, e.g. 3, yields text saying each account may take part 3 times, and negative
    	// values also take this branch unchanged.
    	if(this.getLimitNumPerUser()!=null&&this.getLimitNumPerUser()!=0){
    		return "每个帐号可参与"+this.getLimitNumPerUser()+"次";
    	}else{
    		return "无促销限制";
    	}
    }

    public String getConditionContentsStr() {
        // conditionType "0" selects the amount wording (元), and any other non-empty type selects
        // the item-count wording (件). The number comes from conditionValue, not conditionContents.
        // E.g. type "0" with value "99" gives "满99元 选择以下赠品/换购商品 " with a trailing space, while
        // type "2" with value "3" gives "满3件 …". When StringUtils.isEmpty reports the type empty,
        // an empty string is returned.
        if(!StringUtils.isEmpty(this.getConditionType())){
            return this.getConditionType().equals("0")?"满" + this.getConditionValue() + "元 选择以下赠品/换购商品 ":"满" + this.getConditionValue() + "件 选择以下赠品/换购商品 ";
        }else{
            return "";
        }

    }

    /**
     * @return 获取促销分类名称
     */
    public String getMinusTypeStr() {
        // The null check runs before the comparisons below, which unbox the Integer. Values 1 to 4
        // map to the product, category, brand and whole-store labels, and any other value gives an
        // empty string.
        if(this.getFullGiftType() == null){
            return "";
        }else if (this.getFullGiftType() == 1) {
            return "通过产品添加";
        } else if (this.getFullGiftType() == 2) {
            return "通过分类添加";
        } else if (this.getFullGiftType() == 3) {
            return "通过品牌类添加";
        } else if (this.getFullGiftType() == 4) {
            return "全场";
        }
        return "";
    }

    public String getPromotionTimeLine(){
        Date d1 = this.getStartDate();
        Date d2 = this.getEndDate();
        // Only when both dates are set is the stored time line rebuilt as start, "至", a newline
        // and end, each in yyyy-MM-dd HH:mm:ss. Otherwise the method returns the value last given
        // to setPromotionTimeLine, or null.
        if(d1 !=null && d2 !=null){
            promotionTimeLine = DateUtil.format(d1, "yyyy-MM-dd HH:mm:ss")+"至\n"+DateUtil.format(d2, "yyyy-MM-dd HH:mm:ss");
        }
        return promotionTimeLine;
    }

    public void setPromotionTimeLine(String promotionTimeLine) {
        this.promotionTimeLine = promotionTimeLine;
    }

    public String getEndDateStr() {
        // Uses the same yyyy-MM-dd HH:mm:ss pattern as the time line, so this text matches the
        // second half of getPromotionTimeLine.
        endDateStr = DateUtil.format(this.getEndDate(), "yyyy-MM-dd HH:mm:ss");
        return endDateStr;
    }

    public void setEndDateStr(String endDateStr) {
        this.endDateStr = endDateStr;
    }

    /**
     * @return the excludeProducts
     */
    public String getExcludeProducts() {
        return excludeProducts;
    }

    /**
     * @return the brandCategoryInfo
     */
    public String getBrandCategoryInfo() {
        return brandCategoryInfo;
    }

    /**
     * @return the categoryInfo
     */
    public String getCategoryInfo() {
        return categoryInfo;
    }

    /**
     * @return the productInfo
     */
    public String getProductInfo() {
        return productInfo;
    }

    /**
     * @param productInfo the productInfo to set
     */
    public void setProductInfo(String productInfo) {
        this.productInfo = productInfo;
    }

    /**
     * @param brandCategoryInfo the brandCategoryInfo to set
     */
    public void setBrandCategoryInfo(String brandCategoryInfo) {
        this.brandCategoryInfo = brandCategoryInfo;
    }

    /**
     * @param categoryInfo the categoryInfo to set
     */
    public void setCategoryInfo(String categoryInfo) {
        this.categoryInfo = categoryInfo;
    }

    /**
     * @param excludeProducts the excludeProducts to set
     */
    public void setExcludeProducts(String excludeProducts) {
        this.excludeProducts = excludeProducts;
    }

    //排除商品列表
    private String excludeProducts;

    public void setId(Long id) {
        this.id = id;
    }

    public String getPromotionTitle() {
        return promotionTitle;
    }

    public void setPromotionTitle(String promotionTitle) {
        this.promotionTitle = promotionTitle;
    }

    /**
     * This is an int rather than an Integer, so an unset type reads as 0 instead of null.
     */
    public int getPromtionType() {
        return promtionType;
    }

    public void setPromtionType(int promtionType) {
        this.promtionType = promtionType;
    }

    public String getConditionType() {
        return conditionType;
    }

    public void setConditionType(String conditionType) {
        this.conditionType = conditionType;
    }

    public String getConditionContents() {
        return conditionContents;
    }

    public void setConditionContents(String conditionContents) {
        this.conditionContents = conditionContents;
    }

    public Integer getFullGiftType() {
        return fullGiftType;
    }

    public void setFullGiftType(Integer fullGiftType) {
        this.fullGiftType = fullGiftType;
    }


    /**
     * @return the status
     */
    public Integer getStatus() {
        return status;
    }

    /**
     * @param status the status to set
     */
    public void setStatus(Integer status) {
        this.status = status;
    }


    public Integer getRepeat() {
        return repeat;
    }

    public void setRepeat(Integer repeat) {
        this.repeat = repeat;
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

    public Integer getLimitNumPerUser() {
        return limitNumPerUser;
    }

    public void setLimitNumPerUser(Integer limitNumPerUser) {
        this.limitNumPerUser = limitNumPerUser;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    /**
     * The gift and selected product lists are stored by reference, so changes made to a list after
     * setting it are visible through the getter.
     */
    public List<ProductForPromotion> getGiftProducts() {
        return giftProducts;
    }

    public void setGiftProducts(List<ProductForPromotion> giftProducts) {
        this.giftProducts = giftProducts;
    }

    public List<ProductForPromotion> getSelectedProducts() {
        return selectedProducts;
    }

    public void setSelectedProducts(List<ProductForPromotion> selectedProducts) {
        this.selectedProducts = selectedProducts;
    }

    public String getConditionValue() {
        return conditionValue;
    }

    public void setConditionValue(String conditionValue) {
        this.conditionValue = conditionValue;
    }

    public Integer getIsLocked() {
        return isLocked;
    }
    public void setIsLocked(Integer isLocked) {
        this.isLocked = isLocked;
    }

	public String getGiftProductInfo() {
		return giftProductInfo;
	}

	public void setGiftProductInfo(String giftProductInfo) {
		this.giftProductInfo = giftProductInfo;
	}

	/**
	 * @return the joinLevelType
	 */
	public Integer getJoinLevelType() {
		return joinLevelType;
	}

	/**
	 * @param joinLevelType the joinLevelType to set
	 */
	public void setJoinLevelType(Integer joinLevelType) {
		this.joinLevelType = joinLevelType;
	}

}
