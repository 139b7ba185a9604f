package com.solnodor.sellersbussiness.butler.home.bean.vo;

/**
 * Where the opening-screen ad goes when it ends; passed as the int extra "ad_towhichactivity".
 */
public enum AdToWhichActivity {
    /**
     * The numbers are the values put in the extra, so keep them stable when constants are added or
     * reordered.
     */
    LOGINACTIVITY(0),
    GESTUREVERIFYACTIVITY(1),
    MAINACTIVITY(2);

    private int type;

    AdToWhichActivity(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
