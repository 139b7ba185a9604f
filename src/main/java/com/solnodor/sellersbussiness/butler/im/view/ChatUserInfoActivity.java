/*
 * Shows a chat customer's profile screen, with two tabs that swap an order list or a detail
 * fragment into one container, and a "more" panel of actions on that customer. Each action that
 * changes the customer calls a server endpoint with GET. On success it patches the matching local
 * recent-contact and talk-record rows, then finishes the screen through the handler. The screen
 * reads memberId and endUserId from the launching intent's extras, and memberId can later be
 * replaced by a Long event from EventBus. Which action panel appears depends on the member and
 * blacklist flags held by MyApplication.
 */
package com.solnodor.sellersbussiness.butler.im.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.base.BaseActivity;
import com.solnodor.sellersbussiness.butler.common.http.BulterResponseCode;
import com.solnodor.sellersbussiness.butler.common.http.CommonHttpUtils;
import com.solnodor.sellersbussiness.butler.common.sys.MyApplication;
import com.solnodor.sellersbussiness.butler.common.util.DbKit;
import com.solnodor.sellersbussiness.butler.im.bean.entity.RecentContractsEntity;
import com.solnodor.sellersbussiness.butler.im.bean.entity.TalkRecordsEntity;
import com.solnodor.sellersbussiness.butler.im.parser.SingleContractsParse;
import com.solnodor.sellersbussiness.butler.order.view.ChatUserOrderListFragment;
import com.solnodor.sellersbussiness.platform.bean.model.CommonBean;
import com.solnodor.sellersbussiness.platform.parsers.CommonParse;
import com.solnodor.sellersbussiness.platform.util.DialogUtils;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;
import com.solnodor.sellersbussiness.platform.util.commons.StringUtils;
import com.solnodor.sellersbussiness.platform.util.commons.ToastUtils;

import de.greenrobot.event.EventBus;

import org.json.JSONException;

/**
 * Activity whose layout comes from the ContentView annotation; ViewUtils.inject applies it and
 * fills every ViewInject field, so those fields stay null until onCreate has run that call.
 */
@ContentView(R.layout.chat_user_info)
public class ChatUserInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Used as the fragment tag for both tabs, so each tab switch replaces the fragment under the
     * same tag in the same container.
     */
    private final static String TAG = "ChatUserInfoActivity";
    @ViewInject(R.id.chat_userInfo_order)
    private Button chatUserInfoOrderBtn;
    @ViewInject(R.id.chat_userInfo_detail)
    private Button chatUserInfoDetailBtn;
    @ViewInject(R.id.chat_userinfo_more)
    private TextView chatUserInfoMoreTv;
    @ViewInject(R.id.chat_userInfo_modify_userName)
    private TextView chatUserInfoModifyName;
    @ViewInject(R.id.chat_userInfo_move_customer)
    private TextView chatUserInfoMoveCustomer;
    @ViewInject(R.id.chat_userInfo_add_blacklist)
    private TextView chatUserInfoAddBlacklist;
    @ViewInject(R.id.chat_userInfo_delete_customer)
    private TextView chatUserInfoDeleteCustomer;
    @ViewInject(R.id.chat_userInfo_cancel)
    private TextView chatUserInfoCancel;

    @ViewInject(R.id.chat_userinfo_more_layout)
    private RelativeLayout chatUserInfoMoreLayout;
    @ViewInject(R.id.chat_userInfo_operate_layout)
    private LinearLayout memberOperateLayout;
    @ViewInject(R.id.chat_userInfo_nomember_operate_layout)
    private LinearLayout noMemberOperateLayout;
    @ViewInject(R.id.chat_userInfo_isblacklist_operate_layout)
    private LinearLayout isBlackListOperateLayout;
    @ViewInject(R.id.chat_userInfo_moveout_blackList)
    private TextView moveOutBlackList;
    @ViewInject(R.id.chat_userInfo_add_customer_to)
    private TextView addCustomerTo;
    /**
     * Read from the launching extras; an EventBus Long event may overwrite it later, and
     * deleteContract sends the current value.
     */
    private Long memberId;
    /**
     * Customer id read from the launching extras; it keys every local database lookup and is sent
     * as customerId to the blacklist endpoints.
     */
    private Long endUserId;
    private HttpHandler<String> requestDeleteCustomerTask;
    private HttpHandler<String> requestAddBlacklistTask;
    private HttpHandler<String> requestMoveOutBlackList;
    private Activity context;
    private SharePreferenceUtil spu;
    private DbUtils db;
    private MyApplication application;
    /**
     * Contact parsed from the last successful move-out or add-customer response; its memberId is
     * copied into the local rows and, in addCustomerTo, passed on to the group manager.
     */
    private RecentContractsEntity oldMember = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any injected view is touched below, since it sets the content view and
        // assigns the annotated fields.
        ViewUtils.inject(this);
        context = this;
        // The launching intent must carry extras, because the getLong and getBoolean calls below
        // read from this bundle directly.
        Bundle bundle = getIntent().getExtras();
        // Registration lets onEventMainThread receive posted Long events; onDestroy undoes it.
        EventBus.getDefault().register(this);
        spu = new SharePreferenceUtil(context, "userinfo");
        db = DbKit.getDatabase();
        application = (MyApplication) getApplication();
        // Bundle.getLong returns 0 when the key is absent, so a missing id becomes 0 and not null.
        memberId = bundle.getLong("memberId");
        endUserId = bundle.getLong("endUserId");
        chatUserInfoOrderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the pressed button and enabling the other one marks the active tab and
                // stops a second tap from rebuilding the same fragment.
                chatUserInfoOrderBtn.setEnabled(false);
                chatUserInfoDetailBtn.setEnabled(true);
                ChatUserOrderListFragment fr = new ChatUserOrderListFragment();
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                Bundle bundle = new Bundle();
                bundle.putLong("endUserId", endUserId);
                fr.setArguments(bundle);
                // replace removes whatever fragment sits in the container, so only one tab's
                // fragment is shown at a time.
                ft.replace(R.id.chat_order_grf_list_content, fr, TAG);
                // Commits even after the activity state has been saved; in that case the change
                // can be lost on restore, but no exception is thrown.
                ft.commitAllowingStateLoss();
                // The label argument is a readable Chinese string; it is passed to
                // StatService.onEvent exactly as written.
                StatService.onEvent(context, "ChatCustomerOrder", "顾客订单信息PV", 1);
            }
        });
        chatUserInfoDetailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chatUserInfoOrderBtn.setEnabled(true);
                chatUserInfoDetailBtn.setEnabled(false);
                // Unlike the order tab, the detail fragment also receives memberId, as the value
                // held at the moment of the tap.
                ChatUserDetailFragment fr = new ChatUserDetailFragment();
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                Bundle bundle = new Bundle();
                bundle.putLong("endUserId", endUserId);
                bundle.putLong("memberId", memberId);
                fr.setArguments(bundle);
                ft.replace(R.id.chat_order_grf_list_content, fr, TAG);
                ft.commitAllowingStateLoss();
                StatService.onEvent(context, "ChatCustomerMessage", "顾客资料信息PV", 1);
            }
        });
        // Picks the first tab. It works only because both listeners are set above; performClick
        // runs the registered listener on the spot. With the flag set the detail tab opens,
        // otherwise the order tab.
        if (bundle.getBoolean("isChatTitleClick")) {
            chatUserInfoDetailBtn.performClick();
        } else {
            chatUserInfoOrderBtn.performClick();
        }
        // All remaining clickable views go through the onClick(View) switch below, keyed by view
        // id.
        chatUserInfoMoreTv.setOnClickListener(this);
        chatUserInfoModifyName.setOnClickListener(this);
        chatUserInfoMoveCustomer.setOnClickListener(this);
        chatUserInfoAddBlacklist.setOnClickListener(this);
        chatUserInfoDeleteCustomer.setOnClickListener(this);
        chatUserInfoCancel.setOnClickListener(this);
        noMemberOperateLayout.setOnClickListener(this);
        moveOutBlackList.setOnClickListener(this);
        addCustomerTo.setOnClickListener(this);
    }


    /**
     * 返回
     */
    @OnClick(R.id.chat_userInfo_return)
    public void chat_userInfo_returnOnclick(View v) {
        ChatUserInfoActivity.this.finish();
    }

    /**
     * Created while the activity is built, so it runs on that thread's looper. Any message it gets
     * finishes the screen; the network callbacks post to it after a successful change.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ChatUserInfoActivity.this.finish();
        }
    };

    /**
     * EventBus delivers every posted Long here on the main thread, and this replaces memberId, for
     * example the id later sent by deleteContract.
     */
    public void onEventMainThread(Long _memberId) {
        this.memberId = _memberId;
    }

    @Override
    protected void onDestroy() {
        // Unregisters before the activity goes away, so EventBus no longer holds it or delivers
        // events to it.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Each action case also hides the more panel after it starts its work, so the panel closes
        // whether the request later succeeds or fails.
        switch (v.getId()) {
            case R.id.chat_userinfo_more://更多
                chatUserInfoMoreLayout.setVisibility(View.VISIBLE);
                // The three operation layouts are mutually exclusive. isMember is checked first,
                // so if both flags are true the member layout wins; with neither flag set, the
                // non-member layout shows.
                if (application.isMember()) {
                    memberOperateLayout.setVisibility(View.VISIBLE);
                    noMemberOperateLayout.setVisibility(View.GONE);
                    isBlackListOperateLayout.setVisibility(View.GONE);
                } else if (application.isBlackMember()) {
                    memberOperateLayout.setVisibility(View.GONE);
                    noMemberOperateLayout.setVisibility(View.GONE);
                    isBlackListOperateLayout.setVisibility(View.VISIBLE);
                } else {
                    memberOperateLayout.setVisibility(View.GONE);
                    noMemberOperateLayout.setVisibility(View.VISIBLE);
                    isBlackListOperateLayout.setVisibility(View.GONE);
                }
                StatService.onEvent(context, "ChatUserInfoClick", "更多", 1);
                break;
            case R.id.chat_userInfo_modify_userName://修改备注名
                toModifyNickName();
                chatUserInfoMoreLayout.setVisibility(View.GONE);
                StatService.onEvent(context, "ChatUserInfoClick", "修改备注名", 1);
                break;
            case R.id.chat_userInfo_move_customer://移动顾客到
                toGroupManager();
                chatUserInfoMoreLayout.setVisibility(View.GONE);
                StatService.onEvent(context, "ChatUserInfoClick", "移动顾客到", 1);
                break;
            case R.id.chat_userInfo_add_blacklist://加入黑名单
                addBlackList();
                chatUserInfoMoreLayout.setVisibility(View.GONE);
                StatService.onEvent(context, "ChatUserInfoClick", "加入黑名单", 1);
                break;
            case R.id.chat_userInfo_delete_customer://删除顾客
                showDeleteContractDialog();
                chatUserInfoMoreLayout.setVisibility(View.GONE);
                StatService.onEvent(context, "ChatUserInfoClick", "删除顾客", 1);
                break;
            // Tapping the non-member layout itself, and not a child row, sends the blacklist-add
            // request. Unlike the other cases, it logs no statistics event.
            case R.id.chat_userInfo_nomember_operate_layout:
                addBlackList();
                chatUserInfoMoreLayout.setVisibility(View.GONE);
                break;
            case R.id.chat_userInfo_moveout_blackList:
                moveOutBlackList();
                chatUserInfoMoreLayout.setVisibility(View.GONE);
                StatService.onEvent(context, "ChatUserInfoClick", "移出黑名单", 1);
                break;
            case R.id.chat_userInfo_add_customer_to:
                addCustomerTo();
                chatUserInfoMoreLayout.setVisibility(View.GONE);
                StatService.onEvent(context, "ChatUserInfoClick", "移动顾客到", 1);
                break;
            // Only hides the more panel; no request is made.
            case R.id.chat_userInfo_cancel://取消
                chatUserInfoMoreLayout.setVisibility(View.GONE);
                chatUserInfoMoreLayout.setVisibility(View.GONE);
                StatService.onEvent(context, "ChatUserInfoClick", "取消", 1);
                break;
            default:
                chatUserInfoMoreLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 跳转到修改备注名界面
     */
    private void toModifyNickName() {
        // Both ids go into a nested bundle under "userInfo", so the receiving screen has to read
        // that bundle extra and not top-level extras.
        Intent intent = new Intent(context, ModifyNickNameActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("memberId", memberId);
        bundle.putLong("endUserId", endUserId);
        intent.putExtra("userInfo", bundle);
        startActivity(intent);
        // Hides the more panel again; onClick also hides it after this call returns.
        chatUserInfoMoreLayout.setVisibility(View.GONE);
    }

    /**
     * 跳转到群组管理界面
     */
    private void toGroupManager() {
        Intent intent = new Intent(context, GroupManagerActivity.class);
        // Passes only memberId as a top-level extra; endUserId is not sent to the group manager
        // from this path.
        intent.putExtra("memberId", memberId);
        startActivity(intent);
    }


    /**
     * 是否删除联系人的Dialog
     */
    private void showDeleteContractDialog() {
        String message = "确定要删除这位顾客吗？";
        String positiveText = "删除";
        String negativeText = "取消";
        // Confirm-dialog wrapper: the yes callback starts the delete request, and the back
        // callback is empty, so cancelling only closes the dialog.
        DialogUtils.getCallbackConfirmDialog(context, message, positiveText, negativeText, new DialogUtils.YesCallback() {
            @Override
            public void callback() {
                deleteContract();
            }
        }, new DialogUtils.BackCallback() {
            @Override
            public void callback() {

            }
        });
    }

    /**
     * 移出黑名单
     */
    private void moveOutBlackList() {
        RequestParams params = new RequestParams();
        // Session ticket taken from the "userinfo" preferences; all four requests in this class
        // send it as sut.
        params.addQueryStringParameter("sut", spu.getTicket());
        params.addQueryStringParameter("customerId", endUserId + "");
        // customerType is always "0" in the blacklist requests made here.
        params.addQueryStringParameter("customerType", "0");
        // A fresh random number per call, so no two requests share the same query string.
        params.addQueryStringParameter("t", Math.random() + "");
        requestMoveOutBlackList = CommonHttpUtils.getInstance().request(HttpRequest.HttpMethod.GET, "http://webim.shop.example/csr/inshop/blacklist/remove.action", params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // An empty body counts as a network error and shows the same toast as onFailure.
                if (StringUtils.isEmpty(responseInfo.result)) {
                    ToastUtils.showShortToast(context, "网络请求异常，请稍后再试！");
                } else {
                    try {
                        CommonParse cp = new CommonParse();
                        CommonBean bean = cp.parse(responseInfo.result);
                        // Work goes on only if parsing gave a bean with a non-empty shttpResult
                        // and the success code; any other code is dropped here without a message.
                        if (bean != null && !TextUtils.isEmpty(bean.getShttpResult())) {
                            if (bean.getCode() == BulterResponseCode.SUCCESS.code()) {
                                if (bean.getData() != null) {
                                    // The response body is read again as a single contact; only
                                    // its memberId is used below.
                                    oldMember = SingleContractsParse.parse(bean.getShttpResult());
                                    try {
                                        // Both lookups are keyed by the logged-in user's id as
                                        // csrId and the customer as userId; findFirst gives null
                                        // when there is no row, so each update is guarded.
                                        RecentContractsEntity contractsEntity = db.findFirst(Selector.from(RecentContractsEntity.class).where("csrId", "=", spu.getUserId()).and("userId", "=", endUserId));
                                        TalkRecordsEntity talkRecordsEntity = db.findFirst(Selector.from(TalkRecordsEntity.class).where("csrId", "=", spu.getUserId()).and("userId", "=", endUserId));
                                        if (contractsEntity != null) {
                                            // Puts the contact back in the application's default
                                            // group and stores the member id the server returned.
                                            contractsEntity.setGroupId(application.getDefaultGroupId());
                                            contractsEntity.setMemberId(oldMember.getMemberId());
                                            db.saveOrUpdate(contractsEntity);
                                        }
                                        if (talkRecordsEntity != null) {
                                            talkRecordsEntity.setMemberId(oldMember.getMemberId());
                                            db.saveOrUpdate(talkRecordsEntity);
                                        }
                                    } catch (DbException e) {
                                        // A database error is only printed; the toast and the
                                        // finish below still follow.
                                        e.printStackTrace();
                                    }
                                }
                                // Finishes the screen on any success code, even when data was null
                                // and no local row changed.
                                handler.obtainMessage().sendToTarget();
                                ToastUtils.showShortToast(context, "移出黑名单成功！");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                ToastUtils.showShortToast(context, "网络请求异常，请稍后再试！");
            }
        });
    }


    /**
     * add the customer to
     */
    private void addCustomerTo() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("sut", spu.getTicket());
        params.addQueryStringParameter("customerId", endUserId + "");
        params.addQueryStringParameter("customerType", "0");
        params.addQueryStringParameter("t", Math.random() + "");
        // Sends the same endpoint and parameters as moveOutBlackList; only the success handling
        // differs, since here it opens the group manager.
        requestMoveOutBlackList = CommonHttpUtils.getInstance().request(HttpRequest.HttpMethod.GET, "http://webim.shop.example/csr/inshop/blacklist/remove.action", params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (StringUtils.isEmpty(responseInfo.result)) {
                    ToastUtils.showShortToast(context, "网络请求异常，请稍后再试！");
                } else {
                    try {
                        CommonParse cp = new CommonParse();
                        CommonBean bean = cp.parse(responseInfo.result);
                        if (bean != null && !TextUtils.isEmpty(bean.getShttpResult())) {
                            if (bean.getCode() == BulterResponseCode.SUCCESS.code()) {
                                // With data, the local rows are patched as in moveOutBlackList,
                                // and the returned memberId goes on to the group manager. Without
                                // data, only endUserId is passed, wrapped in a bundle named
                                // "addCustomerTo".
                                if (bean.getData() != null) {
                                    oldMember = SingleContractsParse.parse(bean.getShttpResult());
                                    try {
                                        RecentContractsEntity contractsEntity = db.findFirst(Selector.from(RecentContractsEntity.class).where("csrId", "=", spu.getUserId()).and("userId", "=", endUserId));
                                        TalkRecordsEntity talkRecordsEntity = db.findFirst(Selector.from(TalkRecordsEntity.class).where("csrId", "=", spu.getUserId()).and("userId", "=", endUserId));
                                        if (contractsEntity != null) {
                                            contractsEntity.setGroupId(application.getDefaultGroupId());
                                            contractsEntity.setMemberId(oldMember.getMemberId());
                                            db.saveOrUpdate(contractsEntity);
                                        }
                                        if (talkRecordsEntity != null) {
                                            talkRecordsEntity.setMemberId(oldMember.getMemberId());
                                            db.saveOrUpdate(talkRecordsEntity);
                                        }
                                    } catch (DbException e) {
                                        e.printStackTrace();
                                    }
                                    Intent intent = new Intent();
                                    // The member id string from the parsed contact is turned into
                                    // a Long; Long.valueOf throws NumberFormatException if it is
                                    // not a decimal number.
                                    intent.putExtra("memberId", Long.valueOf(oldMember.getMemberId()));
                                    intent.setClass(ChatUserInfoActivity.this, GroupManagerActivity.class);
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(ChatUserInfoActivity.this, GroupManagerActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putLong("endUserId", endUserId);
                                    intent.putExtra("addCustomerTo", bundle);
                                    startActivity(intent);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                ToastUtils.showShortToast(context, "网络请求异常，请稍后再试！");
            }
        });
    }


    /**
     * 删除联系人
     */
    private void deleteContract() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("sut", spu.getTicket());
        // The group id comes from a static field on ChatUserDetailFragment and not from this
        // activity, so it holds whatever that class last stored.
        params.addQueryStringParameter("groupId", ChatUserDetailFragment.groupId + "");
        params.addQueryStringParameter("memberId", memberId + "");
        params.addQueryStringParameter("t", Math.random() + "");
        requestDeleteCustomerTask = CommonHttpUtils.getInstance().request(HttpRequest.HttpMethod.GET, "http://webim.shop.example/csr/inshop/customerGroup/delMember.action", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (StringUtils.isEmpty(responseInfo.result)) {
                    ToastUtils.showShortToast(context, "网络请求异常，请稍后再试！");
                } else {
                    try {
                        CommonParse cp = new CommonParse();
                        CommonBean bean = cp.parse(responseInfo.result);
                        if (bean != null && !TextUtils.isEmpty(bean.getShttpResult())) {
                            if (bean.getCode() == BulterResponseCode.SUCCESS.code()) {
                                try {
                                    RecentContractsEntity contractsEntity = db.findFirst(Selector.from(RecentContractsEntity.class).where("csrId", "=", spu.getUserId()).and("userId", "=", endUserId));
                                    TalkRecordsEntity talkRecordsEntity = db.findFirst(Selector.from(TalkRecordsEntity.class).where("csrId", "=", spu.getUserId()).and("userId", "=", endUserId));
                                    if (contractsEntity != null) {
                                        // Resets the contact to group 0, clears the remark and
                                        // sets memberId to "0"; the talk record gets the same
                                        // remark and member reset.
                                        contractsEntity.setGroupId(0);
                                        contractsEntity.setCsrRemark("");
                                        contractsEntity.setMemberId("0");
                                        db.saveOrUpdate(contractsEntity);
                                    }
                                    if (talkRecordsEntity != null) {
                                        talkRecordsEntity.setCsrRemark("");
                                        talkRecordsEntity.setMemberId("0");
                                        db.saveOrUpdate(talkRecordsEntity);
                                    }
                                    // The success toast only shows when both saves worked, but the
                                    // screen finishes either way, because the handler message is
                                    // sent outside this try.
                                    ToastUtils.showShortToast(context, "删除顾客成功！");
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                                handler.obtainMessage().sendToTarget();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                ToastUtils.showShortToast(context, "网络请求异常，请稍后再试！");
            }
        });
    }

    /**
     * 加入黑名单
     */
    private void addBlackList() {
        RequestParams params = new RequestParams();
        // Same query parameters as the move-out request, only in a different order; order has no
        // effect on GET parameters.
        params.addQueryStringParameter("customerType", "0");
        params.addQueryStringParameter("sut", spu.getTicket());
        params.addQueryStringParameter("customerId", endUserId + "");
        params.addQueryStringParameter("t", Math.random() + "");
        requestAddBlacklistTask = CommonHttpUtils.getInstance().request(HttpRequest.HttpMethod.GET, "http://webim.shop.example/csr/inshop/blacklist/add.action", params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (StringUtils.isEmpty(responseInfo.result)) {
                    ToastUtils.showShortToast(context, "网络请求异常，请稍后再试！");
                } else {
                    try {
                        CommonParse cp = new CommonParse();
                        CommonBean bean = cp.parse(responseInfo.result);
                        if (bean != null && !TextUtils.isEmpty(bean.getShttpResult())) {
                            if (bean.getCode() == BulterResponseCode.SUCCESS.code()) {
                                try {
                                    RecentContractsEntity contractsEntity = db.findFirst(Selector.from(RecentContractsEntity.class).where("csrId", "=", spu.getUserId()).and("userId", "=", endUserId));
                                    TalkRecordsEntity talkRecordsEntity = db.findFirst(Selector.from(TalkRecordsEntity.class).where("csrId", "=", spu.getUserId()).and("userId", "=", endUserId));
                                    if (contractsEntity != null) {
                                        // Moves the local contact into the application's blacklist
                                        // group and clears its remark and member id, as the delete
                                        // path does.
                                        contractsEntity.setGroupId(application.getBlackGroupId());
                                        contractsEntity.setCsrRemark("");
                                        contractsEntity.setMemberId("0");
                                        db.saveOrUpdate(contractsEntity);
                                    }
                                    if (talkRecordsEntity != null) {
                                        talkRecordsEntity.setCsrRemark("");
                                        talkRecordsEntity.setMemberId("0");
                                        db.saveOrUpdate(talkRecordsEntity);
                                    }
                                    ToastUtils.showShortToast(context, "加入黑名单成功！");
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                                // Finishes the screen after a successful blacklist add, even if
                                // the local update failed.
                                handler.obtainMessage().sendToTarget();
                            } else if (bean.getCode() != -1) {
                                ToastUtils.showShortToast(context, bean.getCodeMsg());
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // Transport failures give only a toast; the screen stays open and no local row
                // changes.
                ToastUtils.showShortToast(context, "网络请求异常，请稍后再试！");
            }
        });
    }


}
