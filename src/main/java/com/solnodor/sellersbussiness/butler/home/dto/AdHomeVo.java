package com.solnodor.sellersbussiness.butler.home.dto;

import java.util.Date;
import java.util.List;

/**
 * 首页广告信息VO
 *
 */
public class AdHomeVo implements Comparable<AdHomeVo> {

    /**
     * Fields are public as well as having getters, so they can be changed without going through
     * the setters.
     */
    public Long adId; // 广告ID
    public String adName; // 广告名称
    /**
     * Must be non-null on every instance that is sorted, because compareTo unboxes it through
     * Long.compareTo.
     */
    public Long adPriority; // 广告优先级
    public Long adTrackId; // 广告跟踪ID
    public String adNote; // 广告备注
    /**
     * Carried as a Long, not as AdDisplayRule; mapping to the enum goes through its type value, 0
     * to 3.
     */
    public Long adDisplayRule; // 广告展示规则
    public String adUrl; // iOS应用地址
    public String adUrlAndroid; // Android应用地址
    public String adImgUrl; // 广告图片
    /**
     * Together with adEndTime marks the validity window; nothing here checks that start is before
     * end.
     */
    public Date adStartTime; // 广告有效期-开始时间
    public Date adEndTime; // 广告有效期-结束时间
    public String adSubBtnTitle; // 广告附加信息-按钮标题
    public String adSubNote; // 广告附加信息-描述内容
    public String adSubTitle; // 广告附加信息-标题
    /**
     * May be null when not set; there is no default empty list.
     */
    public List<AdImgSizeVo> fullSizeImgUrl; // 广告多尺寸图片

    /**
     * @return the adId
     */
    public Long getAdId() {
        return adId;
    }

    /**
     * @param adId the adId to set
     */
    public void setAdId(Long adId) {
        this.adId = adId;
    }

    /**
     * @return the adName
     */
    public String getAdName() {
        return adName;
    }

    /**
     * @param adName the adName to set
     */
    public void setAdName(String adName) {
        this.adName = adName;
    }

    /**
     * @return the adPriority
     */
    public Long getAdPriority() {
        return adPriority;
    }

    /**
     * @param adPriority the adPriority to set
     */
    public void setAdPriority(Long adPriority) {
        this.adPriority = adPriority;
    }

    /**
     * @return the adTrackId
     */
    public Long getAdTrackId() {
        return adTrackId;
    }

    /**
     * @param adTrackId the adTrackId to set
     */
    public void setAdTrackId(Long adTrackId) {
        this.adTrackId = adTrackId;
    }

    /**
     * @return the adNote
     */
    public String getAdNote() {
        return adNote;
    }

    /**
     * @param adNote the adNote to set
     */
    public void setAdNote(String adNote) {
        this.adNote = adNote;
    }

    /**
     * @return the adDisplayRule
     */
    public Long getAdDisplayRule() {
        return adDisplayRule;
    }

    /**
     * @param adDisplayRule the adDisplayRule to set
     */
    public void setAdDisplayRule(Long adDisplayRule) {
        this.adDisplayRule = adDisplayRule;
    }

    /**
     * @return the adUrl
     */
    public String getAdUrl() {
        return adUrl;
    }

    /**
     * @param adUrl the adUrl to set
     */
    public void setAdUrl(String adUrl) {
        this.adUrl = adUrl;
    }

    /**
     * @return the adUrlAndroid
     */
    public String getAdUrlAndroid() {
        return adUrlAndroid;
    }

    /**
     * @param adUrlAndroid the adUrlAndroid to set
     */
    public void setAdUrlAndroid(String adUrlAndroid) {
        this.adUrlAndroid = adUrlAndroid;
    }

    /**
     * @return the adImgUrl
     */
    public String getAdImgUrl() {
        return adImgUrl;
    }

    /**
     * @param adImgUrl the adImgUrl to set
     */
    public void setAdImgUrl(String adImgUrl) {
        this.adImgUrl = adImgUrl;
    }

    /**
     * @return the adStartTime
     */
    public Date getAdStartTime() {
        return adStartTime;
    }

    /**
     * @param adStartTime the adStartTime to set
     */
    public void setAdStartTime(Date adStartTime) {
        this.adStartTime = adStartTime;
    }

    /**
     * @return the adEndTime
     */
    public Date getAdEndTime() {
        return adEndTime;
    }

    /**
     * @param adEndTime the adEndTime to set
     */
    public void setAdEndTime(Date adEndTime) {
        this.adEndTime = adEndTime;
    }

    /**
     * @return the adSubBtnTitle
     */
    public String getAdSubBtnTitle() {
        return adSubBtnTitle;
    }

    /**
     * @param adSubBtnTitle the adSubBtnTitle to set
     */
    public void setAdSubBtnTitle(String adSubBtnTitle) {
        this.adSubBtnTitle = adSubBtnTitle;
    }

    /**
     * @return the adSubNote
     */
    public String getAdSubNote() {
        return adSubNote;
    }

    /**
     * @param adSubNote the adSubNote to set
     */
    public void setAdSubNote(String adSubNote) {
        this.adSubNote = adSubNote;
    }

    /**
     * @return the adSubTitle
     */
    public String getAdSubTitle() {
        return adSubTitle;
    }

    /**
     * @param adSubTitle the adSubTitle to set
     */
    public void setAdSubTitle(String adSubTitle) {
        this.adSubTitle = adSubTitle;
    }

    /**
     * @return the fullSizeImgUrl
     */
    public List<AdImgSizeVo> getFullSizeImgUrl() {
        return fullSizeImgUrl;
    }

    /**
     * @param fullSizeImgUrl the fullSizeImgUrl to set
     */
    public void setFullSizeImgUrl(List<AdImgSizeVo> fullSizeImgUrl) {
        this.fullSizeImgUrl = fullSizeImgUrl;
    }

    /**
     * Sorts in descending priority: with priorities 5 and 2, the ad with 5 comes first. Two equal
     * priorities compare as 0, so their order is kept by a stable sort.
     */
    @Override
    public int compareTo(AdHomeVo another) {
        // Throws NullPointerException if either ad has a null adPriority.
        return another.getAdPriority().compareTo(this.getAdPriority());
    }
}
