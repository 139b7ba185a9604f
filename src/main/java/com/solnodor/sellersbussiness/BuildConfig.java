package com.solnodor.sellersbussiness;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
