/*
 * Collects the HTTP endpoint addresses the app calls as string constants, grouped by feature:
 * login, home, notices, orders, returns, promotions, live data, feedback and chat. Most are built
 * by joining a base prefix and a path, so editing one prefix moves its whole group, while the rest
 * are written out in full and follow no prefix. The class has no methods and no mutable state.
 * Every value is a compile-time constant, which Java inlines into the classes that read it, so
 * those classes must be recompiled after any change here.
 */
package com.solnodor.sellersbussiness.butler.common.sys;

public class AppUrl {

    /**
     * Base for the app-service endpoints. It has no trailing slash, so every path joined to it
     * starts with one; for example, VALIDATE_TICKET is this prefix plus /common/validateTicket.
     */
    public static final String APP_SERVICE_PREFIX = "https://seller.mall.example/app";
    /**
     * 获取授权Ticket接口
     */
    public static final String VALIDATE_TICKET = APP_SERVICE_PREFIX
            + "/common/validateTicket";
    /**
     * 登陸接口
     */
    public static final String LOGIN_PREFIX = "https://member.mall.example";
    /**
     * Account login and session endpoints use LOGIN_PREFIX, a host separate from the app service.
     * This constant and the next differ only in loginV3.do versus autoLoginV3.do.
     */
    public static final String LOGIN_URL = LOGIN_PREFIX + "/mobile/loginV3.do";
    public static final String LOGIN_URL_NEW = LOGIN_PREFIX + "/mobile/autoLoginV3.do";
    public static final String LOGOUT_URL = LOGIN_PREFIX
            + "/mobile/logoutV2.do";
    /**
     * Password change and the mobile verification-code check also sit on the login host under
     * /mobile.
     */
    public static final String MODIFY_USER_PW = LOGIN_PREFIX
            + "/mobile/changePasswordV2.do";
    public static final String LOGIN_VALID_VERI_CODE_URL = LOGIN_PREFIX
            + "/mobile/checkMobileValidate.do";
    public static final String CONFIRM_LOGIN = LOGIN_PREFIX
            + "/scan/confirmLogin.do"; // 扫描登录确认页

    /**
     * Shares the /scan segment with CONFIRM_LOGIN on the login host.
     */
    public static final String SCAN_CODE_IMG = LOGIN_PREFIX
            + "/scan/scanImg.do";

    /**
     * Although it sits among the login constants, this login-record endpoint is built on
     * APP_SERVICE_PREFIX, not LOGIN_PREFIX.
     */
    public static final String LOGIN_LOG = APP_SERVICE_PREFIX
            + "/home/getLogin";
    /**
     * Both upload addresses are full literals that follow no prefix. UPLOAD_URL_PREFIX gets no
     * path joined to it within this class, while UPLOAD_IMG_URL is a complete action address.
     */
    public static final String UPLOAD_URL_PREFIX = "http://upload.mall.example/upload";

    public static final String UPLOAD_IMG_URL = "http://merchant.mall.example/picspace/newPicRoom/uploadPicByMobile.action";

    /**
     * The merchant rating lookup sits under /crystal, while the end-user and merchant profile
     * lookups that follow sit under /home, and all three end in .do.
     */
    public static final String DSR_INFO_URL = APP_SERVICE_PREFIX
            + "/crystal/getMerchantDsr.do";

    public static final String USER_INFO_URL = APP_SERVICE_PREFIX
            + "/home/getEndUserInfo.do";

    public static final String MERCHANT_INFO_URL = APP_SERVICE_PREFIX
            + "/home/getMerchantInfo.do";
    /**
     * 用户菜单查询权限（一级、二级访问权限接口）
     */
    public static final String MENU_PERMISSION_URL = APP_SERVICE_PREFIX
            + "/home/validateMenuByUserId";
    /**
     * Like the menu-permission path before it, this home initialisation path has no .do suffix,
     * whereas the user, merchant and store lookups under /home end in .do.
     */
    public static final String INIT_HOME_INFO = APP_SERVICE_PREFIX
            + "/home/initHomeInfo";

    /** 版本更新 **/
    public static final String VER_UPDATE_URL = "https://seller.mall.example/app/apk/version.xml";
    /**
     * Like the version file above it, this is a full literal that repeats the app-service host and
     * path instead of joining APP_SERVICE_PREFIX, so changing that prefix leaves both unchanged.
     */
    public static final String OPEN_SCREEN_ADVERTISEMENT = "https://seller.mall.example/app/ad/sellerAppAD.json";
    public static final String STORE_INFO_URL = APP_SERVICE_PREFIX
            + "/home/getStoreInfo.do";
    /**
     * Shares the /common segment with VALIDATE_TICKET.
     */
    public static final String COMMON_INFO_URL = APP_SERVICE_PREFIX
            + "/common/getInfo";

    /**
     * Base for the notice endpoints below. Each joins a path ending in .action, on a host separate
     * from the app service.
     */
    public static final String NOTIFICATION_URL_PREFIX = "http://merchant.mall.example/inshop_portal";
    // 未读消息查询
    public static final String NOTICE_SHOW_NOTICE_NUM_URL = NOTIFICATION_URL_PREFIX
            + "/notice/showNoticeNum.action";
    // 公告列表
    public static final String NOTICE_LIST_URL = NOTIFICATION_URL_PREFIX
            + "/notice/noticeListWithJsonResult.action";
    // 公告详情
    public static final String NOTICE_DETAIL_LIST_URL = NOTIFICATION_URL_PREFIX
            + "/notice/showNoticeWithJsonResult.action";
    // 将未读变为已读
    public static final String NOTICIE_CHANGE_TO_READ = NOTIFICATION_URL_PREFIX
            + "/notice/chengeNoticeStatusToReadWithJsonResult.action";
    // 删除公告
    public static final String NOTICE_DELETE = NOTIFICATION_URL_PREFIX
            + "/notice/deleteNoticeWithJsonResult.action";

    /**
     * A service path on /home, unlike VER_UPDATE_URL, which names a static XML file.
     */
    public static final String VERSION_MANAGER = APP_SERVICE_PREFIX
            + "/home/versionInfo";

    /**
     * This page and the two ad-market pages below are full literals on their own hosts and follow
     * no prefix.
     */
    public static final String REFUND_INSURE_H5_URL = "http://apps.mall.example/yfx/m/index.do";

    /**
     * Tools-centre data on the app-service /home path.
     */
    public static final String TOOLS_CENTER = APP_SERVICE_PREFIX
            + "/home/toolsCenterInfo";

    public static final String AD_MARKET = "http://ad.mall.example/h5/index.action";

    public static final String AD_MARKET_NOTICE = "http://ad.mall.example/h5/message.action";

    // 店内下单
    public static final String PRODUCT_LIST_URL = APP_SERVICE_PREFIX
            + "/product/findProductList"; // 查询商品列表
    /**
     * Each constant with an _O2O suffix pairs with the same name without it, and the two paths
     * differ only by a trailing V2; for example, /order/findOrderCount and
     * /order/findOrderCountV2. The same pattern repeats for order lists, details, shipping, cancel
     * lists and freight.
     */
    public static final String ORDER_COUNT_INFO_URL = APP_SERVICE_PREFIX
            + "/order/findOrderCount"; // 查询数量
    public static final String ORDER_COUNT_INFO_URL_O2O = APP_SERVICE_PREFIX
            + "/order/findOrderCountV2"; // 准时达查询数量
    /**
     * Counts for the product main page, under /product rather than /order.
     */
    public static final String PRODUCT_LIST_COUNT_URL = APP_SERVICE_PREFIX
            + "/product/findCountOfProductMainPage";
    public static final String ORDER_DELIVERY_INFO = APP_SERVICE_PREFIX
            + "/order/findOrderTrack"; // 查询物流信息
    public static final String ORDER_LIST_URL = APP_SERVICE_PREFIX
            + "/order/findOrderList"; // 查询订单list-老的接口
    public static final String ORDER_LIST_URL_O2O = APP_SERVICE_PREFIX
            + "/order/findOrderListV2"; // 查询订单list-准时达接口
    public static final String SHOW_ORDER_DETAIL = APP_SERVICE_PREFIX
            + "/order/showSoDetail"; // 获取订单详情-老的接口
    public static final String SHOW_ORDER_DETAIL_O2O = APP_SERVICE_PREFIX
            + "/order/showSoDetailV2"; // 获取订单详情-准时达接口
    public static final String CANCEL_ORDER = APP_SERVICE_PREFIX
            + "/order/cancelOrder"; // 取消被返订单
    public static final String SHOW_ORDER_DSR = APP_SERVICE_PREFIX
            + "/order/showOrderDsr.do"; // 订单评价信息
    public static final String SHOW_PRODUCT_COMMENTS = APP_SERVICE_PREFIX
            + "/order/showProductComments"; // 订单商品评价及商家回复
    public static final String PRODUCT_UP_DOWN_SHELF_URL = APP_SERVICE_PREFIX
            + "/product/updownShelfProduct"; // 商品上下架
    public static final String UPDATE_ORDER_REMARK = APP_SERVICE_PREFIX
            + "/order/updateRemark"; // 商家转单备注
    /**
     * Sub-product detail sits under /product, and the delivery-company list on the next constant
     * sits under /order; neither has a trailing note.
     */
    public static final String FIND_SUB_PRODUCT_LIST_URL = APP_SERVICE_PREFIX
            + "/product/findSubProductDetail";
    public static final String DELIVERY_CMP_LIST_URL = APP_SERVICE_PREFIX
            + "/order/findDelivery";
    public static final String PREPARE_PRODUCT = APP_SERVICE_PREFIX
            + "/order/prepareProducts"; // 备货查询接口
    public static final String STOCK_NUM_UPDATE_URL = APP_SERVICE_PREFIX
            + "/product/updateProductStock"; // 修改团购库存
    public static final String SALE_PRICE_UPDATE_URL = APP_SERVICE_PREFIX
            + "/product/updateProductSalePrice"; // 修改团购售价
    public static final String MAIN_TITLE_UPDATE_URL = APP_SERVICE_PREFIX
            + "/product/updateMainTitle"; // 修改商品主标题
    public static final String SUB_TITLE_UPDATE_URL = APP_SERVICE_PREFIX
            + "/product/updateSubtitle"; // 修改团购子标题
    public static final String SET_MAIN_PRODUCT_URL = APP_SERVICE_PREFIX
            + "/product/updateMainProduct"; // 修改主商品
    public static final String INSHOP_FESTIVAL = APP_SERVICE_PREFIX
            + "/order/findFestival"; // 店内下单-节日祝福
    /**
     * The trailing note on this line describes the whole constant, whose path
     * /order/findOrderListWithEndUserId is on the next line.
     */
    public static final String CHAT_USER_ORDER_LIST = APP_SERVICE_PREFIX // 用户所有订单
            + "/order/findOrderListWithEndUserId";

    /**
     * Plain shipping update. The V2 member of the pair follows.
     */
    public static final String UPDATE_SHIPPING = APP_SERVICE_PREFIX
            + "/order/shipping";
    public static final String UPDATE_SHIPPING_O2O = APP_SERVICE_PREFIX
            + "/order/shippingV2";
    // app/grf/rejectGrf -审核不一致
    public static final String GRF_CHANGE_AUDIT_NO = APP_SERVICE_PREFIX
            + "/grf/rejectGrf";
    // app/grf/approveAduit -审核一致
    public static final String GRF_CHANGE_AUDIT_PASS = APP_SERVICE_PREFIX
            + "/grf/approveAduit";
    // app/grf/confirmRtnMoney -确认退款
    public static final String GRF_CONFIRM_REFUND = APP_SERVICE_PREFIX
            + "/grf/confirmRtnMoney";
    // app/grf/doFinishChange -确认换货
    public static final String GRF_CHANGE_COMPLETED = APP_SERVICE_PREFIX
            + "/grf/doFinishChange";
    // app/grf/grfShip -发货
    public static final String GRF_CONFIRM_CHANGE = APP_SERVICE_PREFIX
            + "/grf/grfShip";
    // app/grf/findGrfList -退货列表
    public static final String GRF_LIST = APP_SERVICE_PREFIX + "/grf/findGrfList";
    public static final String GRF_H5_URL = "https://seller.mall.example/grf/grfDetail.html?grfId=@grfId@&deal=grf&orderBy=0&searchType=1&&scrollTop=0&limit=10&backToNative=1";

    /**
     * Cancel-request order list as a plain and V2 pair.
     */
    public static final String ORDER_LIST_APPLY_CANCEL_URL = APP_SERVICE_PREFIX
            + "/order/findToCancelList";
    public static final String ORDER_LIST_APPLY_CANCEL_URL_O2O = APP_SERVICE_PREFIX
            + "/order/findToCancelListV2";

    // app/grf/findCityList
    public static final String GRF_CITY_LIST = APP_SERVICE_PREFIX
            + "/grf/findCityList";
    // app/grf/findCountyList
    public static final String GRF_COUNTY_LIST = APP_SERVICE_PREFIX
            + "/grf/findCountyList";
    // app/grf/findProvinceList
    public static final String GRF_PROVINCE_LIST = APP_SERVICE_PREFIX
            + "/grf/findProvinceList";
    // app/grf/showGrfDetail
    public static final String SHOW_GRF_DETAIL = APP_SERVICE_PREFIX
            + "/grf/showGrfDetail";
    // app/grf/updateGrfRemark
    public static final String GRF_UPDATE_GRF_REMARK = APP_SERVICE_PREFIX
            + "/grf/updateGrfRemark";
    // app/grf/updateGrfFee
    public static final String GRF_UPDATE_FEE_NUM = APP_SERVICE_PREFIX
            + "/grf/updateGrfFee";

    /**
     * Freight update pair, matching the order-list and shipping pairs.
     */
    public static final String UPDATE_ORDER_FREIGHT = APP_SERVICE_PREFIX
            + "/order/updateDeliveryFee";
    public static final String UPDATE_ORDER_FREIGHT_O2O = APP_SERVICE_PREFIX
            + "/order/updateDeliveryFeeV2"; // 准时达

    // 促销
    public static final String DISCOUNT_PREFIX = APP_SERVICE_PREFIX
            + "/promotion";
    /**
     * DISCOUNT_PREFIX, MLJ_PREFIX and GIFT_PREFIX all equal APP_SERVICE_PREFIX plus /promotion, so
     * the three promotion groups share one base. For example, DISCOUNT_LIST_URL is
     * APP_SERVICE_PREFIX + /promotion + /findPromList. Editing one of these prefixes moves only
     * its own group.
     */
    public static final String DISCOUNT_LIST_URL = DISCOUNT_PREFIX
            + "/findPromList"; // 查询折扣list
    public static final String DISCOUNT_LIST__COUNT_URL = DISCOUNT_PREFIX
            + "/countPromNumber"; // 查询折扣list count
    public static final String DISCOUNT_DETAIL_URL = DISCOUNT_PREFIX
            + "/findPromDetail"; // 查询折扣详情
    public static final String DISCOUNT_CANCEL_URL = DISCOUNT_PREFIX
            + "/cancelPromRule"; // 取消折扣

    // 促销-满立减
    public static final String MLJ_PREFIX = APP_SERVICE_PREFIX + "/promotion";
    /**
     * Mirrors the discount group with list, count, detail and cancel paths, naming each with Mlj
     * where the discount group uses Prom.
     */
    public static final String MLJ_LIST_URL = MLJ_PREFIX + "/findMljList"; // 查询满立减list
    public static final String MLJ_LIST_COUNT_URL = MLJ_PREFIX
            + "/countMljNumber"; // 查询满立减list count
    public static final String MLJ_DETAIL_URL = MLJ_PREFIX + "/findMljDetail"; // 查询满立减详情
    public static final String MLJ_CANCEL_URL = MLJ_PREFIX + "/cancelMljRule"; // 取消满立减

    // 促销-赠品
    public static final String GIFT_PREFIX = APP_SERVICE_PREFIX + "/promotion";
    /**
     * The gift group follows the same four-path layout, using Gift in each path.
     */
    public static final String GIFT_LIST_URL = GIFT_PREFIX + "/findGiftList"; // 查询赠品list
    public static final String GIFT_LIST_COUNT_URL = GIFT_PREFIX
            + "/countGiftNumber"; // 查询赠品list count
    public static final String GIFT_DETAIL_URL = GIFT_PREFIX + "/findGiftDetail"; // 查询赠品详情
    public static final String GIFT_CANCEL_URL = GIFT_PREFIX + "/cancelGiftRule"; // 取消赠品

    // 退货-Aftersale
    public static final String GRF_PREFIX = APP_SERVICE_PREFIX + "/grf";

    // 直播
    public static final String CRYSTAL_LIVE_DATA_URL = APP_SERVICE_PREFIX
            + "/crystal/getMerchantLiveData";
    /**
     * Sum and detail data endpoints under /crystal, the same segment as CRYSTAL_LIVE_DATA_URL.
     */
    public static final String YES_DATA_URL = APP_SERVICE_PREFIX + "/crystal/getMerchantDataPresentationSum";
    public static final String YES_DATA_DETAIL_URL = APP_SERVICE_PREFIX + "/crystal/getMerchantDataPresentationDetail";
    /**
     * The live-data and FAQ pages are full literals on their own hosts and derive from no prefix.
     */
    public static final String CRYSTAL_H5_URL = "http://crystal.mall.example/mobileLiveData/initMobileLiveDataPage.action";
    public static final String FAQ_H5_URL = "http://merchant.mall.example/inshop_portal/app/commonQA.html";

    // 意见反馈
    public static final String FEEDBACK_URL = "http://merchant.mall.example/inshop_portal/portal/fromAdvice.action";
    /**
     * Feedback history and evaluation share the /inshop_portal/portal path of FEEDBACK_URL. They
     * repeat the host in full instead of reusing NOTIFICATION_URL_PREFIX, which starts with the
     * same host and /inshop_portal.
     */
    public static final String FEEDBACK_HIS_URL = "http://merchant.mall.example/inshop_portal/portal/getFeedbackHistoryList.action";

    public static final String FEEDBACK_EVALUATE_URL = "http://merchant.mall.example/inshop_portal/portal/appFeedbackEvaluate.action";
    /**
     * Comment management uses the merchant host under /commentH5, outside /inshop_portal.
     */
    public static final String COMMENT_MANAGER = "http://merchant.mall.example/commentH5/viewComment.do";

    // 找货
    public static final String PRODUCT_PREFIX = "https://seller.mall.example/app/product";
    /**
     * PRODUCT_PREFIX spells out the same text as APP_SERVICE_PREFIX followed by /product, but as
     * its own literal. Changing APP_SERVICE_PREFIX therefore changes neither it nor the
     * batch-price and chat product-info URLs built on it.
     */
    public static final String BATCH_SET_PRODUCT_PRICE_URL = PRODUCT_PREFIX
            + "/batchSetProductPrice";

    // 聊天和联系人
    public static final String CHAT_PICSTATIC = "http://image.mallimg.example";
    /**
     * chat请求地址
     **/
    public static final String CHAT_DOMAIN = "http://webim.mall.example";
    // 客服状态
    public static final String CHAT_CSR_LIST = CHAT_DOMAIN
            + "/csr/inshop/searchCsrStatus.action";
    // 心跳
    public static final String CHAT_HEARTBEAT = CHAT_DOMAIN
            + "/csr/inshop/heartBeat.action";
    // 登陆
    public static final String CHAT_LONGIN = CHAT_DOMAIN
            + "/client/csr/loginV4.action";
    /**
     * Unlike its chat neighbours, this receive path has no .action suffix. Every chat and contact
     * constant from here to the end of the class is built on CHAT_DOMAIN except
     * CHAT_PRODUCT_INFO_URL, which uses PRODUCT_PREFIX; CHAT_PICSTATIC is an image host that
     * nothing in this class joins a path to.
     */
    public static final String CHAT_RECEIVE = CHAT_DOMAIN
            + "/csr/inshop/recMsg";
    // 登出
    public static final String CHAT_LOGOUT = CHAT_DOMAIN
            + "/csr/inshop/logout.action";
    // 检测是否开通IM
    public static final String CHAT_CHECK_OPEN_IM = CHAT_DOMAIN
            + "/csr/checkIMAccess.action";

    /** 聊天消息 **/
    // 获取客户的消息session
    public static final String CHAT_GETSESSION = CHAT_DOMAIN
            + "/csr/inshop/getSession.action";
    // 上传文件
    public static final String CHAT_UPLOAD = CHAT_DOMAIN
            + "/csr/inshop/uploadFile.action";
    // 发送消息
    public static final String CHAT_SENDMSG = CHAT_DOMAIN
            + "/csr/inshop/sendMsg.action";
    // 返链
    public static final String CHAT_CSR_REDIRECT = CHAT_DOMAIN
            + "/csr/inshop/redirectCSR.action";
    // 获取未接收的返链消息
    public static final String CHAT_CSR_REDIRECT_QUERY_MSG = CHAT_DOMAIN
            + "/csr/inshop/queryRedirectMsg.action";
    // 消息已读消息推送
    public static final String CHAT_MESSAGE_READED_NOTICE = CHAT_DOMAIN
            + "/csr/inshop/readedNotice.action";
    // 获取离线消息
    public static final String CHAT_OFFLINEMESSAGE = CHAT_DOMAIN
            + "/csr/inshop/offlineMsg.action";
    // 创建会话
    public static final String CHAT_CREATSESSION = CHAT_DOMAIN
            + "/csr/inshop/createSession.action";
    // 查看商品信息
    public static final String CHAT_PRODUCT_INFO_URL = PRODUCT_PREFIX
            + "/getProductInfo";

    /** 联系人列表 **/
    // 获取联系人分组
    public static final String CHAT_CONTRACTS_GROUPS = CHAT_DOMAIN
            + "/csr/inshop/customerGroup/groups.action";
    // 获取联系人列表
    public static final String CHAT_CONTRACTS_MEMBERS = CHAT_DOMAIN
            + "/csr/inshop/customerGroup/members.action";
    // 获取历史联系人数据
    public static final String CHAT_HISCONTRACTS = CHAT_DOMAIN
            + "/csr/inshop/history.action";
    // 黑名单
    public static final String CHAT_CONTRACTS_BLACKLIST = CHAT_DOMAIN
            + "/csr/inshop/blacklist/getlist.action";
    // 添加联系人分组
    public static final String CHAT_ADD_GROUP = CHAT_DOMAIN
            + "/csr/inshop/customerGroup/addGroup.action";
    // 删除联系人分组
    public static final String CHAT_DELETE_GROUP = CHAT_DOMAIN
            + "/csr/inshop/customerGroup/delGroup.action";
    // 修改联系人分组
    public static final String CHAT_UPDATE_GROUP = CHAT_DOMAIN
            + "/csr/inshop/customerGroup/updateGroup.action";
    // 添加联系人
    public static final String CHAT_ADD_CONTRACT = CHAT_DOMAIN
            + "/csr/inshop/customerGroup/addMember.action";
    // 删除联系人
    public static final String CHAT_DELETE_CUSTOMER = CHAT_DOMAIN
            + "/csr/inshop/customerGroup/delMember.action";
    // 修改联系人备注信息
    public static final String CHAT_MODIFY_USERNAME = CHAT_DOMAIN
            + "/csr/inshop/customerGroup/updateMember.action";
    // 移动联系人分组
    public static final String CHAT_MOVE_CUSTOMER = CHAT_DOMAIN
            + "/csr/inshop/customerGroup/moveMember.action";
    // 添加联系人到黑名单
    public static final String CHAT_ADD_BLACKLIST = CHAT_DOMAIN
            + "/csr/inshop/blacklist/add.action";
    // 删除黑名单联系人
    public static final String CHAT_REMOVE_BLACKLI = CHAT_DOMAIN
            + "/csr/inshop/blacklist/remove.action";
    // 获取聊天记录
    public static final String CHAT_HIS_MSG = CHAT_DOMAIN
            + "/csr/inshop/hisMsg.action";

    // 快捷回复保存
    public static final String CHAT_QUICK_REPLY_SAVE_URL = CHAT_DOMAIN
            + "/csr/inshop/saveQuickReply.action";
    // 快捷回复删除
    public static final String CHAT_QUICK_REPLY_DELETE_URL = CHAT_DOMAIN
            + "/csr/inshop/delQuickReply.action";
    // 快捷回复更新
    public static final String CHAT_QUICK_REPLY_UPDATE_URL = CHAT_DOMAIN
            + "/csr/inshop/updateQuickReply.action";
}
