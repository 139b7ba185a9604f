/*
 * Names each script call that the web bridge can expose and maps it to a native handler. Each
 * constant overrides the abstract create, which builds a new handler bound to the given Context on
 * every call. Activities hand constants, not handler objects, to the bridge's registerHandler.
 * Declaration order sets values() and ordinal(), so inserting a constant shifts the ordinals of
 * every later one.
 */
package com.solnodor.sellersbussiness.butler.h5.common;

import android.content.Context;

import com.solnodor.sellersbussiness.butler.h5.common.handler.AppCopyStringHandler;
import com.solnodor.sellersbussiness.butler.h5.common.handler.AppGetCurrentTicketHandler;
import com.solnodor.sellersbussiness.butler.h5.common.handler.AppHideHubHandler;
import com.solnodor.sellersbussiness.butler.h5.common.handler.AppShowHubHandler;
import com.solnodor.sellersbussiness.butler.h5.common.handler.CallPhoneNumHandler;
import com.solnodor.sellersbussiness.butler.h5.common.handler.ContactCustomerHandler;
import com.solnodor.sellersbussiness.butler.h5.common.handler.GetDeviceInfoHandler;
import com.solnodor.sellersbussiness.butler.h5.common.handler.GetMerchantLogoPathHandler;
import com.solnodor.sellersbussiness.butler.h5.common.handler.GetMerchantLogoUrlHandler;
import com.solnodor.sellersbussiness.butler.h5.common.handler.HideTabBarHandler;
import com.solnodor.sellersbussiness.butler.h5.common.handler.NeedFeedBackHandler;
import com.solnodor.sellersbussiness.butler.h5.common.handler.PopThisViewHandler;
import com.solnodor.sellersbussiness.butler.h5.common.handler.ShowAlertHandler;
import com.solnodor.sellersbussiness.butler.h5.common.handler.ShowOrderInfoWithSoIdHandler;
import com.solnodor.sellersbussiness.butler.h5.common.handler.ShowTabBarHandler;
import com.solnodor.sellersbussiness.butler.h5.common.handler.ShowTipHandler;
import com.solnodor.sellersbussiness.butler.h5.common.handler.UpdateTicketWithHubHandler;
import com.solnodor.sellersbussiness.butler.h5.grf.GetUserNameHandler;
import com.solnodor.sellersbussiness.butler.h5.grf.TransferToSafeParamsHandler;

public enum HandlerType {

    // 获取用户姓名
    getUserName {
        // Two constants, this one and transferToSafeParams, take their handler class from the grf
        // package; all the others use the common handler package.
        @Override
        public WebViewJavascriptBridge.WVJBHandler create(Context ctx) {
            return new GetUserNameHandler(ctx);
        }
    },
    // 转换为安全参数...
    transferToSafeParams {
        @Override
        public WebViewJavascriptBridge.WVJBHandler create(Context ctx) {
            return new TransferToSafeParamsHandler(ctx);
        }
    },
    // 关闭当前的webView...
    popThisView {
        // BaseH5Activity registers this constant for every page, ahead of any subclass list, so
        // each page can ask for its view to be closed.
        @Override
        public WebViewJavascriptBridge.WVJBHandler create(Context ctx) {
            return new PopThisViewHandler(ctx);
        }
    },
    // 需要反馈...
    needFeedBack {
        @Override
        public WebViewJavascriptBridge.WVJBHandler create(Context ctx) {
            return new NeedFeedBackHandler(ctx);
        }
    },
    // 通知显示tabMenu
    showTabBar {
        @Override
        public WebViewJavascriptBridge.WVJBHandler create(Context ctx) {
            return new ShowTabBarHandler(ctx);
        }
    },
    // 通知隐藏tabMenu...
    hideTabBar {
        @Override
        public WebViewJavascriptBridge.WVJBHandler create(Context ctx) {
            return new HideTabBarHandler(ctx);
        }
    },

    // 通知native显示loading图标
    appShowHud {
        // The constant names end in Hud while the handler classes end in Hub; both spellings are
        // used exactly as written.
        @Override
        public WebViewJavascriptBridge.WVJBHandler create(Context ctx) {
            return new AppShowHubHandler(ctx);
        }
    },
    // 通知native隐藏loading图标
    appHideHud {
        @Override
        public WebViewJavascriptBridge.WVJBHandler create(Context ctx) {
            return new AppHideHubHandler(ctx);
        }
    },

    // 获取当前的令牌
    appGetCurrentTicket {
        // The result of this call reads the ticket that BaseH5Activity also writes into the sut
        // cookie before the page loads.
        @Override
        public WebViewJavascriptBridge.WVJBHandler create(Context ctx) {
            return new AppGetCurrentTicketHandler(ctx);
        }
    },

    // 获取设备信息
    getDeviceInfo {
        @Override
        public WebViewJavascriptBridge.WVJBHandler create(Context ctx) {
            return new GetDeviceInfoHandler(ctx);
        }
    },

    // 获取商家logo地址...
    getMerchantLogoPath {
        @Override
        public WebViewJavascriptBridge.WVJBHandler create(Context ctx) {
            return new GetMerchantLogoPathHandler(ctx);
        }
    },
    // 获取商家logo的url...
    getMerchantLogoUrl {
        // This constant is listed by H5AdMarket and H5CommonToolActivity, so only those two
        // screens expose it.
        @Override
        public WebViewJavascriptBridge.WVJBHandler create(Context ctx) {
            return new GetMerchantLogoUrlHandler(ctx);
        }
    },

    // 复制一段字符串到粘贴板...
    appCopyString {
        @Override
        public WebViewJavascriptBridge.WVJBHandler create(Context ctx) {
            return new AppCopyStringHandler(ctx);
        }
    },

    // 更新ticket
    updateTicketWithHud {
        @Override
        public WebViewJavascriptBridge.WVJBHandler create(Context ctx) {
            return new UpdateTicketWithHubHandler(ctx);
        }
    },

    // 显示一个alert窗口
    showAlert {
        @Override
        public WebViewJavascriptBridge.WVJBHandler create(Context ctx) {
            return new ShowAlertHandler(ctx);
        }
    },

    // 显示一个tip窗口
    showTip {
        @Override
        public WebViewJavascriptBridge.WVJBHandler create(Context ctx) {
            return new ShowTipHandler(ctx);
        }
    },

    // 联系顾客
    contactCustomer {

        // This constant is listed by H5Comment and H5CommonToolActivity, together with
        // callPhoneNum and showOrderInfoWithSoId.
        @Override
        public WebViewJavascriptBridge.WVJBHandler create(Context ctx) {
            return new ContactCustomerHandler(ctx);
        }

    },

    // 拨打电话
    callPhoneNum {

        // H5Comment and H5CommonToolActivity add this constant first in their lists, but
        // popThisView is still registered before it.
        @Override
        public WebViewJavascriptBridge.WVJBHandler create(Context ctx) {
            return new CallPhoneNumHandler(ctx);
        }

    },

    // 显示订单信息
    showOrderInfoWithSoId {

        // This is the last constant, so the semicolon after it ends the constant list before the
        // abstract create declaration.
        @Override
        public WebViewJavascriptBridge.WVJBHandler create(Context ctx) {
            return new ShowOrderInfoWithSoIdHandler(ctx);
        }

    };

    /**
     * 创建handler的方法...
     */
    public abstract WebViewJavascriptBridge.WVJBHandler create(Context ctx);

}
