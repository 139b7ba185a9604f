/*
 * Shows the signed-in service user's contact groups in a pull-to-refresh expandable list, loading
 * groups and members over HTTP and caching members in a local database. A refresh either rebuilds
 * the groups from the last downloaded list or clears everything and requests the groups again. The
 * groups response goes through loadGroupsData, which fills contractsGroups and contractsMap, the
 * list and map the adapter reads. Expanding a group requests its members, or the blacklist for the
 * black group, stores each member in the database, and then fills that group's child list. Tapping
 * a contact opens the chat screen and clears its unread count through the static
 * addTalkRecordsEntity. That method depends on the static db, spu and chat_totalnum fields, which
 * initControl sets.
 */
package com.solnodor.sellersbussiness.butler.im.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.http.BulterResponseCode;
import com.solnodor.sellersbussiness.butler.common.http.CommonHttpUtils;
import com.solnodor.sellersbussiness.butler.common.service.FlightMsgTipService;
import com.solnodor.sellersbussiness.butler.common.sys.MyApplication;
import com.solnodor.sellersbussiness.butler.common.util.DbKit;
import com.solnodor.sellersbussiness.butler.im.adapter.ExpandableListAdapter;
import com.solnodor.sellersbussiness.butler.im.bean.entity.ContractsGroupsEntity;
import com.solnodor.sellersbussiness.butler.im.bean.entity.RecentContractsEntity;
import com.solnodor.sellersbussiness.butler.im.bean.entity.TalkRecordsEntity;
import com.solnodor.sellersbussiness.butler.im.bean.vo.ContractsGroupType;
import com.solnodor.sellersbussiness.butler.im.bean.vo.UserStatus;
import com.solnodor.sellersbussiness.butler.im.parser.ChatParse;
import com.solnodor.sellersbussiness.butler.im.parser.ContractsGroupsParse;
import com.solnodor.sellersbussiness.butler.im.parser.ContractsParse;
import com.solnodor.sellersbussiness.platform.bean.model.CommonBean;
import com.solnodor.sellersbussiness.platform.util.AppUtils;
import com.solnodor.sellersbussiness.platform.util.DialogUtils;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;
import com.solnodor.sellersbussiness.platform.util.commons.StringUtils;
import com.solnodor.sellersbussiness.platform.util.commons.ToastUtils;
import com.solnodor.sellersbussiness.platform.views.RequestLoadingWeb;
import com.solnodor.sellersbussiness.platform.views.XExpandableListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 联系人分组视图界面.
 */

public class ContractsGroupFragment extends Fragment implements XExpandableListView.IXListViewListener {

    /**
     * Also set as the xUtils LogUtils tag prefix in onCreateView.
     */
    private final static String TAG = "ContractsGroupFragment";

    /**
     * Static so that the static addTalkRecordsEntity can reach it; initControl assigns it, so it
     * stays null until this fragment has built its view once.
     */
    private static DbUtils db;
    /**
     * Not referenced by any shown method.
     */
    private Handler handler = new Handler();
    private Context mContext;
    /** 本地存储工具类. */
    private static SharePreferenceUtil spu;
    /** 未读消息总数 */
    private static int totalNoReadNum;
    /** 视图加载动画. */
    private RequestLoadingWeb showErrorDialog;
    /**
     * Handles for the three in-flight requests, kept so stopContractsTask can cancel them on
     * refresh and on pause.
     */
    private HttpHandler<String> requestBlackTask;
    private HttpHandler<String> requestContractsTask;
    private HttpHandler<String> requestGroupsTask;

    /**
     * Holds app-wide state: the default and black group ids and the flag that limits the
     * empty-contacts hint dialog.
     */
    private MyApplication application;

    /**
     * Custom list view that provides pull-to-refresh, load-more and the empty-list image.
     */
    private XExpandableListView xexpandablelistview;

    /**
     * Built over the same contractsGroups list and contractsMap instance, so those are always
     * cleared and refilled in place, never reassigned.
     */
    private ExpandableListAdapter expandableListAdapter;

    /**
     * Members received for the group most recently expanded; replaced on each members response.
     */
    private List<RecentContractsEntity> customerBindIDList = null;

    /**
     * Blacklist members from the latest blacklist response.
     */
    private List<RecentContractsEntity> contractsBlackList = null;

    /** The contracts groups. */
    private List<ContractsGroupsEntity> contractsGroups = null;

    /**
     * Groups as parsed from the server, each tagged with the current user id. The offline refresh
     * path rebuilds the view from this list without clearing it.
     */
    private List<ContractsGroupsEntity> contractsGroupsdb = null;

    /** The contracts map. */
    private Map<Integer, List<RecentContractsEntity>> contractsMap = null;

    /**
     * Unread-count badge owned by the host activity's layout. It is static for
     * addTalkRecordsEntity and is nulled in onDestroyView, so badge updates are skipped while no
     * view exists.
     */
    private static TextView chat_totalnum;

    /**
     * Not referenced by any shown method.
     */
    private Date lastDate = null;

    /*
     * (non-Javadoc)
     * @see
     * android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater
     * , android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Context and application are read once per view creation and used by the request
        // callbacks and loadGroupsData.
        mContext = getActivity();
        application = (MyApplication) getActivity().getApplication();
        // A static field of the xUtils logger, so the prefix applies to all of its log calls, not
        // only this fragment's.
        LogUtils.customTagPrefix = TAG;
        // Inflated without a parent, so the layout's root layout parameters are not applied
        // against the container.
        View mBaseView = inflater.inflate(R.layout.fragment_contracts_groups, null);
        // Controls must exist before initEvent, because the listeners are attached to the list and
        // the loading overlay created here.
        initControl(mBaseView);
        initEvent();
        return mBaseView;
    }

    /**
     * 初始化控件.
     */
    private void initControl(View mBaseView) {
        // 初始化数据库
        db = DbKit.getDatabase();

        // Looked up in the activity, not in this fragment's view. It is null if the activity
        // layout lacks the badge, and addTalkRecordsEntity checks for that.
        chat_totalnum = (TextView) getActivity().findViewById(R.id.chat_totalnum);
        // 本地存储工具类
        spu = new SharePreferenceUtil(getActivity(), "userinfo");
        // All lists and the map are recreated on every view creation, so data from an earlier view
        // is dropped.
        contractsGroups = new ArrayList<ContractsGroupsEntity>();
        contractsGroupsdb = new ArrayList<ContractsGroupsEntity>();
        customerBindIDList = new ArrayList<RecentContractsEntity>();
        contractsBlackList = new ArrayList<RecentContractsEntity>();
        contractsMap = new HashMap<Integer, List<RecentContractsEntity>>();
        xexpandablelistview = (XExpandableListView) mBaseView.findViewById(R.id.Contracts_groups);
        // The adapter receives these exact instances. Later in-place changes followed by
        // notifyDataSetChanged are what update the screen.
        expandableListAdapter = new ExpandableListAdapter(mContext, contractsGroups, contractsMap, xexpandablelistview);
        xexpandablelistview.setXListViewListener(this);
        // Load-more only stops the indicator (see onLoadMore); no paging is done.
        xexpandablelistview.setPullLoadEnable(true);
        xexpandablelistview.setDivider(null);
        xexpandablelistview.setAdapter(expandableListAdapter);

        // Overlay that switches between normal, loading and error states. Its error state shows a
        // retry action, which initEvent wires to refreshView.
        showErrorDialog = new RequestLoadingWeb(mBaseView);
        // A fully transparent drawable, so pressed rows get no highlight.
        xexpandablelistview.setSelector(new ColorDrawable(0));
    }

    /**
     * 初始化事件.
     */
    private void initEvent() {
        // Each expand starts a new network request. No results are cached in memory between
        // expands.
        xexpandablelistview.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            // The black group asks for the blacklist endpoint; any other group asks for its
            // members by groupId.
            @Override
            public void onGroupExpand(int groupPosition) {
                // 加载某个分组下的联系人信息，并保存到db文件中
                if (expandableListAdapter.getGroup(groupPosition).getGroupType() == ContractsGroupType.BLACK.getType()) {
                    requestBlackListData();
                } else {
                    requestContractsData(expandableListAdapter.getGroup(groupPosition));
                }
            }
        });
        // Opens a chat for the tapped contact.
        xexpandablelistview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Guards against header-like negative child positions and empty slots before
                // reading the child.
                if (childPosition >= 0
                        && expandableListAdapter.getChild(groupPosition, childPosition) != null) {
                    // 跳转到聊天界面
                    RecentContractsEntity itemObject = expandableListAdapter.getChild(groupPosition, childPosition);
                    // The entity is passed as the "cusinfo" extra, so it must be serializable or
                    // parcelable for Intent.
                    Intent intent = new Intent(getActivity(), ChatActivity.class);
                    intent.putExtra("cusinfo", itemObject);
                    // Fixed "statistics" extra for chats opened from this list.
                    intent.putExtra("statistics", "0");
                    // The current customer is stored before the chat starts, so the chat screen
                    // can read it from preferences.
                    spu.setCurrentCustomer(String.valueOf(itemObject.getUserId()));
                    // Clears the unread state before the activity starts, so the badge drops at
                    // once.
                    addTalkRecordsEntity(itemObject);
                    getActivity().startActivity(intent);
                    // Applies the slide animations to the transition that was just started.
                    AppUtils.acitvityTransition(getActivity(), R.anim.slide_in_right, R.anim.slide_out_right);
                }
                // Returning false lets the list carry on with its default click handling.
                return false;
            }
        });
        // Retry is only honoured in status 2, the error state set by the failure paths of
        // requestGroupsData.
        showErrorDialog.setAgainListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 状态 2：加载出错，点击重新加载
                if (showErrorDialog.getStatus() == 2) {
                    refreshView();
                }
            }
        });
    }

    /**
     * Records that the current user has opened a chat with this contact. An existing talk record
     * is updated and its unread count reset; a missing one is created. Reads the static db, spu
     * and chat_totalnum, so a view of this fragment must have been created first.
     */
    public static void addTalkRecordsEntity(RecentContractsEntity recentContractsEntity) {
        // The record is looked up by the pair of current user id (csrId) and contact userId.
        TalkRecordsEntity tr = null;
        try {
            tr = db.findFirst(Selector
                    .from(TalkRecordsEntity.class)
                    .where("csrId", "=", spu.getUserId())
                    .and("userId", "=", recentContractsEntity.getUserId()));
            if (tr != null) {
                // Subtracts this contact's unread count from the badge total. Example: badge "7"
                // and noReadNum 3 give 4, which is shown. With noReadNum 7 the result is 0, so the
                // badge is cleared and hidden. An empty badge counts as 0.
                if (tr.getNoReadNum() > 0 && chat_totalnum != null) {
                    String totalText = chat_totalnum.getText().toString();
                    // Written to the static totalNoReadNum as well as shown on the badge.
                    totalNoReadNum = (TextUtils.isEmpty(totalText) ? 0 : Integer.parseInt(totalText)) - tr.getNoReadNum();
                    if (totalNoReadNum > 0) {
                        // 设置新消息数量
                        chat_totalnum.setText(totalNoReadNum + "");
                        // 显示消息数量
                        chat_totalnum.setVisibility(View.VISIBLE);
                    } else {
                        chat_totalnum.setText("");
                        chat_totalnum.setVisibility(View.GONE);
                    }
                }
                // Profile fields are copied from the list entity so the record shows the latest
                // name, remark and logo.
                tr.setMemberId(recentContractsEntity.getMemberId());
                tr.setUerName(recentContractsEntity.getUerName());
                tr.setCsrRemark(recentContractsEntity.getCsrRemark());
                tr.setLogoUrl(recentContractsEntity.getLogoUrl());
                // Time is set to now, so the record reflects when the chat was last opened.
                tr.setTime(new Date());
                // 没有新消息
                tr.setNoReadNum(0);
                // A null column list passed to xUtils update writes all columns.
                db.update(tr, null);
            } else {
                // First chat with this contact: a new record with an empty date, the current time
                // and no unread count set.
                TalkRecordsEntity talkRecordsEntity = new TalkRecordsEntity();
                talkRecordsEntity.setUserId(recentContractsEntity.getUserId());
                talkRecordsEntity.setMemberId(recentContractsEntity.getMemberId());
                talkRecordsEntity.setUerName(recentContractsEntity.getUerName());
                talkRecordsEntity.setCsrRemark(recentContractsEntity.getCsrRemark());
                talkRecordsEntity.setDate("");
                talkRecordsEntity.setLogoUrl(recentContractsEntity.getLogoUrl());
                talkRecordsEntity.setTime(new Date());
                talkRecordsEntity.setCsrId(spu.getUserId());
                // xUtils saveBindingId inserts the row and writes the generated id back into the
                // entity.
                db.saveBindingId(talkRecordsEntity);
            }
        } catch (DbException e) {
            // Database errors are only logged, so the chat still opens without a record update.
            com.solnodor.sellersbussiness.platform.util.LogUtils.e(e.getMessage(), e);
        }
    }

    /**
     * Refresh view.
     */
    public void refreshView() {
        // Puts the screen into its loading state: stops any running indicators, shows the loading
        // overlay and hides the list. loadGroupsData makes the list visible again.
        try {
            stopLoad();
            // Reset to normal first, so the loading state starts from a known state even after an
            // error.
            showErrorDialog.statuesToNormal();
            showErrorDialog.statuesToInLoading();
            xexpandablelistview.setVisibility(View.GONE);
            // Starts the list's refresh indicator without any argument-driven animation;
            // setPullLoadEnable is set again afterwards.
            xexpandablelistview.startRefresh(false);
            xexpandablelistview.setPullLoadEnable(true);
            // Hides the empty-data image while the loading overlay is visible, so both are not
            // shown together.
            if (showErrorDialog.isLoadingShow()) {
                //实现下拉刷新隐藏空数据提示图片
                xexpandablelistview.hideEmptyListView();
            }
        } catch (Exception e) {
            com.solnodor.sellersbussiness.platform.util.LogUtils.e(e.getMessage(), e);
        }
    }

    /**
     * Stop load.
     */
    private void stopLoad() {
        // Ends both pull indicators and passes null as the refresh time text.
        xexpandablelistview.stopRefresh();
        xexpandablelistview.stopLoadMore();
        xexpandablelistview.setRefreshTime(null);
    }

    /**
     * The refresh path depends on the stored user status.
     */
    @Override
    public void onRefresh() {
        // For any status other than online, nothing is requested. The groups are rebuilt from the
        // last downloaded contractsGroupsdb, which is kept.
        if (spu.getUserStatus() != UserStatus.online.getUserStatus()) {
            try {
                // Running requests are cancelled before the lists are cleared, so a late callback
                // does not refill stale data.
                stopContractsTask();
                contractsGroups.clear();
                contractsMap.clear();
                showErrorDialog.statuesToNormal();
                stopLoad();
                // 加载数据
                loadGroupsData();
            } catch (Exception e) {
                com.solnodor.sellersbussiness.platform.util.LogUtils.e(e.getMessage(), e);
            }
        } else {
            // Online: every list is cleared and the adapter notified, so the list shows empty
            // until the groups response arrives.
            stopContractsTask();
            contractsGroupsdb.clear();
            customerBindIDList.clear();
            contractsBlackList.clear();
            contractsGroups.clear();
            contractsMap.clear();
            expandableListAdapter.notifyDataSetChanged();
            // 获取联系人组
            requestGroupsData();
        }
    }

    /**
     * Tag: 请求联系人分组信息.
     */
    private void requestGroupsData() {
        // The query carries the user ticket ("sut") and a random "t" value, so every request URL
        // differs.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("sut", spu.getTicket());
        // Captured before the call, so the groups are tagged with the user who made the request.
        final String csrId = spu.getUserId();
        params.addQueryStringParameter("t", Math.random() + "");
        requestGroupsTask = CommonHttpUtils.getInstance().request(HttpRequest.HttpMethod.GET,
                "http://webim.seller.example/csr/inshop/customerGroup/groups.action", params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> resp) {
                        // The overlay is cleared and indicators are stopped on every successful
                        // response, whatever its content.
                        showErrorDialog.statuesToNormal();
                        stopLoad();
                        // An empty body counts as an error and shows the retry overlay.
                        if (StringUtils.isEmpty(resp.result)) {
                            showErrorDialog.statuesToError();
                        } else {
                            try {
                                ChatParse parser = new ChatParse();
                                CommonBean bean = parser.parse(resp.result);
                                // The groups are parsed only when a non-empty payload is present.
                                // Otherwise the empty-contacts image is shown.
                                if (bean != null && !TextUtils.isEmpty(bean.getShttpResult())) {
                                    // Replaces the reference; the adapter never holds this list,
                                    // so reassigning it here is fine.
                                    contractsGroupsdb = ContractsGroupsParse.parse(bean.getShttpResult());
                                    for (int i = 0; i < contractsGroupsdb.size(); i++) {
                                        ContractsGroupsEntity contractsGroupsEntity = contractsGroupsdb.get(i);
                                        // Each group is tagged with the requesting user id.
                                        contractsGroupsEntity.setCsrId(csrId);
                                    }
                                    // 加载联系人分组信息
                                    loadGroupsData();
                                } else {
                                    // No payload is treated as no groups.
                                    xexpandablelistview.bindEmptyListView(R.drawable.empty_contact, R.string.empty_contact);
                                }
                            } catch (JSONException e) {
                                // Parse errors are only logged, so the overlay stays normal with
                                // nothing shown.
                                com.solnodor.sellersbussiness.platform.util.LogUtils.e(e.getMessage(), e);
                            }
                        }

                    }

                    // Transport failure shows the retry overlay and a toast.
                    @Override
                    public void onFailure(HttpException exception, String message) {
                        stopLoad();
                        showErrorDialog.statuesToNormal();
                        showErrorDialog.statuesToError();
                        ToastUtils.showShortToast(mContext, "网络请求失败，请稍后再试！");
                    }
                });
    }

    /**
     * Tag: 请求黑名单信息.
     */
    private void requestBlackListData() {
        // Same ticket and random "t" parameters as the groups request.
        final String csrId = spu.getUserId();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("sut", spu.getTicket());
        params.addQueryStringParameter("t", Math.random() + "");
        requestBlackTask = CommonHttpUtils.getInstance().request(HttpRequest.HttpMethod.GET,
                "http://webim.seller.example/csr/inshop/blacklist/getlist.action", params, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> resp) {
                        try {
                            ChatParse parser = new ChatParse();
                            CommonBean common = parser.parse(resp.result);
                            // Only a success code stores and shows the blacklist. Any other code
                            // is dropped silently.
                            if (common.getCode() == BulterResponseCode.SUCCESS.code()) {
                                List<RecentContractsEntity> contractsList = new ArrayList<RecentContractsEntity>();
                                contractsList = ContractsParse.parse(common.getShttpResult());
                                // Cleared and refilled in place, so the blacklist holds only the
                                // latest response.
                                contractsBlackList.clear();
                                contractsBlackList.addAll(contractsList);
                                for (int i = 0; i < contractsBlackList.size(); i++) {
                                    RecentContractsEntity contractsEntity = contractsBlackList.get(i);
                                    /* 把该客服下的联系人存入数据库中 */
                                    try {
                                        // Reusing the id of an existing row with the same user id
                                        // and contact userId makes saveOrUpdate update that row
                                        // instead of inserting a duplicate.
                                        RecentContractsEntity tempContacts = db.findFirst(Selector
                                                .from(RecentContractsEntity.class)
                                                .where("csrId", "=", csrId)
                                                .and("userId", "=", contractsEntity.getUserId()));
                                        if (tempContacts != null) {
                                            contractsEntity.setId(tempContacts.getId());
                                        }
                                        // 黑名单分组
                                        contractsEntity.setGroupId(201);
                                        contractsEntity.setCsrId(csrId);
                                        db.saveOrUpdate(contractsEntity);
                                    } catch (DbException e) {
                                        // A failed save skips only that contact. The rest are
                                        // still saved, and the whole list is still shown.
                                        com.solnodor.sellersbussiness.platform.util.LogUtils.e(e.getMessage(), e);
                                    }
                                }
                                // Runs after all saves, on the full received list.
                                loadContractsBlackData();
                            }
                        } catch (JSONException e) {
                            com.solnodor.sellersbussiness.platform.util.LogUtils.e(e.getMessage(), e);
                        }
                    }

                    @Override
                    public void onFailure(HttpException exception, String message) {
                        // On failure only a toast is shown. The expanded group keeps its previous
                        // children.
                        ToastUtils.showShortToast(mContext, "网络请求失败，请稍后再试！");
                    }
                });

    }

    /**
     * Tag: 请求某个分组下的联系人信息.
     */
    private void requestContractsData(final ContractsGroupsEntity contractsGroupsEntity) {
        try {
            final String csrId = spu.getUserId();
            RequestParams params = new RequestParams();
            params.addQueryStringParameter("sut", spu.getTicket());
            // The group is chosen by its server groupId, not by its position in the list.
            params.addQueryStringParameter("groupId", String.valueOf(contractsGroupsEntity.getGroupId()));
            params.addQueryStringParameter("t", Math.random() + "");
            requestContractsTask = CommonHttpUtils.getInstance().request(HttpRequest.HttpMethod.GET,
                    "http://webim.seller.example/csr/inshop/customerGroup/members.action", params, new RequestCallBack<String>() {

                        @Override
                        public void onSuccess(ResponseInfo<String> resp) {
                            try {
                                ChatParse parser = new ChatParse();
                                CommonBean common = parser.parse(resp.result);
                                // Only a success code refreshes the group. Other codes leave its
                                // children as they were.
                                if (common.getCode() == BulterResponseCode.SUCCESS.code()) {
                                    List<RecentContractsEntity> contractsList = new ArrayList<RecentContractsEntity>();
                                    contractsList = ContractsParse.parse(common.getShttpResult());
                                    // Replaces the last expanded group's members with this
                                    // response.
                                    customerBindIDList.clear();
                                    customerBindIDList.addAll(contractsList);
                                    for (int i = 0; i < customerBindIDList.size(); i++) {
                                        RecentContractsEntity contractsEntity = customerBindIDList.get(i);
                                        /* 把该客服下的联系人存入数据库中 */
                                        try {
                                            // Looks for an existing row with the same user id and
                                            // contact userId; reusing its id makes saveOrUpdate
                                            // update that row rather than add one.
                                            RecentContractsEntity tempContacts = db.findFirst(Selector
                                                    .from(RecentContractsEntity.class)
                                                    .where("csrId", "=", csrId)
                                                    .and("userId", "=", contractsEntity.getUserId()));
                                            if (tempContacts != null) {
                                                contractsEntity.setId(tempContacts.getId());
                                            }
                                            contractsEntity.setCsrId(csrId);
                                            // Saves with the server's groupId, unlike the
                                            // blacklist path, which forces 201.
                                            db.saveOrUpdate(contractsEntity);
                                        } catch (DbException e) {
                                            com.solnodor.sellersbussiness.platform.util.LogUtils.e(e.getMessage(), e);
                                        }
                                        contractsEntity.setCsrId(csrId);
                                    }
                                    //加载某个分组下的联系人数据
                                    loadContractsData(contractsGroupsEntity);
                                }
                            } catch (JSONException e) {
                                com.solnodor.sellersbussiness.platform.util.LogUtils.e(e.getMessage(), e);
                            }
                        }

                        @Override
                        public void onFailure(HttpException exception, String message) {
                            ToastUtils.showShortToast(mContext, "网络请求失败，请稍后再试！");
                        }
                    });
        } catch (Exception e) {
            com.solnodor.sellersbussiness.platform.util.LogUtils.e(e.getMessage(), e);
        }

    }

    /**
     * 停止请求任务.
     */
    private void stopContractsTask() {
        // Each handle is cancelled and nulled, so a second call does nothing and a new request can
        // take its place.
        try {
            if (requestGroupsTask != null) {
                requestGroupsTask.cancel();
                requestGroupsTask = null;
            }
            if (requestBlackTask != null) {
                requestBlackTask.cancel();
                requestBlackTask = null;
            }
            if (requestContractsTask != null) {
                requestContractsTask.cancel();
                requestContractsTask = null;
            }
        } catch (Exception e) {
            com.solnodor.sellersbussiness.platform.util.LogUtils.e(e.getMessage(), e);
        }
    }

    /**
     * 填充联系人信息.
     * @param contractsGroupsEntity 联系人分组信息
     */
    private void loadContractsData(ContractsGroupsEntity contractsGroupsEntity) {
        // Reads the child list keyed by the group's position in contractsGroups. This assumes
        // loadGroupsData gave the map the same keys as those positions.
        contractsMap.get(contractsGroups.indexOf(contractsGroupsEntity)).clear();
        if (customerBindIDList != null && customerBindIDList.size() > 0) {
            for (RecentContractsEntity recentContractsEntity : customerBindIDList) {
                // Only members whose groupId matches this group are shown as its children.
                if (contractsGroupsEntity.getGroupId() == recentContractsEntity.getGroupId()) {
                    contractsMap.get(contractsGroups.indexOf(contractsGroupsEntity)).add(recentContractsEntity);
                }
            }
            // Set to the number of members received, not the number that matched the group above.
            contractsGroupsEntity.setTotalNum(customerBindIDList.size());
        } else {
            // An empty response shows the empty-contacts image but still clears the group's
            // children.
            xexpandablelistview.bindEmptyListView(R.drawable.empty_contact, R.string.empty_contact);
        }
        expandableListAdapter.notifyDataSetChanged();
    }

    /**
     * Fills the black group, which is expected to be the last group, because loadGroupsData adds
     * black groups after all others.
     */
    private void loadContractsBlackData() {
        contractsMap.get(contractsGroups.size() - 1).clear();
        if (contractsBlackList != null && contractsBlackList.size() > 0) {

            for (RecentContractsEntity recentContractsEntity : contractsBlackList) {
                contractsMap.get(contractsGroups.size() - 1).add(recentContractsEntity);
            }
        } else {
            xexpandablelistview.bindEmptyListView(R.drawable.empty_contact, R.string.empty_contact);
        }
        // The black group's count is set even when the blacklist is empty, where it becomes 0.
        contractsGroups.get(contractsGroups.size() - 1).setTotalNum(contractsBlackList.size());
        expandableListAdapter.notifyDataSetChanged();
    }

    /**
     * Tag: 加载联系人分组信息.
     */
    private void loadGroupsData() {
        // Builds contractsGroups and contractsMap from contractsGroupsdb. It appends without
        // clearing, so callers clear both first, as onRefresh does.
        try {
            xexpandablelistview.setVisibility(View.VISIBLE);
            // Next map key for custom groups. Keys match positions in contractsGroups only when
            // the default group, keyed by its type value 0, is the first one added. Example:
            // default, custom A, custom B, black gives keys 0, 1, 2, 3 for positions 0 to 3.
            int i = 1;
            if (contractsGroupsdb != null && contractsGroupsdb.size() > 0) {
                // 分组类型：0 默认分组，1 自定义分组，2 黑名单
                for (ContractsGroupsEntity contractsGroupsEntity : contractsGroupsdb) {
                    // Default and custom groups are added in server order, and the default group's
                    // id is stored on the application.
                    if (contractsGroupsEntity.getGroupType() == ContractsGroupType.DEFAULT.getType()) {
                        List<RecentContractsEntity> childrens = new ArrayList<RecentContractsEntity>();
                        contractsGroups.add(contractsGroupsEntity);
                        contractsMap.put(contractsGroupsEntity.groupType, childrens);
                        application.setDefaultGroupId(contractsGroupsEntity.getGroupId());
                    } else if (contractsGroupsEntity.getGroupType() == ContractsGroupType.GENERAL.getType()) {
                        List<RecentContractsEntity> childrens = new ArrayList<RecentContractsEntity>();
                        contractsGroups.add(contractsGroupsEntity);
                        contractsMap.put(i, childrens);
                        i++;
                    }
                }
                // A second pass adds black groups after all the others, so the blacklist code can
                // find them at the last index.
                for (ContractsGroupsEntity contractsGroupsEntity : contractsGroupsdb) {
                    if (contractsGroupsEntity.getGroupType() == ContractsGroupType.BLACK.getType()) {
                        application.setBlackGroupId(contractsGroupsEntity.getGroupId());
                        List<RecentContractsEntity> childrens = new ArrayList<RecentContractsEntity>();
                        contractsGroups.add(contractsGroupsEntity);
                        // Uses the current i without raising it, so several black groups would
                        // share one key.
                        contractsMap.put(i, childrens);
                    }
                }
            } else {
                // 没有找到分组信息
                xexpandablelistview.bindEmptyListView(R.drawable.empty_contact, R.string.empty_contact);
            }
            // The hint dialog shows only while the application's first-click flag is unset.
            // onPause sets that flag.
            if (!isHaveContracts() && !application.isFirstClickContracts()) {
                DialogUtils.showSimpleDialog(getActivity(), "如需添加联系人请使用电脑端添加，手机端功能正在开发ing");
            }
            // Notified even when no groups were found, so the adapter drops any old rows.
            expandableListAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            com.solnodor.sellersbussiness.platform.util.LogUtils.e(e.getMessage(), e);
        }
    }

    /**
     * Load-more has no data source here; it just stops the indicators.
     */
    @Override
    public void onLoadMore() {
        stopLoad();
    }

    /**
     * True if any custom group exists or any group has a positive total. The totals are only set
     * after a group is expanded, so right after loadGroupsData this mostly depends on custom
     * groups.
     */
    public boolean isHaveContracts() {
        boolean flag = false;
        for (ContractsGroupsEntity contractsGroupsEntity : contractsGroups) {
            if (contractsGroupsEntity.getGroupType() == ContractsGroupType.GENERAL.getType()
                    || contractsGroupsEntity.getTotalNum() > 0) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onResume()
     */
    @Override
    public void onResume() {
        // Posts OFF to the event bus while this list is visible; onPause and onDestroyView post ON
        // again.
        EventBus.getDefault().post(FlightMsgTipService.MsgTipDisplay.OFF);
        Log.w("百度统计", "ContractsFragment.onResume()");
        super.onResume();
        // Each resume puts the screen back into its loading state before page tracking starts.
        refreshView();
        // Baidu page tracking start, paired with onPageEnd in onPause under the same page name.
        StatService.onPageStart(getActivity(), "ContractsFragment");
    }

    @Override
    public void onDestroyView() {
        // Nulling the static badge reference keeps addTalkRecordsEntity from touching a view that
        // is gone.
        EventBus.getDefault().post(FlightMsgTipService.MsgTipDisplay.ON);
        chat_totalnum = null;
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Pausing cancels running requests, so their callbacks do not fill lists while the
        // fragment is hidden.
        EventBus.getDefault().post(FlightMsgTipService.MsgTipDisplay.ON);
        Log.w("百度统计", "ContractsFragment.onPause()");
        super.onPause();
        stopContractsTask();
        if (!application.isFirstClickContracts()) {
            // Set on the first pause, after which loadGroupsData no longer shows the
            // empty-contacts hint dialog.
            application.setFirstClickContracts(true);
        }
        // The empty-data image is hidden so it does not flash when the fragment is shown again.
        xexpandablelistview.hideEmptyListView();
        StatService.onPageEnd(getActivity(), "ContractsFragment");
    }
}
