/*
 * Maps three tool keys to fragment class name strings, which are read back through getValue.
 */
package com.solnodor.sellersbussiness.butler.tool;

public enum ToolItemName {
    DEALCENTER("OrderGrfListFragment"),
    PRODUCTCENTER("ProductPreserveListFragment"),
    CXCENTER("PromotionListFragment");
    private String value;
    ToolItemName(String value) {
        this.value=value;
    }

    public String getValue(){
        return value;
    }
}
