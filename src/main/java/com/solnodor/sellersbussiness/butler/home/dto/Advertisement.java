package com.solnodor.sellersbussiness.butler.home.dto;

import java.util.List;

/**
 * 广告VO
 *
 */
public class Advertisement {

    /**
     * Both lists stay null until set; callers must check for null before iterating.
     */
    public List<AdAttrVo> home; // 首页
    /**
     * Holds the splash-screen entries, kept apart from the home-page list above.
     */
    public List<AdAttrVo> splash; // 启动页

    /**
     * 首页广告
     * @return the home
     */
    public List<AdAttrVo> getHome() {
        return home;
    }

    /**
     * @param home the home to set
     */
    public void setHome(List<AdAttrVo> home) {
        this.home = home;
    }

    /**
     * @return the splash
     */
    public List<AdAttrVo> getSplash() {
        return splash;
    }

    /**
     * 启动广告
     * @param splash the splash to set
     */
    public void setSplash(List<AdAttrVo> splash) {
        this.splash = splash;
    }

}
