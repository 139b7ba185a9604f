/*
 * Plain bean for one splash ad: id, priority, display rule, target link, image link and validity
 * window. Its compareTo orders ads with the highest priority first, so a sorted list starts with
 * the highest-priority ad.
 */
package com.solnodor.sellersbussiness.butler.home.dto;

import java.util.Date;

/**
 * One opening-screen ad, read from the "splash" list of the ad JSON.
 */
public class AdAttrVo implements Comparable<AdAttrVo> {

    private Long adId; // 广告ID
    private Long adPriority; // 广告优先级
    private Long adDisplayRule; // 广告展示规则
    private String adUrl; // 广告链接
    private String adImgUrl; // 广告图片
    private Date adStartTime; // 有效期-开始时间
    private Date adEndTime; // 有效期-结束时间

    public Long getAdId() {
        return adId;
    }

    public void setAdId(Long adId) {
        this.adId = adId;
    }

    public Long getAdPriority() {
        return adPriority;
    }

    public void setAdPriority(Long adPriority) {
        this.adPriority = adPriority;
    }

    public Long getAdDisplayRule() {
        return adDisplayRule;
    }

    public void setAdDisplayRule(Long adDisplayRule) {
        this.adDisplayRule = adDisplayRule;
    }

    public String getAdUrl() {
        return adUrl;
    }

    public void setAdUrl(String adUrl) {
        this.adUrl = adUrl;
    }

    public String getAdImgUrl() {
        return adImgUrl;
    }

    public void setAdImgUrl(String adImgUrl) {
        this.adImgUrl = adImgUrl;
    }

    public Date getAdStartTime() {
        return adStartTime;
    }

    public void setAdStartTime(Date adStartTime) {
        this.adStartTime = adStartTime;
    }

    public Date getAdEndTime() {
        return adEndTime;
    }

    public void setAdEndTime(Date adEndTime) {
        this.adEndTime = adEndTime;
    }

    /**
     * Higher priority first, as AdHomeVo.
     */
    @Override
    public int compareTo(AdAttrVo another) {
        // Compares the other ad's priority with this one's to reverse the natural order, e.g.
        // priorities 1, 5, 3 sort as 5, 3, 1; both ads need a priority set, since the Long values
        // are compared directly.
        return another.getAdPriority().compareTo(this.getAdPriority());
    }
}
