/*
 * Holds the settings of one full-purchase discount promotion: title, scope type, repeat flag,
 * status, date range, per-account limit, selected products, the tier list in conditionContents and
 * descriptive text fields. Besides plain accessors, several getters turn these fields into display
 * text. They cover the discount tiers, the repeat wording, the scope label, the per-account limit,
 * and the time line and end-date text. These derived getters unbox or parse their source fields
 * directly, so those fields need to be set before the getters are called.
 */
package com.solnodor.sellersbussiness.bean.promotion;

import com.solnodor.sellersbussiness.util.DateUtil;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 满减详情
 */
public class FullMinusDetail implements Serializable {

    /**
     * Explicit serialization version. Keeping it unchanged lets earlier serialized instances still
     * deserialize while the fields stay compatible.
     */
    private static final long serialVersionUID = -5461789510021940082L;

    /**
     * 满减ID
     */
    private Long id;

    /**
     * 优惠标题
     */
    private String promotionTitle;

    /**
     * 满减类型
     * 条件1-4(1:通过产品添加;2:分类添加;3:品牌添加)
     */
    private Integer fullMinusType;

    /**
     * 是否可重复参加满减(1:不可重复)
     */
    private Integer repeat;

    /**
     * 活动状态
     */
    private Integer status;

    /**
     * 活动开始时间
     */
    private Date startDate;

    /**
     * 活动结束时间
     */
    private Date endDate;

    /**
     * 每个帐号可参与次数
     */
    private Integer limitNumPerUser;

    /**
     * 活动设置的理由
     */
    private String reason;

    /**
     * 选中的商品
     */
    private List<ProductForPromotion> selectedProducts;

    /**
     * 优惠条件内容
     */
    private String conditionContents;

    // 产品信息
    private String productInfo;
    // 分类信息
    private String categoryInfo;
    // 品牌类信息
    private String brandCategoryInfo;
    // 活动时间
    private String promotionTimeLine;

    /**
     * Replaced with freshly formatted endDate text on each getEndDateStr call, so a value given to
     * setEndDateStr does not survive the next read.
     */
    private String endDateStr;

    /**
     * 是否被锁定
     */
    private Integer isLocked;
    
    //会员级别
    private Integer joinLevelType;

    /**
     * @return the id
     */
    public Long getId() {
        return id;
    }

    /**
     * @return the conditionContentsStr
     */
    public String getConditionContentsStr() {
       // conditionContents is expected as tiers separated by ";", each tier written as threshold
       // "," amount, e.g. "100,10;200,30". A null value throws NullPointerException, and a tier
       // with no comma throws ArrayIndexOutOfBoundsException, instead of returning text.
       String[] k = this.getConditionContents().split(";");
       String str ="";
       for (String string : k) {
           String[] j = string.split(",");
            // Only the first two comma parts of each tier are used, and any extra parts are
            // ignored. Tracing "100,10;200,30" gives str = "100立减10元,200立减30元,".
            str +=j[0]+"立减"+j[1]+"元,";
       }
       // Drops the trailing comma and adds the 满 prefix once, so the example becomes
       // "满100立减10元,200立减30元"; only the first tier carries the prefix.
       return "满"+str.substring(0, str.length()-1) ;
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

    public String getRepeatStr() {
        // This unboxes repeat, so repeat must be set. A value of 1 gives the cannot-repeat
        // wording, and every other value gives the can-repeat wording.
        if(this.getRepeat() == 1){
            return "不可重复参加满减";
        }else{
            return "可重复参加满减";
        }
    }

    public String getPromotionTimeLine() {
        Date d1 = this.getStartDate();
        Date d2 = this.getEndDate();
        // Unlike the gift detail, this rebuilds and stores the time line on every call without
        // checking the dates. A value from setPromotionTimeLine is therefore always replaced
        // before being returned.
        promotionTimeLine = DateUtil.format(d1, "yyyy-MM-dd HH:mm:ss")+"至\n"+DateUtil.format(d2, "yyyy-MM-dd HH:mm:ss");
        return promotionTimeLine;
    }

    public void setPromotionTimeLine(String promotionTimeLine) {
        this.promotionTimeLine = promotionTimeLine;
    }

    /**
     * @return 优惠限额
     */
    public String getLimitUserStr(){
        // Null and 0 both mean no limit; e.g. 5 gives text saying each account may take part 5
        // times.
        if(this.getLimitNumPerUser()!=null&&this.getLimitNumPerUser()!=0){
            return "每个帐号可参与"+this.getLimitNumPerUser()+"次";
        }else{
            return "无促销限制";
        }
    }

    public String getEndDateStr() {
        endDateStr = DateUtil.format(this.getEndDate(), "yyyy-MM-dd HH:mm:ss");
        return endDateStr;
    }

    /**
     * @return 获取促销分类名称
     */
    public String getMinusTypeStr() {
        // This unboxes fullMinusType with no null check, so the field must be set. Values 1 to 4
        // map to the product, category, brand and whole-store labels, and other values map to an
        // empty string.
        if (this.getFullMinusType() == 1) {
            return "通过产品添加";
        } else if (this.getFullMinusType() == 2) {
            return "通过分类添加";
        } else if (this.getFullMinusType() == 3) {
            return "通过品牌类添加";
        } else if (this.getFullMinusType() == 4) {
            return "全场";
        }
        return "";
    }

    /**
     * @param id the id to set
     */
    public void setId(Long id) {
        this.id = id;
    }

    public String getPromotionTitle() {
        return promotionTitle;
    }

    public void setPromotionTitle(String promotionTitle) {
        this.promotionTitle = promotionTitle;
    }

    public Integer getFullMinusType() {
        return fullMinusType;
    }

    public void setFullMinusType(Integer fullMinusType) {
        this.fullMinusType = fullMinusType;
    }

    /**
     * @return the repeat
     */
    public Integer getRepeat() {
        return repeat;
    }

    /**
     * @param repeat the repeat to set
     */
    public void setRepeat(Integer repeat) {
        this.repeat = repeat;
    }

    /**
     * @param endDateStr the endDateStr to set
     */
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

    // 排除商品列表
    private String excludeProducts;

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

    public List<ProductForPromotion> getSelectedProducts() {
        return selectedProducts;
    }

    public void setSelectedProducts(List<ProductForPromotion> selectedProducts) {
        this.selectedProducts = selectedProducts;
    }

    public String getConditionContents() {
        return conditionContents;
    }

    public void setConditionContents(String conditionContents) {
        this.conditionContents = conditionContents;
    }

    public Integer getIsLocked() {
        return isLocked;
    }
    public void setIsLocked(Integer isLocked) {
        this.isLocked = isLocked;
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
