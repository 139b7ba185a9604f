/*
 * Shows a web page whose address comes from the "crystalUrl" intent extra, setting it as the
 * target before the base onCreate runs.
 */
package com.solnodor.sellersbussiness.butler.home.view;

import android.os.Bundle;

import com.solnodor.sellersbussiness.butler.h5.common.BaseH5Activity;

public class AdH5Crystal extends BaseH5Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        String crystalUrl = getIntent().getStringExtra("crystalUrl");
        setTargetUrl(crystalUrl);
        super.onCreate(savedInstanceState);

    }
}
