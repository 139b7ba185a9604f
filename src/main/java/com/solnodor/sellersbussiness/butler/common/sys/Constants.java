/*
 * Holds shared constants for the app: intent extra and preference keys, broadcast action names,
 * numeric type codes for products, orders, promotions and ads, and key strings. Every member is
 * static and most are final, but a few are plain static fields that any code can reassign at
 * runtime.
 */
package com.solnodor.sellersbussiness.butler.common.sys;

/**
 * 项目通用常量
 *
 */
public class Constants {

    public static final String IS_CHAT_FRAGMENT_CLICK = "is_chat_fragment_click";
    public static final String IS_CHECK_ORDER_VIEW = "is_check_order_view";
    public static final String ARG_ITEM_SINGLE = "notification_single_item_details";
    public static final String ARG_ITEMS_LIST = "notification_list";
    public static final String ARG_VISIBLE_POSITION = "listview_first_visible_position";
    public static final String ARG_VISIBEL_VIEW_TOP = "listview_top_offset";

    public static final String IS_CHAT_TITLE_CLICK = "isChatTitleClick";

    /**
     * Not final, so 1080 is only the starting value. Any class can overwrite it, and readers see
     * whatever was assigned last.
     */
    public static int RESOLUSIONWITH = 1080; // 屏幕的宽度

    //推送动态消息
    public static final String MESSAGE_ACTION="com.solnodor.sellersbussiness.message";
    // Held only by apps signed like this one, so no other app can send or receive MESSAGE_ACTION
    public static final String MESSAGE_PERMISSION="com.solnodor.sellersbussiness.permission.MESSAGE";
    /**
     * These share the package-name prefix used by MESSAGE_ACTION and EXIT_BROADCAST_FLG.
     */
    public static final String STATUS_ACTION="com.solnodor.sellersbussiness.status";
    public static final String BACKKEY_ACTION="com.solnodor.sellersbussiness.backKey";
    public static final int REGISTER_FAIL = 0;
    public static final String MESSAGE_READED = "message_readed";
    public static final String STATUS_KEY="userstatus";
    /**
     * Also not final, so the value 103 can be changed at runtime by any class.
     */
    public static  int CHAT_STATUS = 103;
    public static final String CHAT_VERSION = "android";


    public static final int CHAT_NOTIFY_ID = 0;
    public static final String CHAT_MSGKEY = "chatmessage";
    public static final String EXIT_BROADCAST_FLG="com.solnodor.sellersbussiness.exit";


    /**
     * Null until some code assigns it, because no value is given here.
     */
    public static String FACE_PATH;

    /**
     * These display labels pair with the type codes below. market_price goes with
     * market_price_type 2, and yhd_price goes with yhd_price_type 1.
     */
    public final static String market_price = "市场价";
    public final static String yhd_price = "1号店价";
    public final static int yhd_price_type = 1;
    public final static int market_price_type = 2;
    public final static int PRODUCT_STOCK_TYPE_0 = 0;
    public final static int PRODUCT_STOCK_TYPE_1 = 1;
    public final static String PROD_DETAIL_URL_PREFIX = "http://item.shop.example/item/";
    public final static int PRODUCT_TYPE_0 = 0;
    public final static int PRODUCT_TYPE_1 = 1;

    /**
     * Business type codes run from 0 to 5 with no gaps. BATCH_PRICE is listed last and holds 5.
     */
    public final static int BUSINESS_TYPE_MARKET_PRICE = 4;
    public final static int BUSINESS_TYPE_YHD_PRICE = 3;
    public final static int BUSINESS_TYPE_STOCK_CHG = 2;
    public final static int BUSINESS_TYPE_SUB_TITLE = 1;
    public final static int BUSINESS_TYPE_MAIN_TITLE = 0;
    public final static int BUSINESS_TYPE_BATCH_PRICE = 5;
    public static final String POSITION_PROD_DETAIL = "2";
    public final static String MEMBER_ID = "memberId";
    public final static String CURRENT_USER_ID = "current_user_id";
    public final static String END_USER_ID = "endUserId";
    public final static String IP_PORT = "ipPort";
    public final static String SAVE_USER = "saveUser";
	public final static String TOWHICHACTIVITY = "ad_towhichactivity";

    /**
     * File name of the local database.
     */
    public static final String DBNAME="qq.db";
    /**
     * These are string codes, not ints, so compare them with equals against "0" and "1".
     */
    public static final String SUCCESS = "0";
    public static final String FAIL = "1";
    public static final String PRODUCT_PRESERVE_LIST_CONDITION = "productStatus";
    public static final String PRODUCT_PRESERVE_LIST_SEARCH = "productSearch";
    public static final String ORDER_GRF_LIST_CONDITION = "condition";
    public static final String ORDER_GRF_LIST_SEARCH = "orderGrfSearch";
    /**
     * Product status codes 4 and 5. They sit apart from PRODUCT_TYPE_0 and PRODUCT_TYPE_1, which
     * use 0 and 1.
     */
    public static final int PRODUCT_ON_SALE = 4;
    public static final int PRODUCT_IN_STOCK = 5;
    public static final int ORDER_OR_GRF_ORDER = 1;
    public static final int ORDER_OR_GRF_GRF = 2;
    public static final String ORDER_OR_GRF = "orderOrGrf";

    /**
     * Boxed Long values from 0 to 3. Compare them with equals or unbox them first, because == on
     * two Long objects compares references and only happens to match for small cached values.
     */
    public final static Long AD_EVERYDAY = 0L;
    public static final Long AD_ONCE_EVERYDAY = 1L;
    public static final Long AD_UNTIL_CONFIRM = 2L;
    public static final Long AD_UNTIL_TABACTION = 3L;

    //增减价
    public static final int PROMOTION_TYPE_MLJ = 0;
    /**
     * The values do not follow source order: MLJ is 0, GIFT is 1, DISCOUNT is 3 and CHANGE is 2.
     */
    public static final int PROMOTION_TYPE_GIFT = 1;
    public static final int PROMOTION_TYPE_DISCOUNT = 3;
    public static final int PROMOTION_TYPE_CHANGE = 2;

    //增值服务类型值
    public static final int MINUS_GIFT_TYPE_ALL = 4;
    /**
     * Codes run from 1 to 4, from PRODUCT at 1 up to ALL at 4.
     */
    public static final int MINUS_GIFT_TYPE_CATE_BRAND = 3;
    public static final int MINUS_GIFT_TYPE_CATEGORY = 2;
    public static final int MINUS_GIFT_TYPE_PRODUCT = 1;


    public static final int IMAGE_UPLOAD_NUM = 3;

    /**
     * 购物车最大输入个数
     */
    public static final int MAX_INPUT_COUNT = 5;

    // RSA公钥
    public static final String PUB_CODE="MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCHF0i1Gi6HeCITLHGNTqaplcfXtyUMe+n2n3lRN5YlqpdG7yY5BUASdvlFIcWMkjpV0SAZ+IU4ln2phGl60prsBsswhlHP+sxN/JeUp+BUypaAyTMLcTwN6YVViiLNMaE9zRcE+l2MlUOdKmXhi7LiaIciNDzLGEnXJGIn5r/9awIDAQAB";


    /**
     * A second public key string, kept separate from PUB_CODE, so code that uses one does not pick
     * up the other.
     */
    public static final String IM_PUB_CODE="MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC1wbtPk3wf6PC7GNp5yJ3eP4gPNLeMBaJGSpeE67h2I59jlEdxevz29AF3L2hpQw19+qk5T6OpSLeBPCo6UXen6otx3zf0uZye5+nfF8BjxwvIOmm/u0mHdNuQ2PPXwAQpHY4/N9h5O22QhTeL6/hgCTIU8hiJkgI9BHGmmqHYqQIDAQAB";

    /**
     * A six-character string compared as text rather than as a number, so its leading zeros
     * matter.
     */
    public static final String VM_SUCCESS_CODE="000000";

    public static final String LOGIN_SALT = "LOGIN_SALT_PLACEHOLDER";

    // 消息导航统计参数
    public static final String CACHED_TPI = "track.cached_tpi";
    /**
     * Keys under the track. prefix, alongside REFER_PAGE_TYPE and REFER_PAGE_VALUE below.
     */
    public static final String CACHED_PAGE_ID = "track.cached_page_id";
    public static final String CACHED_TPA = "track.cached_tpa";


    //埋点参数
    public static final String REFER_PAGE_TYPE ="track.refer_page_type";
    public static final String REFER_PAGE_VALUE ="track.refer_page_value";
    public static final String BULTER_ERROR_CODE_KEY = "bulter_error_code";
    /**
     * These are generic key names, so reusing "info" or "effectTime" for other values in the same
     * Intent or Bundle would overwrite them.
     */
    public static final String ARG_LIST_ADAPTER_OBJECT = "info";
    public static final String ARG_LIST_ADAPTER_TIME = "effectTime";

    public static final String IS_RECOMMEND_PRODUCT_VIEW_STRING = "is_recommend_product_view";
}
