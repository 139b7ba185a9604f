package com.solnodor.sellersbussiness.butler.home.dto;

/**
 * 广告多尺寸图片VO
 *
 */
public class AdImgSizeVo {
    /**
     * Stored as a double, so comparing sizes for equality can be affected by rounding.
     */
    public double size; // 尺寸
    public String sizeUrl; // URL

    /**
     * @return the size
     */
    public double getSize() {
        return size;
    }

    /**
     * @param size the size to set
     */
    public void setSize(double size) {
        this.size = size;
    }

    /**
     * @return the sizeUrl
     */
    public String getSizeUrl() {
        return sizeUrl;
    }

    /**
     * @param sizeUrl the sizeUrl to set
     */
    public void setSizeUrl(String sizeUrl) {
        this.sizeUrl = sizeUrl;
    }


}
