/*
 * Bundles the two replies the home page uses, the store-info reply and the DSR reply, as
 * separately settable fields; either one stays null until it is set.
 */
package com.solnodor.sellersbussiness.butler.home.dto;

import com.solnodor.sellersbussiness.butler.crystal.dto.CrystalDsrReturnVo;

/**
 * 首页信息结果类。
 */
public class HomeInfoResult {

    private StoreInfoReturnVo storeResult;//查询商家信息
    private CrystalDsrReturnVo dsrResult;//查询商家DSR信息

    public StoreInfoReturnVo getStoreResult() {
        return storeResult;
    }

    public void setStoreResult(StoreInfoReturnVo storeResult) {
        this.storeResult = storeResult;
    }

    public CrystalDsrReturnVo getDsrResult() {
        return dsrResult;
    }

    public void setDsrResult(CrystalDsrReturnVo dsrResult) {
        this.dsrResult = dsrResult;
    }
}
