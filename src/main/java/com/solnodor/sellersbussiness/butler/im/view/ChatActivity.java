/*
 * Runs the chat screen an agent uses to talk with one customer, who arrives as the serialized
 * "cusinfo" extra. Messages come from the local DbUtils tables (ChatMsgEntity), from offline and
 * history fetches through ChatManager, from live pushes delivered to getMessage, and from the
 * agent's own input. Every path appends ChatMsgEntity objects to the shared chatMsgEntityList and
 * then posts to the main-thread handler, which hands that list to ChatLVAdapter; what 0 ends a
 * pull-to-load, what 1 redraws. EventBus events open an order or product card for the customer and
 * deliver quick phrases. onCreate builds the views and registers for sticky events; onResume
 * clears unread state and pulls server history, which in turn reloads the list through refreshDate
 * and initData.
 */
package com.solnodor.sellersbussiness.butler.im.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnTouch;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.base.BaseActivity;
import com.solnodor.sellersbussiness.butler.common.http.BaseTask;
import com.solnodor.sellersbussiness.butler.common.http.BulterHttpUtils;
import com.solnodor.sellersbussiness.butler.common.http.BulterResponseCode;
import com.solnodor.sellersbussiness.butler.common.message.OrderMessageHandle;
import com.solnodor.sellersbussiness.butler.common.service.FlightMsgTipService;
import com.solnodor.sellersbussiness.butler.common.sys.Constants;
import com.solnodor.sellersbussiness.butler.common.sys.HomeWatcher;
import com.solnodor.sellersbussiness.butler.common.sys.MyApplication;
import com.solnodor.sellersbussiness.butler.common.util.ContactBuyerUtil;
import com.solnodor.sellersbussiness.butler.im.adapter.AdditionlVPAdapter;
import com.solnodor.sellersbussiness.butler.im.adapter.AddtionalGVAdapter;
import com.solnodor.sellersbussiness.butler.im.adapter.ChatLVAdapter;
import com.solnodor.sellersbussiness.butler.im.adapter.FaceGVAdapter;
import com.solnodor.sellersbussiness.butler.im.adapter.FaceVPAdapter;
import com.solnodor.sellersbussiness.butler.im.adapter.QuickReponseAdapter;
import com.solnodor.sellersbussiness.butler.im.bean.entity.ChatMessageBean;
import com.solnodor.sellersbussiness.butler.im.bean.entity.ChatMsgEntity;
import com.solnodor.sellersbussiness.butler.im.bean.entity.CsrListBean;
import com.solnodor.sellersbussiness.butler.im.bean.entity.RecentContractsEntity;
import com.solnodor.sellersbussiness.butler.im.bean.entity.TalkRecordsEntity;
import com.solnodor.sellersbussiness.butler.im.bean.vo.ChatMessageResult;
import com.solnodor.sellersbussiness.butler.im.bean.vo.CsrVo;
import com.solnodor.sellersbussiness.butler.im.bean.vo.MessageType;
import com.solnodor.sellersbussiness.butler.im.bean.vo.OrderOrProductBuryMessage;
import com.solnodor.sellersbussiness.butler.im.bean.vo.ReadedMessage;
import com.solnodor.sellersbussiness.butler.im.bean.vo.SendType;
import com.solnodor.sellersbussiness.butler.im.biz.ChatManager;
import com.solnodor.sellersbussiness.butler.im.biz.ChatRunnable;
import com.solnodor.sellersbussiness.butler.im.biz.MessageBox;
import com.solnodor.sellersbussiness.butler.im.parser.CsrListParse;
import com.solnodor.sellersbussiness.butler.login.biz.LoginManager;
import com.solnodor.sellersbussiness.butler.order.bean.vo.SoItemRpcVoForApp;
import com.solnodor.sellersbussiness.butler.order.bean.vo.SoRpcVoForApp;
import com.solnodor.sellersbussiness.butler.order.parser.SoDetailParse;
import com.solnodor.sellersbussiness.butler.productPreserve.bean.vo.ProductForIm;
import com.solnodor.sellersbussiness.butler.productPreserve.parser.ProductParse;
import com.solnodor.sellersbussiness.butler.setting.view.QuickReplyActivity;
import com.solnodor.sellersbussiness.platform.bean.model.TranObject;
import com.solnodor.sellersbussiness.platform.loader.ImageLoaderUtils;
import com.solnodor.sellersbussiness.platform.photos.BitmapHelp;
import com.solnodor.sellersbussiness.platform.util.AppUtils;
import com.solnodor.sellersbussiness.platform.util.DateUtils;
import com.solnodor.sellersbussiness.platform.util.DialogUtils;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;
import com.solnodor.sellersbussiness.platform.util.commons.StringUtils;
import com.solnodor.sellersbussiness.platform.util.commons.ToastUtils;
import com.solnodor.sellersbussiness.platform.views.DropdownListView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The layout is injected through the ContentView annotation, and each ViewInject field is bound by
 * ViewUtils.inject in onCreate. The activity implements the list's header-refresh listener, so
 * pulling down on the message list calls onRefresh to load an older page.
 */
@ContentView(R.layout.chat)
public class ChatActivity extends BaseActivity implements DropdownListView.OnRefreshListenerHeader {

    public static final String IMAGE_PATH = "yhdsellers";
    /**
     * Resolved once, when the class is loaded, from the image loader's storage directory. showData
     * builds each customer's picture folder under it.
     */
    public static final File FILE_LOCAL = ImageLoaderUtils.getInstance().getmStorageDirectory();
    /**
     * Static and reassigned by showData to FILE_LOCAL/<customerId>/big, so it always points at the
     * folder of the chat opened most recently. The camera output path and the crop step both read
     * it.
     */
    public static File CUSTOMER_PIC_SCREENSHOT;
    /**
     * Message list with a pull-down header; onRefresh is registered on it in initControl.
     */
    @ViewInject(R.id.chatrecords)
    private DropdownListView mListView;
    @ViewInject(R.id.chat_send)
    private TextView chat_send;
    @ViewInject(R.id.chat_cusname)
    private TextView chat_cusname;
    /**
     * Text box for outgoing text; faces are inserted into it as spanned "#[name]#" markers by
     * insert and getFace.
     */
    @ViewInject(R.id.chat_editmessage)
    private MyEditText input;
    @ViewInject(R.id.chat_face_container)
    private LinearLayout chat_face_container;
    @ViewInject(R.id.chat_additional_container)
    private LinearLayout chat_additional_container;
    @ViewInject(R.id.face_viewpager)
    private ViewPager mViewPager;
    @ViewInject(R.id.additional_viewpager)
    private ViewPager additionalViewpager;
    @ViewInject(R.id.faces)
    private ImageView faces;
    @ViewInject(R.id.addtional)
    private ImageView addtional;
    @ViewInject(R.id.quick_response)
    private ImageView quick_response;
    @ViewInject(R.id.face_dots_container)
    private LinearLayout mDotsLayout;
    @ViewInject(R.id.quickresponseBtn)
    private Button quickresponseBtn;
    @ViewInject(R.id.quickResponseList)
    private ListView quickResponseList;
    @ViewInject(R.id.seeing_product_or_order)
    private LinearLayout seeingProductOrOrder;
    @ViewInject(R.id.seeing_product_align)
    private LinearLayout seeingProductAlign;
    @ViewInject(R.id.seeing_order_align)
    private LinearLayout seeingOrderAlign;
    @ViewInject(R.id.quick_reponse_container)
    private LinearLayout quick_reponse_container;
    @ViewInject(R.id.seeing_order)
    private LinearLayout seeingOrder;
    @ViewInject(R.id.seeing_product)
    private LinearLayout seeingProduct;
    @ViewInject(R.id.pull_align)
    private ImageView pullAlign;
    @ViewInject(R.id.cut_off_line)
    private View cutOffLine;
    @ViewInject(value = R.id.msg_box_icon)
    private ImageView msgBoxIcon;
    @ViewInject(R.id.recent_contacts_framelayout)
    private FrameLayout msgBoxLayout;
    @ViewInject(R.id.msg_box_unread_num)
    private TextView unreadMsgCount;
    /**
     * gridview的行列数量
     */
    private int columns = 6;
    private int rows = 3;

    /**
     * 其他gridview的行列数量
     */
    private int addtidonalColumns = 4;
    private int addtidonalRows = 2;

    /**
     * One grid page per getPagerCount, built in initViewPager and shown by FaceVPAdapter.
     */
    private List<View> faceViews = new ArrayList<View>();
    private List<View> addtionalViews = new ArrayList<View>();
    /**
     * Adapter for the message list; it receives chatMsgEntityList through setList whenever the
     * handler gets what 1 or 2.
     */
    private ChatLVAdapter mLvAdapter;
    /**
     * File names under the assets face/gif folder, without the delete icon; filled by
     * initStaticFaces before any page is built.
     */
    private List<String> staticFacesList;
    private DbUtils db;
    private HomeWatcher mHomeWatcher;
    private MyApplication application;
    private ChatManager chatManager;
    /**
     * Fixed pool of five threads, used in getMessage to play the incoming-message sound off the
     * main thread.
     */
    private ExecutorService threadPool;
    private MessageBox msgBox;
    private boolean isFirstUpdate = false;
    /**
     * Preferences file "userinfo", which holds the agent's id, ticket, cid, logo, quick words and
     * foreground state.
     */
    private SharePreferenceUtil spu;
    /**
     * Preferences file "sessionmap", keyed "<agentId>_<customerId>", whose value is the stored
     * session id for that pair.
     */
    private SharePreferenceUtil spuSessionMap;
    /**
     * The customer of this chat. createSession's callback may replace it, and most queries filter
     * on its userId.
     */
    private RecentContractsEntity customerBean;
    /**
     * Time of the last message that was flagged to show a time header. getChatInfo compares each
     * new message against it, and onResume reseeds it.
     */
    private Date lastTime;
    private TextView productAlignName;
    //订单详情
    private TextView orderTime;
    private TextView orderCodeTextView;
    private TextView orderStatus;
    private TextView orderMessage;
    private ImageView orderImg;
    private ImageView orderCodeCopy;
    private TextView orderName;
    private TextView orderCount;
    private TextView orderMoney;
    private TextView orderFreight;
    private TextView orderAlignTime;
    private TextView orderAlignCode;
    private TextView orderAlignStatus;
    /**
     * Last text taken from the input box on a send touch.
     */
    private String reply = "";
    private LoginManager loginManager;
    /**
     * Request codes for the gallery pick, the camera capture and the crop result; onActivityResult
     * branches on them.
     */
    private static final int FLAG_CHOOSE_IMG = 5;
    private static final int FLAG_CHOOSE_PHONE = 6;
    private static final int FLAG_MODIFY_FINISH = 7;
    /**
     * Static file name for a captured or cropped picture. It is regenerated from the current
     * millisecond time on every tap in the additional grid and read again when the camera result
     * returns.
     */
    private static String localTempImageFileName = "";
    BaseTask createSessionTask;
    final private int TAKEPIC_CODE = 0x1;
    private Activity context;

    //商品详情
    private TextView productName;
    private TextView productPrice;
    private TextView productDiscount;
    private Drawable productDef;

    /**
     * Static shared image loader, configured in initChatRemindMessage and used for the product and
     * order thumbnails.
     */
    public static BitmapUtils bitmapUtils;

    private ImageView productImg;
    /**
     * Rows per page for the local paging queries and for the server history paging.
     */
    private final int PAGESIZE = 10;
    /**
     * Quick phrases parsed from preferences by initQuickReaponse; it is cleared and refilled on
     * each onResume.
     */
    public List<String> quickresponList = new ArrayList<String>();
    private QuickReponseAdapter quickReponseAdapter;
    private boolean isPauseForPic = false;
    /**
     * The one list the message adapter shows. It is a LinkedList because onRefresh and onRefresh1
     * prepend older messages with addFirst while new ones are appended at the end.
     */
    private LinkedList<ChatMsgEntity> chatMsgEntityList = new LinkedList<ChatMsgEntity>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        LogUtils.customTagPrefix = "ChatActivity";

        db = super.getDb();

        // Screen-on and user-present broadcasts reload the messages through refreshDate;
        // screen-off marks the app as in the background. onDestroy unregisters this receiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(screenShow, intentFilter);

        mHomeWatcher = new HomeWatcher(this);
        // The home-button listener only fires after mHomeWatcher.startWatch in onResume, so spu,
        // assigned a few lines below, is already set when it runs.
        mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {

            @Override
            public void onHomePressed() {
                Intent i = new Intent();
                // Broadcasts the app's own back-key action for other components, then records in
                // preferences that the app went to the background.
                i.setAction("com.solnodor.sellersbussiness.backKey");
                sendBroadcast(i);
                spu.setIsOnBack(true);
            }

            @Override
            public void onHomeLongPressed() {
            }
        });
        spu = new SharePreferenceUtil(this, "userinfo");
        spuSessionMap = new SharePreferenceUtil(this, "sessionmap");
        chatManager = ChatManager.getInstance(this);
        final Intent in = getIntent();
        customerBean = (RecentContractsEntity) in.getSerializableExtra("cusinfo");
        String statistics = in.getStringExtra("statistics");
        String positionId = in.getStringExtra("positionId");

        // The session map key is "<agentId>_<customerId>". With no stored session id, a session is
        // created through ChatManager; otherwise the stored id is copied into customerBean.sid and
        // no request is made.
        if (TextUtils.isEmpty(spuSessionMap.get(spu.getUserId() + "_" + customerBean.userId))) {
            chatManager.createSession(customerBean, statistics, positionId, new ChatManager.ChatManagerCallBack() {

                @SuppressWarnings("unchecked")
                @Override
                public void handle(Object... obj) {
                    // Receiving starts only once the session callback arrives. A non-null first
                    // argument is the customer entity returned for the session and replaces the
                    // one from the intent.
                    chatManager.startReceive();
                    if (obj != null && obj[0] != null) {
                        customerBean = (RecentContractsEntity) obj[0];
                    }
                }

                @Override
                public void handle(List obj) {
                }
            });
        } else {
            customerBean.sid = spuSessionMap.get(spu.getUserId() + "_" + customerBean.userId);
        }

        application = (MyApplication) getApplicationContext();
        initControl();

        showData();
        // Thread pool for sounds; see threadPool.
        threadPool = Executors.newFixedThreadPool(5);
        loginManager = LoginManager.getInstance(this);
        initChatRemindMessage();
        // The unread-count box needs the layout views, the preferences and the database, so it is
        // built after all three exist.
        msgBox = new MessageBox(this, msgBoxLayout, msgBoxIcon, unreadMsgCount, spu, db);
        //注册Sticky广播
        EventBus.getDefault().registerSticky(this);
    }

    /**
     * Sticky event with the order or product the customer is viewing. Events for any other
     * customer are ignored by comparing customer ids.
     */
    public void onEventMainThread(OrderOrProductBuryMessage orderOrProductBuryMessage) {
        if (orderOrProductBuryMessage.getCustomerId().equals(customerBean.getUserId())) {
            showOrderOrProduct(orderOrProductBuryMessage);
        }
    }

    /**
     * Posted when messages are marked read elsewhere; it only recomputes the unread badge.
     */
    public void onEventMainThread(ReadedMessage readedMessage) {
        msgBox.showUnreadMsgCount();
    }


    /**
     * The string "0" means "none" for both the order code and pmInfoId, and an order takes
     * precedence when both are set. The detail request in handleData is asynchronous, so the
     * visibility changes here happen first, and the outer container only becomes visible once a
     * response parses. The click listeners are rebound on every call so they capture the latest
     * event.
     */
    public void showOrderOrProduct(final OrderOrProductBuryMessage orderOrProductBuryMessage) {
        handleData(orderOrProductBuryMessage);
        // 显示订单还是显示商品详情
        if (orderOrProductBuryMessage.getCustomerId() != null) {
            if (!"0".equals(orderOrProductBuryMessage.getOrderCode())) {
                seeingProduct.setVisibility(View.GONE);
                seeingProductAlign.setVisibility(View.GONE);
                seeingOrder.setVisibility(View.VISIBLE);

            } else if (!"0".equals(orderOrProductBuryMessage.getPmInfoId())) {
                seeingOrder.setVisibility(View.GONE);
                seeingOrderAlign.setVisibility(View.GONE);
                seeingProduct.setVisibility(View.VISIBLE);
            } else {
                seeingOrder.setVisibility(View.GONE);
                seeingProduct.setVisibility(View.GONE);
                cutOffLine.setVisibility(View.GONE);
                pullAlign.setVisibility(View.GONE);
                seeingOrderAlign.setVisibility(View.GONE);
                seeingProductAlign.setVisibility(View.GONE);
            }
        }
        // 复制订单编号到剪切板
        orderCodeCopy.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(orderOrProductBuryMessage.getOrderCode());
                Toast.makeText(getApplicationContext(), "订单编号已经成功复制到剪切板", Toast.LENGTH_SHORT).show();
            }
        });
        // 拉手
        pullAlign.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!"0".equals(orderOrProductBuryMessage.getOrderCode())) {
                    cutOffLine.setVisibility(View.VISIBLE);
                    pullAlign.setVisibility(View.GONE);
                    seeingOrder.setVisibility(View.GONE);
                    seeingProduct.setVisibility(View.GONE);
                    seeingOrderAlign.setVisibility(View.VISIBLE);
                } else if ("0".equals(orderOrProductBuryMessage.getPmInfoId())) {
                    return;
                } else {
                    cutOffLine.setVisibility(View.VISIBLE);
                    pullAlign.setVisibility(View.GONE);
                    seeingProduct.setVisibility(View.GONE);
                    seeingOrder.setVisibility(View.GONE);
                    seeingProductAlign.setVisibility(View.VISIBLE);
                }
                StatService.onEvent(context, "ChatScanOrderorProduct", "顾客浏览商品/订单", 1);
            }
        });
        // Tapping the compact order strip expands the full order card again and brings back the
        // pull handle.
        seeingOrderAlign.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                seeingOrderAlign.setVisibility(View.GONE);
                seeingOrder.setVisibility(View.VISIBLE);
                pullAlign.setVisibility(View.VISIBLE);
                StatService.onEvent(context, "ChatScanOrderorProduct", "顾客浏览订单", 1);
            }
        });
        // Same as the order strip, for the product card.
        seeingProductAlign.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                seeingProductAlign.setVisibility(View.GONE);
                seeingProduct.setVisibility(View.VISIBLE);
                pullAlign.setVisibility(View.VISIBLE);
                StatService.onEvent(context, "ChatScanOrderorProduct", "顾客浏览商品", 1);
            }
        });
    }

    /**
     * Sends one GET request: order details when the order code is not "0", otherwise product
     * details when pmInfoId is not "0", otherwise nothing. On success a null parse or the
     * EXCEPTION response code gives a toast; any other result shows the container, handle and
     * divider and fills the card.
     */
    private void handleData(final OrderOrProductBuryMessage orderOrProductBuryMessage) {
        // 订单详情
        if (!"0".equals(orderOrProductBuryMessage.getOrderCode())) {
            RequestParams params = new RequestParams();
            params.addQueryStringParameter("orderId", orderOrProductBuryMessage.getOrderCode());
            // The region ids, when present, are sent comma-joined as merchantIdList; for example
            // ids 11 and 12 become "11,12".
            if (spu.getRegionIdList() != null) {
                String str = TextUtils.join(",", spu.getRegionIdList());
                params.addQueryStringParameter("merchantIdList", str);
            }
            String url = "http://seller.mall.example/app/order/showSoDetail";
            // A non-zero group level selects the V2 order-detail endpoint instead of the first
            // one.
            if (spu.getGroupLevel() != 0l) {
                url = "http://seller.mall.example/app/order/showSoDetailV2";
            }
            BulterHttpUtils.getInstance().request(HttpRequest.HttpMethod.GET, url, params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            SoDetailParse soDetailParse = new SoDetailParse();
                            SoRpcVoForApp so = soDetailParse.parse(responseInfo.result);
                            if (so == null || so.getCode() == BulterResponseCode.EXCEPTION.code()) {
                                Toast.makeText(ChatActivity.this, "网络不给力！", Toast.LENGTH_SHORT)
                                        .show();
                                return;
                            }
                            seeingProductOrOrder.setVisibility(View.VISIBLE);
                            pullAlign.setVisibility(View.VISIBLE);
                            cutOffLine.setVisibility(View.VISIBLE);
                            setData(so);
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            ToastUtils.showShortToast(context,"网络请求失败，请稍后再试！");
                        }
                    });
        } else if (!"0".equals(orderOrProductBuryMessage.getPmInfoId())) {
            RequestParams params = new RequestParams();
            params.addQueryStringParameter("pmInfoId", orderOrProductBuryMessage.getPmInfoId());
            BulterHttpUtils.getInstance().request(HttpRequest.HttpMethod.GET,
                    "http://seller.mall.example/app/product/getProductInfo", params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            ProductParse productParse = new ProductParse();
                            ProductForIm pi = productParse.parse(responseInfo.result);
                            if (pi == null || pi.getCode() == BulterResponseCode.EXCEPTION.code()) {
                                Toast.makeText(ChatActivity.this, "网络不给力！", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            seeingProductOrOrder.setVisibility(View.VISIBLE);
                            pullAlign.setVisibility(View.VISIBLE);
                            cutOffLine.setVisibility(View.VISIBLE);
                            //加载图片
                            setProductData(pi);
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            ToastUtils.showShortToast(context,"网络请求失败，请稍后再试！");
                        }
                    });
        }
    }

    /**
     * Fills both the full order card and its compact strip from the parsed order. Only the first
     * item of the item list supplies the picture, name, count and amount, so the list must hold at
     * least one item. The card shows the time as "MM-dd HH:mm" and the strip shows "yy-MM-dd".
     */
    private void setData(SoRpcVoForApp soRpcVoForApp) {
        orderCodeTextView.setText(soRpcVoForApp.getOrderCode());
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
        String date = sdf.format(soRpcVoForApp.getOrderCreateTime());
        orderTime.setText(date);
        orderStatus.setText(soRpcVoForApp.getOrderStatusStr());
        // The thumbnail request is skipped when the first item has no picture URL.
        if (((SoItemRpcVoForApp) soRpcVoForApp.getSoItemRpcVoList().get(0)).getProductPicUrl() != null) {
            bitmapUtils.display(orderImg, ((SoItemRpcVoForApp) soRpcVoForApp.getSoItemRpcVoList().get(0)).getProductPicUrl(),
                    new CustomBitmapLoadCallBack());
        }

        // Receiver name, mobile and address are joined with commas into one line.
        orderMessage.setText(soRpcVoForApp.getGoodReceiverName() + ","
                + soRpcVoForApp.getGoodReceiverMobile() + "," + soRpcVoForApp.getReceiverAddress());
        orderName.setText(((SoItemRpcVoForApp) soRpcVoForApp.getSoItemRpcVoList().get(0)).getProductCname());
        orderCount.setText(((SoItemRpcVoForApp) soRpcVoForApp.getSoItemRpcVoList().get(0)).getOrderItemNum().toString());
        orderMoney.setText(((SoItemRpcVoForApp) soRpcVoForApp.getSoItemRpcVoList().get(0)).getOrderItemAmount().toString());
        orderFreight.setText(soRpcVoForApp.getOrderDeliveryFee().toString());
        //订单拉框
        orderAlignCode.setText(soRpcVoForApp.getOrderCode());
        orderAlignStatus.setText(soRpcVoForApp.getOrderStatusStr());
        SimpleDateFormat sdfAlign = new SimpleDateFormat("yy-MM-dd");
        String dateAlign = sdfAlign.format(soRpcVoForApp.getOrderCreateTime());
        orderAlignTime.setText(dateAlign);
    }

    /**
     * Fills the product card and the title in its compact strip. The promotion price goes into the
     * discount field, and the image is requested only when a URL is present.
     */
    private void setProductData(ProductForIm productForIm) {
        productName.setText(productForIm.getTitle());
        productPrice.setText(productForIm.getYhdPrice());
        productDiscount.setText(productForIm.getPromPrice());
        //加载图片
        if (productForIm.getImgUrl() != null) {
            bitmapUtils.display(productImg, productForIm.getImgUrl(), new CustomBitmapLoadCallBack());
        }
        productAlignName.setText(productForIm.getTitle());
    }

    /**
     * Image callback that draws nothing while loading and, on completion, cross-fades the bitmap
     * in through fadeInDisplay instead of setting it directly.
     */
    public class CustomBitmapLoadCallBack extends DefaultBitmapLoadCallBack<ImageView> {

        @Override
        public void onLoading(ImageView container, String uri, BitmapDisplayConfig config,
                              long total, long current) {
        }

        @Override
        public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap,
                                    BitmapDisplayConfig config, BitmapLoadFrom from) {
            fadeInDisplay(container, bitmap);
        }
    }

    /**
     * Besides finding the card views, this sets the context field, which the analytics calls and
     * several toasts use, so those must run after it. The shared bitmapUtils shows product_def
     * both while loading and on failure, and decodes to RGB_565, which takes 2 bytes per pixel
     * instead of 4 for ARGB_8888.
     */
    private void initChatRemindMessage() {
        context = this;
        productDef = context.getResources().getDrawable(R.drawable.product_def);

        // bitmapUtils对象(商品和订单加载图片)
        bitmapUtils = BitmapHelp.getBitmapUtils(context.getApplicationContext());
        bitmapUtils.configDefaultLoadingImage(R.drawable.product_def);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.product_def);
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);

        // 顾客浏览商品
        //商品详情
        productImg = (ImageView) seeingProduct.findViewById(R.id.product_image);
        productName = (TextView) seeingProduct.findViewById(R.id.product_name);
        productPrice = (TextView) seeingProduct.findViewById(R.id.product_price);
        productDiscount = (TextView) seeingProduct.findViewById(R.id.discount_price);
        //商品拉桥
        productAlignName = (TextView) seeingProductAlign.findViewById(R.id.order_product_name);

        //订单详情
        orderTime = (TextView) seeingOrder.findViewById(R.id.order_time);
        orderCodeTextView = (TextView) seeingOrder.findViewById(R.id.order_id);
        orderCodeCopy = (ImageView) seeingOrder.findViewById(R.id.order_id_copy);
        orderStatus = (TextView) seeingOrder.findViewById(R.id.order_status);
        orderMessage = (TextView) seeingOrder.findViewById(R.id.order_message);
        orderImg = (ImageView) seeingOrder.findViewById(R.id.order_product_image);
        orderName = (TextView) seeingOrder.findViewById(R.id.order_product_name);
        orderCount = (TextView) seeingOrder.findViewById(R.id.order_count);
        orderMoney = (TextView) seeingOrder.findViewById(R.id.order_money);
        orderFreight = (TextView) seeingOrder.findViewById(R.id.order_yunfei_money);
        //订单拉桥
        orderAlignTime = (TextView) seeingOrderAlign.findViewById(R.id.order_time);
        orderAlignCode = (TextView) seeingOrderAlign.findViewById(R.id.order_id);
        orderAlignStatus = (TextView) seeingOrderAlign.findViewById(R.id.order_status);
    }

    /**
     * Starting layer of the fade-in transition used by fadeInDisplay.
     */
    private ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(
            android.R.color.transparent);

    /**
     * Builds a two-layer TransitionDrawable over the transparent drawable and the new bitmap, then
     * cross-fades over 500 ms.
     */
    private void fadeInDisplay(ImageView imageView, Bitmap bitmap) {
        final TransitionDrawable transitionDrawable =
                new TransitionDrawable(new Drawable[]{
                        TRANSPARENT_DRAWABLE,
                        new BitmapDrawable(imageView.getResources(), bitmap)
                });
        imageView.setImageDrawable(transitionDrawable);
        transitionDrawable.startTransition(500);
    }

    @OnClick(R.id.quickresponseBtn)
    public void quickresponseBtnOnclick(View view) {
        if (!StringUtils.isEmpty(spu.getTicket())) {
            Intent intent = new Intent(this, QuickReplyActivity.class);
            startActivity(intent);
        } else {
            DialogUtils.getCallbackConfirmDialog(this, "您还未登陆在线客服!", new DialogUtils.YesCallback() {

                @Override
                public void callback() {

                }
            });
        }
        StatService.onEvent(context, "ChatQuickreplySettingClick", "快捷短语设置", 1);
    }

    @OnClick(R.id.chat_editmessage)
    public void inputOnclick(View view) {
        addtional.setImageResource(R.drawable.add);
        faces.setImageResource(R.drawable.face);
        quick_response.setImageResource(R.drawable.quickresponse);
        if (chat_face_container.getVisibility() == View.VISIBLE) {
            chat_face_container.setVisibility(View.GONE);
        }
        if (chat_additional_container.getVisibility() == View.VISIBLE) {
            chat_additional_container.setVisibility(View.GONE);
        }
        if (quick_reponse_container.getVisibility() == View.VISIBLE) {
            quick_reponse_container.setVisibility(View.GONE);
        }
    }

    @OnTouch(R.id.chat_send)
    public boolean sendTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                chat_send.setTextColor(getResources().getColorStateList(R.color.chat_send_hightlight));
                break;
            case MotionEvent.ACTION_UP:
                chat_send.setTextColor(getResources().getColorStateList(R.color.chat_send_normal));
                reply = input.getText().toString();
                if (!TextUtils.isEmpty(reply)) {
                    int n = reply.length();
                    if (n > 800) {
                        ToastUtils.toastMessage(ChatActivity.this, "您输入的内容过长,请重新输入,必须少于500个字!", "i");
                        return true;
                    }
                    // Source 1 marks the agent's side and file type 0 plain text; the empty file
                    // name goes with text messages.
                    ChatMsgEntity chatMsgEntity = getChatInfo(reply, 1, 0, "");
                    sendMsg(chatMsgEntity);
                }
                break;

        }
        return true;
    }

    /**
     * 快捷短语事件监听、弹窗发送接收
     *
     * @param evt
     */
    public void onEventMainThread(ChatMsgEvent evt) {
        ChatMsgEntity chatMsgEntity = getChatInfo(evt.msg, 1, 0, "");
        sendMsg(chatMsgEntity);
        hideSoftInputView();
    }

    /**
     * Marks the message as sent by button, appends it to the shared list and lets the adapter know
     * a send is in progress. The redraw is posted as what 1 instead of done inline. Clearing the
     * input fires the TextWatcher, which hides the send label and shows the additional button
     * again.
     */
    private void sendMsg(ChatMsgEntity msg) {
        msg.setSendByButton(true);
        chatMsgEntityList.add(msg);

        mLvAdapter.setFromSendButtion(true);
        // The adapter may still have no customer if it was built before createSession's callback
        // replaced customerBean, so the current one is set here.
        if (mLvAdapter.getCustomerBean() == null) {
            mLvAdapter.setCustomerBean(customerBean);
        }
        handler.sendMessage(handler.obtainMessage(1));

        input.setText("");
        quick_response.setImageResource(R.drawable.quickresponse);
        faces.setImageResource(R.drawable.face);
    }

    /**
     * Removes from hisMsgs, in place, every server message already present in the local list,
     * matching on the key "<msgId>_<date>". For example, with a local entry for msgId 7 at date d,
     * a server list holding 7/d and 8/d keeps only 8/d. The collected entries are the very objects
     * from hisMsgs, so removeAll finds them; the local list is left unchanged.
     */
    private void hisMsgFilter(List<ChatMsgEntity> hisMsgs, List<ChatMsgEntity> offineAndNowMsgs) {
        List<ChatMsgEntity> temp = new LinkedList<ChatMsgEntity>();
        Map<String, ChatMsgEntity> offineAndNowMsgMap = new ArrayMap<String, ChatMsgEntity>();
        if (offineAndNowMsgs != null && offineAndNowMsgs.size() > 0) {
            for (ChatMsgEntity msg : offineAndNowMsgs) {
                offineAndNowMsgMap.put(msg.getMsgId() + "_" + msg.getDate(), msg);
            }
        }

        if (hisMsgs != null && hisMsgs.size() > 0) {
            for (ChatMsgEntity hisMsg : hisMsgs) {
                if (offineAndNowMsgMap.containsKey(hisMsg.getMsgId() + "_" + hisMsg.getDate())) {
                    temp.add(hisMsg);
                }
            }

        }

        if (hisMsgs != null && hisMsgs.size() > 0 && temp != null && temp.size() > 0) {
            hisMsgs.removeAll(temp);
        }
    }

    /**
     * Local messages for this chat, loaded by initData1 and used by it and by onRefresh1 to drop
     * server duplicates.
     */
    private List<ChatMsgEntity> offlineAndNowMsgs;

    /**
     * Pulls the first 50 server history messages and keeps only those with no local row of the
     * same msgId and date that are not older than 90 days. For example, a message 100 days old
     * falls before the cutoff and is dropped. The rest are saved and the list is reloaded through
     * refreshDate; an empty result changes nothing. A DbException still triggers the reload.
     */
    public void synHisMsg() {
        chatManager.getHisMsg(customerBean.userId, 1, 50, new ChatManager.ChatManagerCallBack() {

            @Override
            public void handle(Object... obj) {

            }

            @Override
            @SuppressWarnings("unchecked")
            public void handle(List obj) {
                try {
                    if (obj != null && obj.size() > 0) {
                        List<ChatMsgEntity> tempList = new LinkedList<ChatMsgEntity>();
                        for (Object obj1 : obj) {
                            ChatMsgEntity entity = (ChatMsgEntity) obj1;
                            ChatMsgEntity chatMsg = db.findFirst(Selector.from(
                                    ChatMsgEntity.class).where("msgId", "=", entity.getMsgId()).and("date", "=", entity.getDate()));
                            if (chatMsg == null) {

                                // New messages dated before the 90-day cutoff go into tempList,
                                // the same removal list as the duplicates, so they are never
                                // saved.
                                Date sendTime = DateUtils.getDate(entity.getDate());
                                Calendar calendar = Calendar.getInstance();
                                calendar.add(Calendar.DAY_OF_MONTH, -90);
                                if (sendTime.before(calendar.getTime())) {
                                    tempList.add(entity);
                                }

                                // A stored fromOrTo of 0 is read as customer-to-agent and anything
                                // else as agent-to-customer, then converted back through
                                // ChatManager.getFromOrTo, which also sees the message body.
                                entity.setFromOrTo(ChatManager.getFromOrTo(entity.getFromOrTo()==0?SendType.customerToCSR:SendType.csrToCustomer, entity.getMessage()));
                            } else {
                                tempList.add(entity);
                            }
                        }

                        obj.removeAll(tempList);
                        // Saves only the remaining new and recent messages, before initData
                        // reloads the page from the table.
                        db.saveAll(obj);
                        refreshDate();
                        Message msg = handler.obtainMessage(1);
                        handler.sendMessage(msg);
                    }
                } catch (DbException e) {
                    refreshDate();
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Rebuilds the list from scratch: the page index returns to 0, then offline messages are
     * requested. The callback first deletes this chat's rows older than 90 days, then loads the
     * newest PAGESIZE rows and appends the offline ones. A redraw is posted only if either source
     * produced rows.
     */
    public void initData() {
        pageNum = 0;
        chatMsgEntityList.clear();
        chatManager.getOfflineMsg(customerBean.userId, new ChatManager.ChatManagerCallBack() {

            @Override
            public void handle(Object... obj) {
            }

            @SuppressWarnings("unchecked")
            @Override
            public void handle(List objList) {
                final Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.DAY_OF_MONTH, -90);
                try {
                    // The cutoff is a "yyyy-MM-dd HH:mm:ss" string, so this comparison is textual
                    // and orders correctly only while stored dates use the same zero-padded
                    // pattern.
                    db.delete(ChatMsgEntity.class, WhereBuilder.b("userId", "=", spu.getUserId())
                            .and("customerId", "=", customerBean.userId).and("date", "<", DateUtils.getDateByTime(calendar.getTime(), "yyyy-MM-dd HH:mm:ss")));

                    // Newest first, 10 rows at offset 0, because pageNum was reset just above.
                    List<ChatMsgEntity> chatMsgList = db.findAll(Selector.from(ChatMsgEntity.class).where("userId", "=", spu.getUserId())
                            .and("customerId", "=", customerBean.userId).orderBy("date", true).limit(PAGESIZE).offset((pageNum) * PAGESIZE));
                    if (chatMsgList != null && chatMsgList.size() > 0) {
                        // Walking the page backwards turns the newest-first query into
                        // oldest-first display order: rows dated t10 down to t1 are appended t1
                        // through t10.
                        for (int i = chatMsgList.size() - 1; i >= 0; i--) {
                            final ChatMsgEntity chatMsgEntityTemp = chatMsgList.get(i);
                            // A fromOrTo of 0 is the customer's side, matching getChatInfo, where
                            // source 0 takes the customer's logo and the online flag.
                            if (chatMsgEntityTemp.getFromOrTo() == 0) {
                                chatMsgEntityTemp.setOnline(true);
                            }
                            chatMsgEntityTemp.setAfter(true);
                            if (TextUtils.isEmpty(chatMsgEntityTemp.getLogoUrl()) && chatMsgEntityTemp.getFromOrTo() == 0) {
                                chatMsgEntityTemp.setLogoUrl(customerBean.logoUrl);
                            }
                            // Rows with an empty message stay in the table but are not shown.
                            if (!TextUtils.isEmpty(chatMsgEntityTemp.getMessage())) {
                                chatMsgEntityList.add(chatMsgEntityTemp);
                            }
                            // At i == 0, the newest local message updates the conversation summary
                            // row (TalkRecordsEntity) after the buyer's profile is fetched,
                            // creating the row if none exists for this agent and customer.
                            if (i == 0) {
                                ContactBuyerUtil.getInstance(ChatActivity.this).contactBuyer(chatMsgEntityTemp.getCustomerId(), new ContactBuyerUtil.CustomerCallback() {

                                    @Override
                                    public void handle(RecentContractsEntity user) {
                                        TalkRecordsEntity tr = null;
                                        try {
                                            tr = db.findFirst(Selector.from(TalkRecordsEntity.class).where("csrId", "=",
                                                    spu.getUserId()).and("userId", "=", chatMsgEntityTemp.getCustomerId()));
                                        } catch (DbException e) {
                                            e.printStackTrace();
                                        }
                                        if (tr == null) {
                                            TalkRecordsEntity talkRecordsEntity = new TalkRecordsEntity();
                                            talkRecordsEntity.setUserId(chatMsgEntityTemp.getCustomerId());
                                            talkRecordsEntity.setUerName(user.getUerName());
                                            talkRecordsEntity.setCsrRemark(user.getCsrRemark());
                                            talkRecordsEntity.setLogoUrl(user.getLogoUrl());
                                            talkRecordsEntity.setTime(new Date());
                                            talkRecordsEntity.setCsrId(spu.getUserId());
                                            // A new summary row starts with no unread messages
                                            // when it belongs to a different customer; for the
                                            // current customer the entity's default count is kept.
                                            if (!user.getUserId().equals(customerBean.userId)) {
                                                talkRecordsEntity.setNoReadNum(0);
                                            }
                                            talkRecordsEntity.setFileType(chatMsgEntityTemp.getFileType());
                                            talkRecordsEntity.setFileName(chatMsgEntityTemp.getFileName());
                                            // Redirect messages do not become the summary's last
                                            // message or date, neither on insert nor on update.
                                            if (MessageType.REDIRECT_MSG.getMsgType() != (chatMsgEntityTemp.getMsgType())) {
                                                talkRecordsEntity.setDate(chatMsgEntityTemp.getDate());
                                                talkRecordsEntity.setLastNoReadMessage(chatMsgEntityTemp.getMessage());
                                            }
                                            try {
                                                db.saveBindingId(talkRecordsEntity);
                                            } catch (DbException e) {
                                                e.printStackTrace();
                                            }

                                        } else {
                                            if (MessageType.REDIRECT_MSG.getMsgType() != (chatMsgEntityTemp.getMsgType())) {
                                                tr.setLastNoReadMessage(chatMsgEntityTemp.getMessage());
                                                tr.setTime(new Date());
                                                tr.setFileType(chatMsgEntityTemp.getFileType());
                                                tr.setFileName(chatMsgEntityTemp.getFileName());
                                                tr.setDate(chatMsgEntityTemp.getDate());
                                            }
                                            try {
                                                db.update(tr, null);
                                            } catch (DbException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    }

                    // Every offline message is treated as coming from the customer, given the
                    // customer's logo and marked online. saveBindingId stores it and writes the
                    // generated id back into the entity.
                    if (objList != null) {
                        for (int j = 0; j < objList.size(); j++) {
                            final ChatMsgEntity offlineMsg = (ChatMsgEntity) objList.get(j);
                            offlineMsg.setFromOrTo(0);
                            offlineMsg.setLogoUrl(customerBean.logoUrl);
                            offlineMsg.setOnline(true);
                            db.saveBindingId(offlineMsg);
                            if (!TextUtils.isEmpty(offlineMsg.getMessage())) {
                                chatMsgEntityList.add(offlineMsg);
                            }
                        }
                    }

                    if ((chatMsgList != null && chatMsgList.size() > 0
                            || objList != null && objList.size() > 0)) {
                        Message msg = handler.obtainMessage(1);
                        handler.sendMessage(msg);
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Alternative loader that merges the server's first history page with all local rows ordered
     * by time, newest first. Server entries already held locally are dropped by hisMsgFilter. The
     * list gets the server page in the order received, followed by the local rows reversed into
     * oldest-first order. Any exception ends the callback without a redraw.
     */
    public void initData1() {
        chatMsgEntityList.clear();
        try {
            offlineAndNowMsgs = db.findAll(Selector.from(
                    ChatMsgEntity.class).where("userId", "=", spu.getUserId())
                    .and("customerId", "=", customerBean.userId)
                    .orderBy("time", true));
        } catch (DbException e1) {
            e1.printStackTrace();
        }

        chatManager.getHisMsg(customerBean.userId, 1, PAGESIZE, new ChatManager.ChatManagerCallBack() {

            @Override
            public void handle(Object... obj) {

            }

            @SuppressWarnings("unchecked")
            @Override
            public void handle(List objList) {
                try {
                    hisMsgFilter(objList, offlineAndNowMsgs);
                    if (objList != null && objList.size() > 0) {
                        for (int i = 0; i < objList.size(); i++) {
                            final ChatMsgEntity chatMsgEntityTemp = (ChatMsgEntity) objList.get(i);
                            if (chatMsgEntityTemp.getFromOrTo() == 0) {
                                chatMsgEntityTemp.setOnline(true);
                            }
                            chatMsgEntityTemp.setAfter(true);
                            if (TextUtils.isEmpty(chatMsgEntityTemp.getLogoUrl()) && chatMsgEntityTemp.getFromOrTo() == 0) {
                                chatMsgEntityTemp.setLogoUrl(customerBean.logoUrl);
                            }
                            if (!TextUtils.isEmpty(chatMsgEntityTemp.getMessage())) {
                                chatMsgEntityList.add(chatMsgEntityTemp);
                            }
                        }
                    }
                    if (offlineAndNowMsgs != null && offlineAndNowMsgs.size() > 0) {
                        for (int i = offlineAndNowMsgs.size() - 1; i >= 0; i--) {
                            final ChatMsgEntity chatMsgEntityTemp =  offlineAndNowMsgs.get(i);
                            if (chatMsgEntityTemp.getFromOrTo() == 0) {
                                chatMsgEntityTemp.setOnline(true);
                            }
                            chatMsgEntityTemp.setAfter(true);
                            if (TextUtils.isEmpty(chatMsgEntityTemp.getLogoUrl()) && chatMsgEntityTemp.getFromOrTo() == 0) {
                                chatMsgEntityTemp.setLogoUrl(customerBean.logoUrl);
                            }
                            if (!TextUtils.isEmpty(chatMsgEntityTemp.getMessage())) {
                                chatMsgEntityList.add(chatMsgEntityTemp);
                            }
                        }
                    }

                    if ((objList != null && objList.size() > 0
                            || offlineAndNowMsgs != null && offlineAndNowMsgs.size() > 0
                            )) {
                        Message msg = handler.obtainMessage(1);
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Reparses the quick phrases from the JSON stored in preferences, expected as an array of
     * objects with a "content" string. Entries whose content is missing or null are skipped. A new
     * adapter is attached only when at least one phrase exists. Tapping a phrase inserts it at the
     * cursor instead of sending it, closes the panel and shows the keyboard.
     */
    private void initQuickReaponse() {
        try {
            if (quickresponList != null) {
                quickresponList.clear();
            }
            String quickJson = spu.getQuickWords();
            if (!TextUtils.isEmpty(quickJson)) {
                JSONTokener quickParser = new JSONTokener(quickJson);
                JSONArray quickArray = (JSONArray) quickParser.nextValue();
                for (int i = 0; i < quickArray.length(); i++) {
                    JSONObject quickObject = quickArray.getJSONObject(i);
                    if (quickObject.isNull("content")) {
                        continue;
                    }
                    quickresponList.add(quickObject.getString("content"));
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        if (quickresponList.size() > 0) {
            quickReponseAdapter = new QuickReponseAdapter(this, quickresponList);
            quickResponseList.setAdapter(quickReponseAdapter);
            quickReponseAdapter.notifyDataSetChanged();
        }
        quickResponseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
                String quickResponse = (String) quickReponseAdapter.getItem(position);
                insert(quickResponse);
                quick_reponse_container.setVisibility(View.GONE);
                quick_response.setImageResource(R.drawable.quickresponse);
                showSoftInputView();
            }
        });
    }

    /**
     * Faces are loaded first because initViewPager sizes the pager from their count. The adapter
     * gets the handler so it can post back to this activity. A press on the message list closes
     * the keyboard and all panels, and the same touches feed a gesture detector that watches for a
     * left-to-right fling.
     */
    private void initControl() {
        initStaticFaces();
        mLvAdapter = new ChatLVAdapter(this, customerBean, handler);
        mListView.setAdapter(mLvAdapter);
        mListView.setOnRefreshListenerHead(this);
        setIsFling(false);
        final GestureDetector messageGestureDetector = new GestureDetector(new MessageListBackwardGestureListener());
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
                    hideSoftInputView();
                    addtional.setImageResource(R.drawable.add);
                    faces.setImageResource(R.drawable.face);
                    quick_response.setImageResource(R.drawable.quickresponse);
                    if (chat_face_container.getVisibility() == View.VISIBLE) {
                        chat_face_container.setVisibility(View.GONE);
                    }
                    if (chat_additional_container.getVisibility() == View.VISIBLE) {
                        chat_additional_container.setVisibility(View.GONE);
                    }
                    if (quick_reponse_container.getVisibility() == View.VISIBLE) {
                        quick_reponse_container.setVisibility(View.GONE);
                    }
                }

                // The detector's result is returned; the gesture listener's callbacks here all
                // return false, so the list still receives the touch and scrolls.
                return messageGestureDetector.onTouchEvent(arg1);
            }
        });
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int arg0) {
                // Dot index and page index match one to one, since initViewPager adds one dot per
                // page in the same loop.
                for (int i = 0; i < mDotsLayout.getChildCount(); i++) {
                    mDotsLayout.getChildAt(i).setSelected(false);
                }
                mDotsLayout.getChildAt(arg0).setSelected(true);
            }
        });
        input.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                if (input.getText().toString().length() > 0) {
                    chat_send.setVisibility(View.VISIBLE);
                    addtional.setVisibility(View.GONE);
                } else {
                    chat_send.setVisibility(View.GONE);
                    addtional.setVisibility(View.VISIBLE);
                }
            }
        });

        initViewPager();
    }

    /**
     * The title shows the agent's remark for the customer when it is non-null and non-empty,
     * otherwise the customer's user name. The per-customer picture folder is created here so the
     * camera and crop steps can write into it.
     */
    private void showData() {

        if (customerBean.getCsrRemark() != null && !"".equals(customerBean.csrRemark)) {
            chat_cusname.setText(customerBean.csrRemark);
        } else {
            chat_cusname.setText(customerBean.uerName);
        }
        CUSTOMER_PIC_SCREENSHOT = new File(FILE_LOCAL, customerBean.userId + "/big");
        if (!CUSTOMER_PIC_SCREENSHOT.exists()) {
            CUSTOMER_PIC_SCREENSHOT.mkdirs();
        }
    }

    @OnClick(R.id.go_back)
    public void back(View view) {
        clearRedirectMsg();
        finish();
        AppUtils.acitvityTransition(this, R.anim.slide_in_left, R.anim.slide_out_left);
    }

    @OnClick(R.id.chat_cusname)
    public void showCusDetail(View view) {
        Intent intent = new Intent(context, ChatUserInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("endUserId", Long.valueOf(customerBean.userId));
        if (customerBean.memberId != null) {
            if ("".equals(customerBean.memberId)) {
                bundle.putLong("memberId", 0);
            } else {
                bundle.putLong("memberId", Long.valueOf(customerBean.memberId));
            }
        } else {
            bundle.putLong("memberId", 0);
        }
        bundle.putBoolean("isChatTitleClick", true);
        bundle.putInt("groupId", customerBean.groupId);
        intent.putExtras(bundle);
        context.startActivity(intent);

        StatService.onEvent(context, "ChatCustomerName", "顾客名字", 1);
    }

    @OnClick(R.id.faces)
    public void faceOnclick(View view) {
        hideSoftInputView();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                chat_additional_container.setVisibility(View.GONE);
                quick_reponse_container.setVisibility(View.GONE);
                addtional.setImageResource(R.drawable.add);
                quick_response.setImageResource(R.drawable.quickresponse);
                if (chat_face_container.getVisibility() == View.GONE) {
                    chat_face_container.setVisibility(View.VISIBLE);
                    faces.setImageResource(R.drawable.keyboard);
                } else {
                    chat_face_container.setVisibility(View.GONE);
                    faces.setImageResource(R.drawable.face);
                    showSoftInputView();
                }
            }
        }, 200);

        StatService.onEvent(context, "ChatExpression", "表情", 1);
    }

    @OnClick(R.id.addtional)
    public void additionalOnclick(View view) {
        hideSoftInputView();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                chat_face_container.setVisibility(View.GONE);
                quick_reponse_container.setVisibility(View.GONE);
                faces.setImageResource(R.drawable.face);
                quick_response.setImageResource(R.drawable.quickresponse);
                if (chat_additional_container.getVisibility() == View.GONE) {
                    chat_additional_container.setVisibility(View.VISIBLE);
                    addtional.setImageResource(R.drawable.keyboard);
                } else {
                    chat_additional_container.setVisibility(View.GONE);
                    addtional.setImageResource(R.drawable.add);
                    showSoftInputView();
                }
            }
        }, 200);
    }

    @OnClick(R.id.quick_response)
    public void quickResponseOnclick(View view) {
        hideSoftInputView();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                chat_face_container.setVisibility(View.GONE);
                chat_additional_container.setVisibility(View.GONE);
                faces.setImageResource(R.drawable.face);
                addtional.setImageResource(R.drawable.add);
                if (quick_reponse_container.getVisibility() == View.GONE) {
                    quick_reponse_container.setVisibility(View.VISIBLE);
                    quick_response.setImageResource(R.drawable.keyboard);
                } else {
                    quick_reponse_container.setVisibility(View.GONE);
                    quick_response.setImageResource(R.drawable.quickresponse);
                    showSoftInputView();
                }
            }
        }, 200);
        StatService.onEvent(context, "ChatQuickreplyClick", "快捷短语", 1);
    }

    /**
     * Builds each face page together with its indicator dot, using 8 px left margins, and marks
     * the first dot selected. The additional pager always has exactly one page.
     */
    private void initViewPager() {
        for (int i = 0; i < getPagerCount(); i++) {
            faceViews.add(faceViewPagerItem(i));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = 8;
            mDotsLayout.addView(dotsItem(i), params);
        }
        FaceVPAdapter mVpAdapter = new FaceVPAdapter(faceViews);
        mViewPager.setAdapter(mVpAdapter);
        mDotsLayout.getChildAt(0).setSelected(true);

        addtionalViews.add(additionalViewPagerItem());
        AdditionlVPAdapter additionVPAdapter = new AdditionlVPAdapter(addtionalViews);
        additionalViewpager.setAdapter(additionVPAdapter);
    }

    /**
     * Ceiling division by the 17 faces per page. For example, 40 faces gives 40 / 17 = 2 with
     * remainder 6, so 3 pages; 34 faces gives exactly 2.
     */
    private int getPagerCount() {
        int count = staticFacesList.size();
        return count % (columns * rows - 1) == 0 ? count / (columns * rows - 1) : count
                / (columns * rows - 1) + 1;
    }

    /**
     * The dot's view id is set to its page index.
     */
    private ImageView dotsItem(int position) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dot_image, null);
        ImageView iv = (ImageView) layout.findViewById(R.id.face_dot);
        iv.setId(position);
        return iv;
    }

    /**
     * Page n takes faces [n * 17, min((n + 1) * 17, size)) and appends the delete key, so every
     * page ends with it. With 40 faces, page 2 holds faces 34 to 39 plus delete. A tap reads the
     * label of the cell's second child: the delete key calls delete(), any other cell inserts the
     * face built by getFace from that label. The grid is returned, not its inflated parent.
     */
    private View faceViewPagerItem(int position) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.face_gridview, null);
        GridView gridview = (GridView) layout.findViewById(R.id.chart_face_gv);
        List<String> subList = new ArrayList<String>();
        subList.addAll(staticFacesList.subList(position * (columns * rows - 1),
                (columns * rows - 1) * (position + 1) > staticFacesList.size() ? staticFacesList
                        .size() : (columns * rows - 1) * (position + 1)));
        subList.add("emotion_del_normal.png");
        FaceGVAdapter mGvAdapter = new FaceGVAdapter(subList, this);
        gridview.setAdapter(mGvAdapter);
        gridview.setNumColumns(columns);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Exceptions from the cast chain or the asset read are caught here, so a bad cell
                // leaves the input unchanged.
                try {
                    String gif = ((TextView) ((LinearLayout) view).getChildAt(1)).getText()
                            .toString();
                    if (!gif.contains("emotion_del_normal")) {
                        insert(getFace(gif));
                    } else {
                        delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return gridview;
    }

    /**
     * The grid positions map to actions: 0 check order, 1 recommend product, 2 transfer to another
     * agent, 3 pick a gallery image, 4 take a photo. The first three start activities or requests
     * for the current customer; the last two return through onActivityResult.
     */
    private View additionalViewPagerItem() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.additional_gridview, null);
        GridView gridview = (GridView) layout.findViewById(R.id.chart_additional_gv);
        AddtionalGVAdapter addtionalGVAdapter = new AddtionalGVAdapter(this);
        gridview.setAdapter(addtionalGVAdapter);
        gridview.setNumColumns(addtidonalColumns);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A fresh name, the current millisecond time plus ".png", is made on every tap,
                // before the position is checked, so the camera branch and the crop step use this
                // tap's name.
                localTempImageFileName = String.valueOf((new Date()).getTime()) + ".png";
                if (position == 0) {

                    Intent intent = new Intent();
                    intent.setClass(ChatActivity.this, ChatCheckOrderActivity.class);
                    intent.putExtra("current_user_id", customerBean.getUserId());
                    startActivity(intent);

                    StatService.onEvent(context, "ChatCheckOrder", "核对订单", 1);

                } else if (position == 1) {
                    Intent intent = new Intent();
                    intent.setClass(ChatActivity.this, ProductRecommendActivity.class);
                    intent.putExtra("current_user_id", customerBean.getUserId());
                    startActivity(intent);

                    StatService.onEvent(context, "ChatRecommendProduct", "推荐商品", 1);

                } else if (position == 2) {
                    // 转接客服

                    Map<Object, Object> paraMap = new ArrayMap<Object, Object>();
                    paraMap.put("sut", spu.getTicket());
                    paraMap.put("jsonpCallback", "");

                    // The transfer first asks the agent-status service with the login ticket. A
                    // null result or a non-zero code shows the failure dialog, an empty agent list
                    // shows the "no agent online" dialog, and only a non-empty list opens
                    // CsrListActivity for this customer.
                    BaseTask csrTask = new BaseTask(ChatActivity.this, "http://webim.mall.example/csr/inshop/searchCsrStatus.action", paraMap, new CsrListParse(), new BaseTask.ResultCallBack() {

                        @Override
                        public void ComTaskResult(Object bean) {
                            try {
                                if (bean == null) {
                                    DialogUtils.showSimpleDialog(ChatActivity.this, "抱歉~客服转接功能出现问题，请稍候重试...");
                                } else {
                                    CsrListBean common = (CsrListBean) bean;
                                    // 状态码为非0，表示获取不到用户
                                    if (common.getCode() != 0) {
                                        DialogUtils.showSimpleDialog(ChatActivity.this, "抱歉~客服转接功能出现问题，请稍候重试...");
                                    } else {
                                        List<CsrVo> csrList = common.getCsrList();

                                        if (csrList != null && csrList.size() > 0) {
                                            Intent intent = new Intent();
                                            intent.setClass(ChatActivity.this, CsrListActivity.class);
                                            intent.putExtra("customerId", customerBean.getUserId());
                                            startActivity(intent);
                                        } else {
                                            DialogUtils.showSimpleDialog(ChatActivity.this, "抱歉~暂无在线的客服可转接...");
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    csrTask.execute();
                    StatService.onEvent(context, "ChatRedirect", "客服转接", 1);
                } else if (position == 3) {
                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(intent, FLAG_CHOOSE_IMG);
                } else if (position == 4) {
                    // The camera writes its output to a file in the customer's picture folder; the
                    // FLAG_CHOOSE_PHONE branch rebuilds the same path from the static fields.
                    startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(new File(CUSTOMER_PIC_SCREENSHOT, localTempImageFileName))), FLAG_CHOOSE_PHONE);
                }
            }
        });


        return gridview;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FLAG_CHOOSE_IMG && resultCode == RESULT_OK) {
            if (data != null) {
                Uri uri = data.getData();
                String auth = uri.getAuthority();
                // A URI with an authority is resolved to a file path through the media DATA
                // column. A URI without one is used as a path directly and is cropped without the
                // dir and picname extras.
                if (!TextUtils.isEmpty(uri.getAuthority())) {
                    Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                    if (null == cursor) {
                        Toast.makeText(this, "图片没找到", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Only the first row is read; the cursor is closed before the crop activity
                    // starts.
                    cursor.moveToFirst();
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    cursor.close();

                    Intent intent = new Intent(ChatActivity.this, CropImageActivity.class);
                    intent.putExtra("path", path);
                    intent.putExtra("dir", customerBean.userId);
                    intent.putExtra("picname", localTempImageFileName);
                    startActivityForResult(intent, FLAG_MODIFY_FINISH);
                } else {
                    Intent intent = new Intent(ChatActivity.this, CropImageActivity.class);
                    intent.putExtra("path", uri.getPath());
                    startActivityForResult(intent, FLAG_MODIFY_FINISH);
                }
            }
        } else if (requestCode == FLAG_CHOOSE_PHONE && resultCode == RESULT_OK) {
            File f = new File(CUSTOMER_PIC_SCREENSHOT, localTempImageFileName);
            Intent intent = new Intent(this, CropImageActivity.class);
            intent.putExtra("path", f.getAbsolutePath());
            intent.putExtra("dir", customerBean.userId);
            intent.putExtra("picname", localTempImageFileName);
            startActivityForResult(intent, FLAG_MODIFY_FINISH);
        } else if (requestCode == FLAG_MODIFY_FINISH && resultCode == RESULT_OK) {
            if (null == data) {
                return;
            }
            String path = data.getStringExtra("path");
            com.solnodor.sellersbussiness.platform.util.LogUtils.i("截取到的图片路径是 = " + path);
            // For an image message the text is the local path of the cropped file and the file
            // type is 1.
            ChatMsgEntity chatMsgEntity = getChatInfo(path, 1, 1, "");
            // Marked not yet uploaded, then appended and redrawn through what 1 like any outgoing
            // message.
            chatMsgEntity.setUpload(false);
            isPauseForPic = false;
           
            chatMsgEntityList.add(chatMsgEntity);
          
            Message msg = handler.obtainMessage(1);
            handler.sendMessage(msg);
        }
    }

    /**
     * Returns an integer downscale factor of at least 1. Whenever the old width exceeds the target
     * width the factor is floor(oldWidth / newWidth); otherwise, if only the height exceeds, it is
     * floor(oldHeight / newHeight); otherwise 1. For example, 1200x800 into 400x400 gives 3, and
     * 300x900 into 400x400 gives floor(2.25) = 2.
     */
    public static int reckonThumbnail(int oldWidth, int oldHeight, int newWidth, int newHeight) {
        int be = 1;
        if (oldHeight > newHeight && oldWidth > newWidth || oldHeight <= newHeight && oldWidth > newWidth) {
            be = (int) ((float) oldWidth / (float) newWidth);
            if (be <= 1) {
                be = 1;
            }
        } else if (oldHeight > newHeight && oldWidth <= newWidth) {

            be = (int) ((float) oldHeight / (float) newHeight);
            if (be <= 1) {
                be = 1;
            }
        }
        return be;
    }

    /**
     * Replaces any selected range with nothing, then inserts the text at the selection end, which
     * after the removal is the cursor position.
     */
    private void insert(CharSequence text) {
        int iCursorStart = Selection.getSelectionStart((input.getText()));
        int iCursorEnd = Selection.getSelectionEnd((input.getText()));
        if (iCursorStart != iCursorEnd) {
            ((input.getText())).replace(iCursorStart, iCursorEnd, "");
        }
        int iCursor = Selection.getSelectionEnd((input.getText()));
        ((input.getText())).insert(iCursor, text);
    }

    /**
     * Backspace for the face panel. A selected range is deleted whole; with a bare cursor, a face
     * marker ending at the cursor is removed in one step and otherwise one character. The marker
     * length comes from the two-digit template, 10 characters plus the length of
     * Constants.FACE_PATH.
     */
    private void delete() {
        if (input.getText().length() != 0) {
            int iCursorEnd = Selection.getSelectionEnd(input.getText());
            int iCursorStart = Selection.getSelectionStart(input.getText());
            if (iCursorEnd > 0) {
                if (iCursorEnd == iCursorStart) {
                    if (isDeletePng(iCursorEnd)) {
                        String st = "#[" + Constants.FACE_PATH + "01.gif]#";
                        input.getText().delete(iCursorEnd - st.length(), iCursorEnd);
                    } else {
                        input.getText().delete(iCursorEnd - 1, iCursorEnd);
                    }
                } else {
                    input.getText().delete(iCursorStart, iCursorEnd);
                }
            }
        }
    }

    /**
     * Takes the text before the cursor and tests its tail, sliced to the length of a two-digit
     * marker, against the face marker pattern. Text shorter than one marker can never match.
     */
    private boolean isDeletePng(int cursor) {
        String st = "#[" + Constants.FACE_PATH + "01.gif]#";
        String content = input.getText().toString().substring(0, cursor);
        if (content.length() >= st.length()) {
            String checkStr = content.substring(content.length() - st.length(), content.length());
            String regex = "(\\#\\[" + Constants.FACE_PATH + ")\\d{1,2}(.gif\\]\\#)";
            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(checkStr);
            return m.matches();
        }
        return false;
    }

    /**
     * Wraps the asset name as "#[name]#" and covers the whole marker with an ImageSpan of the
     * decoded asset, so the box holds the marker text while showing the picture. If the asset
     * cannot be opened, the marker has already been appended, so plain text is returned.
     */
    private SpannableStringBuilder getFace(String gif) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        try {
            String tempText = "#[" + gif + "]#";
            sb.append(tempText);
            sb.setSpan(new ImageSpan(this, BitmapFactory.decodeStream(getAssets().open(gif))), sb
                    .length()
                    - tempText.length(), sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb;
    }

    /**
     * Builds an entity stamped with the current date string. Source 0 is the customer, who gets
     * the customer's logo and the online flag; any other source gets the agent's logo. The
     * time-header flag is set only when DateUtils.isAfter reports a gap of more than 90 from
     * lastTime, and only then does lastTime move to now, so headers appear once per gap.
     */
    public ChatMsgEntity getChatInfo(String message, int source, int fileType, String fileName) {
        ChatMsgEntity info = new ChatMsgEntity();
        info.setMessage(message);
        info.setFromOrTo(source);
        Date currentDate = new Date();
        info.setDate(DateUtils.getDateEN());

        // Without a baseline, lastTime starts 120 seconds in the past, the same seed onResume
        // uses.
        if (lastTime == null) {
            lastTime = new Date();
            Calendar c1 = Calendar.getInstance();
            c1.setTime(lastTime);
            c1.add(Calendar.SECOND, -120);
            lastTime = c1.getTime();
        }

        if (DateUtils.isAfter(lastTime, currentDate, 90)) {
            info.setAfter(true);
            lastTime = currentDate;
        } else {
            info.setAfter(false);
        }
        info.setFileType(fileType);
        info.setFileName(fileName);
        // Always stamped with the open chat's customer; getMessage overwrites it for messages that
        // belong to other customers.
        info.setCustomerId(customerBean.userId);
        info.setUserId(spu.getUserId());
        if (source == 0) {
            info.setLogoUrl(customerBean.logoUrl);
            info.setOnline(true);
        } else {
            info.setLogoUrl(spu.getUserLogo());
        }
        return info;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //取消注册Sticky广播
        EventBus.getDefault().unregister(this);

        // 退出时将当前客户清空
        spu.setCurrentCustomer("");
        unregisterReceiver(screenShow);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void getMessage(TranObject msg) {
        ChatMessageResult chatMessageResult = (ChatMessageResult) msg.object;
        List<ChatMessageBean> msgs = chatMessageResult.msgs;
        boolean isUpate = false;
        if (msgs != null && msgs.size() > 0) {
            try {
                int msgSize = msgs.size();
                for (int i = 0; i < msgSize; i++) {
                    ChatMessageBean cmb = msgs.get(i);
                    if (cmb.messageType == MessageType.SYSTEM_PUSH_MSG) {
                        OrderMessageHandle orderMessageHandle = new OrderMessageHandle(this);
                        orderMessageHandle.handleMsg(cmb);
                    } else if (cmb.result == 1 && !spu.getDialogShow() && !ChatRunnable.isStop) {
                        if (cmb.errorCode == MessageType.ALREADY_LOGIN.getMsgType()) {
                            // The flag is set before the dialog opens, so errors arriving while it
                            // is shown do not open a second one.
                            spu.setDialogShow(true);
                            DialogUtils.getCallbackConfirmDialog(
                                    this,
                                    "该在线客服账号已在其他手机或电脑客户端登陆，您被踢下线了!",
                                    "重新登陆", "返回", new DialogUtils.YesCallback() {

                                        @Override
                                        public void callback() {

                                            spu.setDialogShow(false);
                                            chatManager
                                                    .chatLogin(new ChatManager.ChatManagerCallBack() {

                                                        @Override
                                                        public void handle(
                                                                Object... obj) {

                                                        }

                                                        @SuppressWarnings("unchecked")
                                                        @Override
                                                        public void handle(List obj) {

                                                        }
                                                    });
                                        }
                                    }, new DialogUtils.BackCallback() {

                                        @Override
                                        public void callback() {
                                            chatManager.logout();
                                        }
                                    });
                        } else if (cmb.errorCode == MessageType.SSO_LOGIN_INVAIL.getMsgType()) {
                            spu.setDialogShow(true);
                        } else if (cmb.errorCode == MessageType.USER_INVAIL.getMsgType()) {
                            spu.setDialogShow(true);
                        } else if (cmb.errorCode == MessageType.CERTIFICATE_OVERDATE.getMsgType()) {
                            // An expired certificate triggers a silent relogin without a dialog or
                            // the flag.
                            chatManager.chatLogin(null);
                        }
                    } else if (!ChatRunnable.isStop) {
                        // Only customer-to-agent messages play the sound, on the pool so
                        // MediaPlayer setup stays off the main thread.
                        if (cmb.sendType == SendType.customerToCSR) {
                            threadPool.execute(new Runnable() {

                                @Override
                                public void run() {
                                    MediaPlayer md = MediaPlayer
                                            .create(ChatActivity.this,
                                                    R.raw.gj_sound_ticktock);
                                    md.start();
                                }
                            });


                        }

                        String messageBody = cmb.messageBody;

                        ChatMsgEntity chatMsgEntityTemp = getChatInfo(messageBody,
                                ChatManager.getFromOrTo(cmb.sendType, cmb.messageBody), cmb.fileType, cmb.fileName);
                        chatMsgEntityTemp.setMsgId(cmb.msgId);
                        chatMsgEntityTemp.setDate(cmb.sendTime);
                        // When the message's cid differs from the agent's own stored cid, it is
                        // stamped with that cid and marked as uploaded.
                        if (!spu.getCid().equals(cmb.cid)) {
                            chatMsgEntityTemp.setCid(cmb.cid);
                            chatMsgEntityTemp.setUpload(true);
                        }
                        chatMsgEntityTemp.setMsgType(cmb.messageType.getMsgType());

                        // The summary row is read before the message is saved and captured as
                        // final, so the buyer callback decides between insert and update based on
                        // the state at arrival.
                        final TalkRecordsEntity tr = db.findFirst(Selector.from(TalkRecordsEntity.class)
                                .where("csrId", "=", spu.getUserId())
                                .and("userId", "=", cmb.customerId));

                        // Only messages for the open customer join the visible list and trigger
                        // the redraw; others get their own customer id and are stored only.
                        if (customerBean.userId.equals(cmb.customerId)) {
                            isUpate = true;
                            chatMsgEntityList.add(chatMsgEntityTemp);
                        } else {
                            chatMsgEntityTemp.setCustomerId(cmb.customerId);
                        }

                        db.saveBindingId(chatMsgEntityTemp);

                        ContactBuyerUtil.getInstance(this).contactBuyer(cmb, new ContactBuyerUtil.ChatCallback() {

                            @Override
                            public void handle(RecentContractsEntity user, ChatMessageBean cmb) {
                                if (tr == null) {
                                    TalkRecordsEntity talkRecordsEntity = new TalkRecordsEntity();
                                    talkRecordsEntity.setUserId(cmb.customerId);
                                    talkRecordsEntity.setUerName(user.getUerName());
                                    talkRecordsEntity.setCsrRemark(user.getCsrRemark());
                                    talkRecordsEntity.setLogoUrl(user.getLogoUrl());
                                    talkRecordsEntity.setTime(new Date());
                                    talkRecordsEntity.setCsrId(spu.getUserId());
                                    // A new summary row for another customer starts at one unread
                                    // message; for the current customer the default count stays.
                                    if (!user.getUserId().equals(customerBean.userId)) {
                                        talkRecordsEntity.setNoReadNum(1);
                                    }
                                    talkRecordsEntity.setFileType(cmb.fileType);
                                    talkRecordsEntity.setFileName(cmb.fileName);
                                    if (MessageType.REDIRECT_MSG.getMsgType() != (cmb.messageType.getMsgType())) {
                                        talkRecordsEntity.setDate(DateUtils.getDateEN());
                                        talkRecordsEntity.setLastNoReadMessage(cmb.messageBody);
                                    }
                                    try {
                                        db.saveBindingId(talkRecordsEntity);
                                    } catch (DbException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    if (MessageType.REDIRECT_MSG.getMsgType() != (cmb.messageType.getMsgType())) {
                                        tr.setLastNoReadMessage(cmb.messageBody);
                                        tr.setTime(new Date());
                                        tr.setFileType(cmb.fileType);
                                        tr.setFileName(cmb.fileName);
                                        tr.setDate(DateUtils.getDateEN());
                                    }
                                    // Existing rows for other customers gain one unread message
                                    // per push; the open customer's count is reset to 0 in
                                    // onResume.
                                    if (!user.getUserId().equals(customerBean.userId)) {
                                        tr.setNoReadNum(tr.getNoReadNum() + 1);
                                    }
                                    try {
                                        db.update(tr, null);
                                    } catch (DbException e) {
                                        e.printStackTrace();
                                    }
                                }
                                msgBox.showUnreadMsgCount();

                                // Upserts the buyer into the recent-contacts table. An existing
                                // row keeps its id and agent id, and both paths mark the buyer
                                // online with the current time.
                                try {
                                    RecentContractsEntity rc = db.findFirst(Selector.from(RecentContractsEntity.class)
                                            .where("userId", "=", user.getUserId())
                                            .and("csrId", "=", spu.getUserId()));
                                    if (rc == null) {
                                        user.setOnline(true);
                                        user.setCsrId(spu.getUserId());
                                        user.setTime(new Date());
                                        db.saveBindingId(user);
                                    } else {
                                        user.setId(rc.getId());
                                        user.setCsrId(rc.getCsrId());
                                        user.setOnline(true);
                                        user.setTime(new Date());
                                        db.update(user, null);
                                    }
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }

                // A single redraw for the whole batch, posted only if at least one message was
                // added to the visible list.
                if (isUpate) {
                    handler.sendMessage(handler.obtainMessage(1));
                }

            } catch (DbException e) {
                com.solnodor.sellersbussiness.platform.util.LogUtils.e(e.getMessage());
            }

        }
    }

    /**
     * 读取聊天表情
     */
    private void initStaticFaces() {
        // Lists the asset folder face/gif and removes the delete icon's name, because
        // faceViewPagerItem adds it back as the last cell of every page. On an exception the list
        // stays empty or partial.
        try {
            staticFacesList = new ArrayList<String>();
            String[] faces = getAssets().list("face/gif");
            for (int i = 0; i < faces.length; i++) {
                staticFacesList.add(faces[i]);
            }
            staticFacesList.remove("emotion_del_normal.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Page index for the local paging queries; initData resets it to 0 and onRefresh increments it
     * before each query.
     */
    private Integer pageNum = 0;

    /**
     * Server history page for onRefresh1. It starts at 2 because initData1 fetched page 1, and it
     * advances only when a page yields messages after filtering.
     */
    private int curPage = 2;

    @Override
    public void onRefresh() {
        try {
            pageNum++;
            List<ChatMsgEntity> chatMsgList = db.findAll(Selector.from(ChatMsgEntity.class)
                    .where("userId", "=", spu.getUserId())
                    .and("customerId", "=", customerBean.userId)
                    .orderBy("date", true).limit(PAGESIZE).offset((pageNum) * PAGESIZE));
            if (chatMsgList != null && chatMsgList.size() > 0) {
                for (int i = 0; i < chatMsgList.size(); i++) {
                    final ChatMsgEntity chatMsgEntityTemp = chatMsgList.get(i);
                    if (chatMsgEntityTemp.getFromOrTo() == 0) {
                        chatMsgEntityTemp.setOnline(true);
                    }
                    chatMsgEntityTemp.setAfter(true);
                    chatMsgEntityList.addFirst(chatMsgEntityTemp);
                }
            } else {
                ToastUtils.toastMessage(this, "没有更多的聊天记录", "i");
            }
            Message msg = handler.obtainMessage(0);
            handler.sendMessage(msg);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void onRefresh1() {
        // Fetches server page curPage and drops messages already held locally. Iterating backwards
        // with addFirst keeps the server's order: a page [a, b, c] ends up as a, b, c at the front
        // of the list.
        chatManager.getHisMsg(customerBean.userId, curPage, PAGESIZE,
                new ChatManager.ChatManagerCallBack() {

                    @Override
                    public void handle(Object... obj) {

                    }

                    @SuppressWarnings("unchecked")
                    @Override
                    public void handle(List chatMsgList) {
                        hisMsgFilter(chatMsgList, offlineAndNowMsgs);
                        if (chatMsgList != null && chatMsgList.size() > 0) {
                            for (int i = chatMsgList.size() - 1; i >= 0; i--) {
                                ChatMsgEntity chatMsgEntityTemp = (ChatMsgEntity) chatMsgList
                                        .get(i);
                                chatMsgEntityTemp.setAfter(true);
                                if (chatMsgEntityTemp.getFromOrTo() == 0) {
                                    chatMsgEntityTemp.setOnline(true);
                                }
                                chatMsgEntityList.addFirst(chatMsgEntityTemp);
                            }

                            curPage++;
                        } else {
                            ToastUtils.toastMessage(ChatActivity.this, "没有更多的聊天记录", "i");
                        }

                        Message msg = handler.obtainMessage(0);
                        handler.sendMessage(msg);
                    }
                });

    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            try {
                switch (msg.what) {
                    case 0: {
                        mLvAdapter.notifyDataSetChanged();

                        mListView.onRefreshCompleteHeader();
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                mListView.setSelection(1);
                            }
                        }, 100);
                        break;
                    }
                    case 1: {
                        // Same guard as in sendMsg, for an adapter built before createSession
                        // replaced customerBean.
                        if (mLvAdapter.getCustomerBean() == null) {
                            mLvAdapter.setCustomerBean(customerBean);
                        }
                        mLvAdapter.setList(chatMsgEntityList);
                        mLvAdapter.notifyDataSetChanged();
                        break;
                    }
                    case 2: {
                        ChatMsgEntity newMsgEntity = (ChatMsgEntity) msg.obj;
                        mLvAdapter.removeChatMsgEntity(msg.arg1);
                        chatMsgEntityList.add(newMsgEntity);
                        mLvAdapter.setList(chatMsgEntityList);
                        mLvAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            } catch (Exception e) {
                String message = e.getMessage();
                if (message == null) {
                    message = "unknown exception";
                }
                Log.e("chatActivity.handle", message);
            }

        }
    };

    /**
     * Fires swipeLeftToRight on a left-to-right fling over the message list. It returns false, so
     * the fling is not consumed.
     */
    class MessageListBackwardGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            if (isSwipeLeftToRight(e1, e2, velocityX)) {
                swipeLeftToRight();
            }

            return false;
        }
    }

    /**
     * Tells the chat service that this customer's messages were read, sending the ticket, the cid
     * and the type; onResume passes type 0. The random t parameter makes every request URL unique,
     * so a cached response is never reused. Both outcomes are only logged.
     */
    public void noticeServiceReadMsg(int type) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("sut", spu.getTicket());
        params.addQueryStringParameter("cid", spu.getCid());
        // 顾客ID
        params.addQueryStringParameter("customerId", customerBean.getUserId());
        params.addQueryStringParameter("type", String.valueOf(type));
        params.addQueryStringParameter("t", "" + Math.random());

        BulterHttpUtils.getInstance().request(HttpRequest.HttpMethod.GET,
                "http://webim.mall.example/csr/inshop/readedNotice.action", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> resp) {
                        com.solnodor.sellersbussiness.platform.util.LogUtils.e("通知服务器已读消息成功！");
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        com.solnodor.sellersbussiness.platform.util.LogUtils.e("通知服务器已读消息失败！");
                    }
                });
    }


    public void showSoftInputView() {
        InputMethodManager manager = ((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE));
        manager.showSoftInput(input, 0);
    }

    @Override
    public void onResume() {
        EventBus.getDefault().post(FlightMsgTipService.MsgTipDisplay.OFF);
        Log.w("百度统计", "ChatActivity.onResume()");
        super.onResume();
        msgBox.init(customerBean.userId);
        noticeServiceReadMsg(0);
        mHomeWatcher.startWatch();

        // 初始化词条
        initQuickReaponse();

        TalkRecordsEntity tr = null;
        try {
            tr = db.findFirst(Selector.from(TalkRecordsEntity.class)
                    .where("csrId", "=", spu.getUserId())
                    .and("userId", "=", customerBean.getUserId()));
            if (tr != null) {
                if (TextUtils.isEmpty(tr.getDate())) {
                    lastTime = new Date();
                    Calendar c1 = Calendar.getInstance();
                    c1.setTime(lastTime);
                    c1.add(Calendar.SECOND, -120);
                    lastTime = c1.getTime();
                } else {
                    // With a stored date, the next time header is measured from this
                    // conversation's last message instead of from a fixed offset.
                    lastTime = DateUtils.getDate(tr.getDate());
                }
                tr.setNoReadNum(0);
                db.update(tr, "noReadNum");
            } else {
                lastTime = new Date();
                Calendar c1 = Calendar.getInstance();
                c1.setTime(lastTime);
                c1.add(Calendar.SECOND, -120);
                lastTime = c1.getTime();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

        NotificationManager manager = application.getMnotificationManager();
        if (manager != null) {
            manager.cancel(0);
            application.setMessageNum(0);
        }

        synHisMsg();
        spu.setIsOnBack(false);
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        EventBus.getDefault().post(FlightMsgTipService.MsgTipDisplay.ON);
        Log.w("百度统计", "ChatActivity.onPause()");
        super.onPause();

        mHomeWatcher.stopWatch();
        StatService.onPause(this);
    }

    /**
     * Receiver registered in onCreate for the three screen actions described there.
     */
    private BroadcastReceiver screenShow = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                refreshDate();

            } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                spu.setIsOnBack(true);
            } else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                refreshDate();
            }
        }
    };

    @Override
    public void refreshDate() {
        initData();
    }

    /**
     * Deletes this chat's rows whose "time" column is more than three calendar months old,
     * comparing against a Date instead of the date string initData uses.
     */
    public void clearNowMsgs() {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.MONTH, -3);
            db.delete(ChatMsgEntity.class, WhereBuilder.b("userId", "=", spu.getUserId()).and("customerId", "=", customerBean.userId)
                    .and("time", "<", calendar.getTime()));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


    /**
     * Deletes only redirect-type messages between this agent and customer; back() calls it before
     * finishing.
     */
    public void clearRedirectMsg() {
        try {
            db.delete(ChatMsgEntity.class, WhereBuilder.b("userId", "=", spu.getUserId()).and("customerId", "=", customerBean.userId)
                    .and("msgType", "=", MessageType.REDIRECT_MSG.getMsgType()));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * EventBus payload carrying a quick phrase to send; onEventMainThread(ChatMsgEvent) reads its
     * private msg field directly, which the outer class may do.
     */
    public static class ChatMsgEvent {
        private String msg;


        public ChatMsgEvent(String msg) {
            this.msg = msg;
        }
    }
}
