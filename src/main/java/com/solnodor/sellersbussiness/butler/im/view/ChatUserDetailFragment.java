/*
 * Shows a customer's profile inside the chat screen and works out which group, remark and
 * blacklist state the current seller account holds for that customer. onCreateView reads endUserId
 * and memberId from the arguments, fetches the profile through initInfo, and starts a chain of
 * requests: groups first, then the blacklist, then one member request per group. Each member
 * response is merged into customerBindIDList and run through setMemberRemarkAndGroupName, which
 * sets the remark, the group name and the static groupId, and may reveal the add-customer button.
 * Membership flags live on the shared MyApplication object. They are reset in onPause, together
 * with groupId and the response counter, so the next round starts clean.
 */
package com.solnodor.sellersbussiness.butler.im.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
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
import com.lidroid.xutils.view.annotation.ViewInject;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.http.BulterHttpUtils;
import com.solnodor.sellersbussiness.butler.common.http.BulterResponseCode;
import com.solnodor.sellersbussiness.butler.common.http.CommonHttpUtils;
import com.solnodor.sellersbussiness.butler.common.sys.MyApplication;
import com.solnodor.sellersbussiness.butler.common.util.CommonUtils;
import com.solnodor.sellersbussiness.butler.common.util.DbKit;
import com.solnodor.sellersbussiness.butler.im.bean.entity.ContractsGroupsEntity;
import com.solnodor.sellersbussiness.butler.im.bean.entity.RecentContractsEntity;
import com.solnodor.sellersbussiness.butler.im.bean.vo.ContractsGroupType;
import com.solnodor.sellersbussiness.butler.im.parser.ChatParse;
import com.solnodor.sellersbussiness.butler.im.parser.ContractsGroupsParse;
import com.solnodor.sellersbussiness.butler.im.parser.ContractsParse;
import com.solnodor.sellersbussiness.platform.bean.model.CommonBean;
import com.solnodor.sellersbussiness.platform.util.LogUtils;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;
import com.solnodor.sellersbussiness.platform.util.commons.StringUtils;
import com.solnodor.sellersbussiness.platform.util.commons.ToastUtils;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

//顾客资料
public class ChatUserDetailFragment extends Fragment {
    private View baseView;
    private boolean allRequestOver;
    private boolean requestBlackOver;
    private MyApplication application;
    /**
     * Members of every group, appended to by each successful member response. Only addAll touches
     * it here, so entries from earlier rounds stay in the list.
     */
    private List<RecentContractsEntity> customerBindIDList = new ArrayList<RecentContractsEntity>();
    /**
     * Blacklist entries from the latest blacklist response. The list is cleared before each
     * refill.
     */
    private List<RecentContractsEntity> contractsBlackList = new ArrayList<>();
    /**
     * Groups of the current seller. A new list replaces it on each groups response, and both
     * remark methods and getContracts read it.
     */
    private List<ContractsGroupsEntity> contractsGroups = new ArrayList<ContractsGroupsEntity>();
    /**
     * Counts successful member responses since the last onPause. It is compared with twice the
     * group count to decide when to offer the add-customer button.
     */
    private int requestContractCount = 0;
    private HttpHandler<String> requestContractsTask;
    private HttpHandler<String> requestGroupsTask;
    private HttpHandler<String> requestBlackTask;
    private SharePreferenceUtil spu;
    private DbUtils db;

    /**
     * Taken from the arguments at first, then overwritten with the member id of a matching group
     * entry. This is the id passed to GroupManagerActivity.
     */
    private Long memberId;

    /**
     * The customer whose profile is shown. Its string form is compared with each entry's userId.
     */
    private Long endUserId;

    //跳转组名管理页面的按钮
    @ViewInject(R.id.to_groupmanager)
    private ImageView toGroupManager;
    //会员分组
    @ViewInject(R.id.chat_userInfo_groupName)
    private TextView groupName;
    //会员目前所在分组
    public static int groupId = 0;
    //顾客名
    @ViewInject(R.id.userName)
    TextView userName;
    //顾客真实名称
    @ViewInject(R.id.chat_userInfo_realName)
    TextView chat_userInfo_realName;
    //顾客性别
    @ViewInject(R.id.chat_userInfo_sex)
    TextView chat_userInfo_sex;
    //顾客生日
    @ViewInject(R.id.chat_userInfo_bd)
    TextView chat_userInfo_bd;
    //顾客邮箱
    @ViewInject(R.id.chat_userInfo_email)
    TextView chat_userInfo_email;
    //顾客电话
    @ViewInject(R.id.chat_userInfo_phone)
    TextView chat_userInfo_phone;
    //跳转到分组管理页面的按钮
    @ViewInject(R.id.chat_userInfo_modify_group)
    private RelativeLayout modifyGroup;
    //添加顾客按钮
    @ViewInject(R.id.add_customer)
    private Button addCustomer;
    //顾客备注名
    @ViewInject(R.id.nickName)
    TextView nickName;
    //顾客图标
    @ViewInject(R.id.chat_userInfo_logo)
    private ImageView logo;

    /**
     * Picture address from the profile. It is set only when the response has endUserPic, so
     * otherwise it keeps any earlier value.
     */
    String logoUrl = null;

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the fragment. The logo thread posts here because the ImageView may only be changed
     * on that thread. A null bitmap, as returned for a bad address or a failed download, leaves
     * the current image in place.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            Bitmap bm = msg.getData().getParcelable("bm");
            Log.i("mylog", "请求结果为-->" + bm);
            // imageview 设置图片
            if (bm != null) {
                logo.setImageBitmap(bm);
            }
        }
    };
    //没有分组提示添加顾客
    Handler showAddCustomerHandler = new Handler() {
        // Shows the add-customer button and disables the group row only when the customer is
        // neither blacklisted nor a member and no group was matched. Otherwise the message changes
        // nothing. Routing through a handler keeps these view changes on the handler's thread.
        public void handleMessage(android.os.Message msg) {
            if (!application.isBlackMember() && !application.isMember() && groupId == 0) {
                addCustomer.setVisibility(View.VISIBLE);
                toGroupManager.setVisibility(View.GONE);
                groupName.setText("");
                modifyGroup.setClickable(false);
            }
        }
    };
    /**
     * Runs off the main thread because returnBitMap opens a network connection. The result travels
     * to handler inside a Bundle under the same key the handler reads.
     */
    Runnable loadStoreLogoRunnable = new Runnable() {
        @Override
        public void run() {
            // 加载顾客图像并交给 handler 显示
            Bitmap bm = returnBitMap(logoUrl);
            Message msg = new Message();
            Bundle data = new Bundle();
            msg.setData(data);
            data.putParcelable("bm", bm);
            handler.sendMessage(msg);
        }
    };
    /**
     * Started from onCreateView, onStart and onResume, so a single display of the fragment can
     * launch the request chain several times.
     */
    Runnable loadGroupInfo = new Runnable() {
        @Override
        public void run() {
            requestGroups();
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without a parent, and the injected view fields can only be used
        // after the inject call.
        baseView = inflater.inflate(R.layout.chat_user_info_detail, null);
        ViewUtils.inject(this, baseView);

        Bundle arguments = getArguments();
        spu = new SharePreferenceUtil(getActivity(), "userinfo");
        db = DbKit.getDatabase();
        // getLong yields 0 when a key is missing, but a missing arguments Bundle would fail here.
        endUserId = arguments.getLong("endUserId");
        memberId = arguments.getLong("memberId");
        application = (MyApplication) this.getActivity().getApplication();
        //初始化所有数据
        initInfo(endUserId.toString());
        //拨打电话的统计
        chat_userInfo_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatService.onEvent(getActivity(), "ChatCustomerMessageCall", "顾客资料-拨打电话");
            }
        });
        //跳转到分组管理页面
        modifyGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), GroupManagerActivity.class);
                intent.putExtra("memberId", memberId);
                startActivity(intent);
            }
        });
        //为添加顾客按钮添加事件，以便跳转到添加顾客页面
        addCustomer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A non-empty group name means a group was already matched, so the button is just
                // hidden. An empty name opens the add page instead. The statistics event is
                // recorded in both cases.
                if (!"".equals(groupName.getText().toString())) {
                    addCustomer.setVisibility(View.GONE);
                } else {
                    toAddCustomer();
                }
                StatService.onEvent(getActivity(), "ChatUserInfoClick", "添加顾客", 1);

            }
        });
        new Thread(loadGroupInfo).start();

        return baseView;
    }

    //跳转添加顾客页面
    private void toAddCustomer() {
        // The id is nested in a Bundle under the extra name below, so the receiving activity must
        // read that Bundle rather than a plain long extra.
        Intent intent = new Intent(getActivity(), AddCustomerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("endUserId", endUserId);

        intent.putExtra("chatUserDetailtoAddCustomerActivity", bundle);

        startActivity(intent);
    }

    //初始化顾客详情各项信息
    public void initInfo(String endUserId) {
        new SharePreferenceUtil(getActivity(), "userinfo");
        RequestParams rp = new RequestParams();
        // The method parameter is sent here. It shadows the field of the same name.
        rp.addQueryStringParameter("endUserId", endUserId);
        BulterHttpUtils.getInstance().request(HttpRequest.HttpMethod.POST, "http://seller.example/app/home/getEndUserInfo.do", rp, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    if (!StringUtils.isEmpty(responseInfo.result)) {
                        JSONTokener jsonParser = new JSONTokener(responseInfo.result);
                        JSONObject temp = (JSONObject) jsonParser.nextValue();
                        int result = temp.getInt("code");

                        // An access-check failure code is handed to the shared handler. The
                        // success branch below is tested separately.
                        if (result == BulterResponseCode.EXCEPTION.code()) {
                            CommonUtils.handleAccessCheckFaild(getActivity());
                        }

                        if (result == BulterResponseCode.SUCCESS.code()) {
                            // Each profile field falls back to the placeholder text when its key
                            // is absent, so every text view gets a value on success.
                            JSONObject vo = temp.getJSONObject("data");
                            //顾客名
                            if (vo.has("endUserName")) {
                                String endUserName = vo.getString("endUserName");
                                userName.setText(endUserName);
                            } else {
                                userName.setText("暂无");
                            }
                            //顾客邮箱
                            if (vo.has("endUserEmail")) {
                                String endUserEmail = vo.getString("endUserEmail");
                                chat_userInfo_email.setText(endUserEmail);
                            } else {
                                chat_userInfo_email.setText("暂无");
                            }
                            //手机号码
                            if (vo.has("phone")) {
                                String phone = vo.getString("phone");
                                chat_userInfo_phone.setText(phone);
                            } else {
                                chat_userInfo_phone.setText("暂无");
                            }
                            //顾客真实姓名
                            if (vo.has("endUserRealRealName")) {
                                String endUserRealRealName = vo.getString("endUserRealRealName");
                                chat_userInfo_realName.setText(endUserRealRealName);
                            } else {
                                chat_userInfo_realName.setText("暂无");
                            }
                            //顾客性别
                            if (vo.has("endUserSexStr")) {
                                String endUserSexStr = vo.getString("endUserSexStr");
                                chat_userInfo_sex.setText(endUserSexStr);
                            } else {
                                chat_userInfo_sex.setText("暂无");
                            }
                            //顾客生日
                            if (vo.has("endUserBirthday")) {
                                String endUserBirthday = vo.getString("endUserBirthday");
                                chat_userInfo_bd.setText(endUserBirthday);
                            } else {
                                chat_userInfo_bd.setText("暂无");
                            }
                            if (vo.has("endUserPic")) {
                                logoUrl = vo.getString("endUserPic");
                            }
                            //加载顾客图像
                            if (!StringUtils.isEmpty(logoUrl)) {
                                new Thread(loadStoreLogoRunnable).start();
                            }
                        }

                    }
                } catch (Exception e) {
                    // Any parse or view error is logged, and the profile keeps whatever fields
                    // were set before the error. A network failure below is ignored without any
                    // message.
                    LogUtils.e(e.getMessage(), e);
                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {
            }

        });

    }

    //设置顾客备注名和所在的组名
    private void setMemberRemarkAndGroupName() {
        // Scans every collected member entry. A match on userId marks the customer as a member,
        // stores the static groupId, the remark and memberId, and posts memberId on the default
        // EventBus. Because entries from earlier rounds remain in the list, the same customer can
        // match more than once with the same result.
        Iterator<RecentContractsEntity> iterator = customerBindIDList.iterator();
        while (iterator.hasNext()) {
            RecentContractsEntity recentContractsEntity = iterator.next();
            if (endUserId.toString().equals(recentContractsEntity.getUserId())) {
                //如果user_id 和该顾客的 Id 一致视为会员，然后找出分组id以及会员Id，并且设置备注
                application.setMember(true);
                groupId = recentContractsEntity.getGroupId();
                nickName.setText(recentContractsEntity.getCsrRemark());
                memberId = Long.valueOf(recentContractsEntity.getMemberId());

                EventBus.getDefault().post(memberId);
            }
        }

        // Besides naming the customer's group, this pass records the default and blacklist group
        // ids on the application object.
        Iterator<ContractsGroupsEntity> iterator2 = contractsGroups.iterator();
        while (iterator2.hasNext()) {
            //给对应的分组，填上标签

            ContractsGroupsEntity contractsGroupsEntity = iterator2.next();
            if (contractsGroupsEntity.getGroupType() == ContractsGroupType.DEFAULT.getType()) {
                application.setDefaultGroupId(contractsGroupsEntity.getGroupId());
            }
            if (contractsGroupsEntity.getGroupType() == ContractsGroupType.BLACK.getType()) {
                application.setBlackGroupId(contractsGroupsEntity.getGroupId());
            }
            if (groupId == contractsGroupsEntity.getGroupId()) {
                groupName.setText(contractsGroupsEntity.getGroupName());
                //已在分组中，隐藏添加按钮
                addCustomer.setVisibility(View.GONE);
            }
        }
        //没有分组提示添加顾客
        if (requestContractCount == contractsGroups.size() * 2) {
            // Sent only when the counter equals twice the group count. For example, with 3 groups
            // it fires only on the sixth successful member response since the last reset. The
            // handler still checks membership before showing anything.
            showAddCustomerHandler.obtainMessage().sendToTarget();
        }
    }

    //如果在黑名单也设置顾客备注名和所在的组名
    private void setBlackRemarkAndGroupName() {
        Iterator<RecentContractsEntity> iterator = contractsBlackList.iterator();
        // This local variable shadows the static groupId, so the blacklist path never changes the
        // value used by setMemberRemarkAndGroupName or the add-customer handler.
        int groupId = 0;
        while (iterator.hasNext()) {
            RecentContractsEntity recentContractsEntity = iterator.next();
            if (endUserId.toString().equals(recentContractsEntity.getUserId())) {
                //如果 user_id 和 该顾客的 Id 一致视为在黑名单，然后从本地库找出分组id以及备注
                application.setBlackMember(true);
                try {
                    // The blacklist response is matched only by userId. The group and remark come
                    // from the local database row for this seller (csrId, taken from the saved
                    // user id) and this customer. A missing row keeps groupId at 0.
                    RecentContractsEntity recentContractsEntity2 = db.findFirst(
                            Selector.from(RecentContractsEntity.class)
                                    .where("csrId", "=", spu.getUserId())
                                    .and("userId", "=", endUserId)
                    );
                    if (recentContractsEntity2 != null) {
                        groupId = recentContractsEntity2.getGroupId();
                        nickName.setText(recentContractsEntity2.getCsrRemark());
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                }

            }
        }

        // If groupId is still 0, a name is set only when some group has id 0.
        Iterator<ContractsGroupsEntity> iterator2 = contractsGroups.iterator();
        while (iterator2.hasNext()) {
            ContractsGroupsEntity contractsGroupsEntity = iterator2.next();
            if (groupId == contractsGroupsEntity.getGroupId()) {
                groupName.setText(contractsGroupsEntity.getGroupName());
            }
        }
    }

    // 加载图片
    public Bitmap returnBitMap(String url) {

        URL myFileUrl = null;
        try {
            // A malformed address is logged and yields a null bitmap, which the handler ignores.
            myFileUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        Bitmap bitmap = null;
        if (myFileUrl == null) {
            return bitmap;
        }
        HttpURLConnection conn = null;
        InputStream is = null;
        try {
            conn = (HttpURLConnection) myFileUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();

            BitmapFactory.Options opt = new BitmapFactory.Options();
            // RGB_565 stores two bytes per pixel instead of the four used by ARGB_8888, and an
            // inSampleSize above 1 decodes a smaller image. For example, a 600x600 picture takes
            // 1,440,000 bytes at four bytes per pixel, but only 180,000 bytes when halved to
            // 300x300 at two bytes.
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            opt.inPurgeable = true;
            opt.inInputShareable = true;
            opt.inJustDecodeBounds = false;
            opt.inSampleSize = 3;

            is = conn.getInputStream();
            // decodeStream returns null when the stream is not a decodable image, and that null
            // flows on to the handler.
            bitmap = BitmapFactory.decodeStream(is, null, opt);

        } catch (IOException e) {
            LogUtils.e(e.getMessage(), e);
        } finally {
            // The stream and the connection are released whether decoding succeeds or fails.
            try {
                if (is != null) {
                    is.close();

                }
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (IOException e) {
                LogUtils.e(e.getMessage(), e);
            }
        }
        return bitmap;
    }

    //请求全部的组
    private void requestGroups() {
        RequestParams params = new RequestParams();
        // The saved ticket is sent as sut. t gets a new random number on every call, so no two
        // query strings are the same.
        params.addQueryStringParameter("sut", spu.getTicket());
        spu.getUserId();
        params.addQueryStringParameter("t", "" + Math.random());
        requestGroupsTask = CommonHttpUtils.getInstance().request(HttpRequest.HttpMethod.GET, "http://im.example/csr/inshop/customerGroup/groups.action", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> resp) {
                if (StringUtils.isEmpty(resp.result)) {
                    ToastUtils.showShortToast(getActivity(), "网络请求失败，请稍后再试！");
                } else {
                    try {
                        ChatParse parser = new ChatParse();
                        CommonBean common = parser.parse(resp.result);
                        // An empty body, a null parse result and an empty payload all end in the
                        // same toast, and the chain stops there.
                        if (common == null || TextUtils.isEmpty(common.getShttpResult())) {
                            ToastUtils.showShortToast(getActivity(), "网络请求失败，请稍后再试！");
                        } else {
                            // Groups must be in place before the blacklist step, because both
                            // remark methods and getContracts read this list.
                            contractsGroups = ContractsGroupsParse.parse(common.getShttpResult());
                            requestBlackListData();
                        }
                    } catch (JSONException e) {
                        LogUtils.e(e.getMessage(), e);
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                ToastUtils.showShortToast(getActivity(), "网络请求失败，请稍后再试！");
            }
        });
    }


    //请求每个组中包含的顾客
    private void requestContracts(final ContractsGroupsEntity contractsGroupsEntity) {
        try {
            spu.getUserId();
            RequestParams params = new RequestParams();
            params.addQueryStringParameter("sut", spu.getTicket());
            params.addQueryStringParameter("groupId", "" + contractsGroupsEntity.getGroupId());
            params.addQueryStringParameter("t", "" + Math.random());
            requestContractsTask = CommonHttpUtils.getInstance().request(HttpRequest.HttpMethod.GET, "http://im.example/csr/inshop/customerGroup/members.action", params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> resp) {
                    try {
                        ChatParse parser = new ChatParse();
                        CommonBean common = parser.parse(resp.result);
                        // Only a non-empty successful payload counts. A failed or empty response
                        // neither bumps the counter nor updates the views, so the add-customer
                        // check for that round may never fire.
                        if (!TextUtils.isEmpty(common.getShttpResult()) && common.getCode() == BulterResponseCode.SUCCESS.code()) {
                            List<RecentContractsEntity> contractsList = new ArrayList<RecentContractsEntity>();
                            contractsList = ContractsParse.parse(common.getShttpResult());
                            customerBindIDList.addAll(contractsList);
                            requestContractCount++;
                            // Rerun after every response because groups arrive one by one, and a
                            // later response can still find the customer.
                            setMemberRemarkAndGroupName();
                        }
                    } catch (JSONException e) {
                        LogUtils.e(e.getMessage(), e);
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    ToastUtils.showShortToast(getActivity(), "网络请求失败，请稍后再试！");
                }
            });
        } catch (Exception e) {
            LogUtils.e(e.getMessage(), e);
        }
    }

    private void requestBlackListData() {
        spu.getUserId();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("sut", spu.getTicket());
        params.addQueryStringParameter("t", "" + Math.random());
        requestBlackTask = CommonHttpUtils.getInstance().request(HttpRequest.HttpMethod.GET, "http://im.example/csr/inshop/blacklist/getlist.action", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> resp) {
                try {
                    ChatParse parser = new ChatParse();
                    CommonBean common = parser.parse(resp.result);
                    if (TextUtils.isEmpty(common.getShttpResult())) {
                        ToastUtils.showShortToast(getActivity(), "网络请求失败，请稍后再试！");
                    } else if (common.getCode() == BulterResponseCode.SUCCESS.code()) {
                        //当返回值为成功值的时候
                        List<RecentContractsEntity> contractsList = new ArrayList<RecentContractsEntity>();
                        contractsList = ContractsParse.parse(common.getShttpResult());
                        // Clearing first keeps repeated rounds from duplicating blacklist entries.
                        contractsBlackList.clear();
                        contractsBlackList.addAll(contractsList);
                        // The blacklist is applied before any member request goes out, so
                        // isBlackMember is already set when the add-customer handler checks it.
                        setBlackRemarkAndGroupName();
                        requestBlackOver = true;
                        getContracts(contractsGroups);
                    }
                } catch (JSONException e) {
                    LogUtils.e(e.getMessage(), e);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                ToastUtils.showShortToast(getActivity(), "网络请求失败，请稍后再试！");
            }
        });
    }

    /**
     * Issues one members request per group without waiting between them, so responses can arrive
     * in any order. Each response is handled on its own.
     */
    private void getContracts(List<ContractsGroupsEntity> groups) {
        //逐个请求各分组中的顾客
        Iterator<ContractsGroupsEntity> iterator = groups.iterator();
        while (iterator.hasNext()) {
            ContractsGroupsEntity contractsGroupsEntity = iterator.next();
            requestContracts(contractsGroupsEntity);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Resets the shared member flags, the counter and the static groupId, hides the button and
        // clears the group name. The chain started from onStart or onResume then counts from zero.
        application.setBlackMember(false);
        application.setMember(false);
        requestContractCount = 0;
        groupId = 0;
        addCustomer.setVisibility(View.GONE);
        groupName.setText("");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches the group data again each time the fragment returns to the foreground.
        new Thread(loadGroupInfo).start();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts another chain in addition to the ones from onCreateView and onResume. Every chain
        // adds to the same counter and member list.
        new Thread(loadGroupInfo).start();
    }
}
