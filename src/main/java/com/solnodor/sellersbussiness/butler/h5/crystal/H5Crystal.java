/*
 * Shows one fixed web page through BaseH5Activity; the URL is set before super.onCreate runs the
 * base class setup.
 */
package com.solnodor.sellersbussiness.butler.h5.crystal;

import android.os.Bundle;

import com.solnodor.sellersbussiness.butler.h5.common.BaseH5Activity;

public class H5Crystal extends BaseH5Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTargetUrl("http://crystal.shop.example/mobileLiveData/initMobileLiveDataPage.action");
        super.onCreate(savedInstanceState);
    }
}
