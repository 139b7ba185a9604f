/*
 * Plain bean for a shop's name and logo, both stored as the strings received and left null until
 * their setters are called.
 */
package com.solnodor.sellersbussiness.butler.home.dto;

/**
 * The shop's name and logo, the payload of StoreInfoReturnVo.
 */
public class StoreInfo {

    private String storeName;
    private String storeLogo;

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getStoreLogo() {
        return storeLogo;
    }

    public void setStoreLogo(String storeLogo) {
        this.storeLogo = storeLogo;
    }
}
