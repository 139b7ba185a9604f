/*
 * Edits the remark name for one member and stores it on the server and in the local database. The
 * intent needs a "userInfo" bundle holding the longs memberId and endUserId. Tapping finish starts
 * a GET to updateMember with the ticket, memberId and typed text, then closes the activity at
 * once, so the reply is handled after the screen is finishing. On success the remark is copied
 * into the matching RecentContractsEntity and TalkRecordsEntity rows, which are looked up by the
 * logged-in user id as csrId and by endUserId.
 */
package com.solnodor.sellersbussiness.butler.im.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.http.BulterResponseCode;
import com.solnodor.sellersbussiness.butler.common.http.CommonHttpUtils;
import com.solnodor.sellersbussiness.butler.common.util.DbKit;
import com.solnodor.sellersbussiness.butler.im.bean.entity.RecentContractsEntity;
import com.solnodor.sellersbussiness.butler.im.bean.entity.TalkRecordsEntity;
import com.solnodor.sellersbussiness.platform.bean.model.CommonBean;
import com.solnodor.sellersbussiness.platform.parsers.CommonParse;
import com.solnodor.sellersbussiness.platform.util.LogUtils;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;
import com.solnodor.sellersbussiness.platform.util.commons.StringUtils;
import com.solnodor.sellersbussiness.platform.util.commons.ToastUtils;

import org.json.JSONException;

/**
 * 修改好友的昵称，备注名
 */
@ContentView(R.layout.modify_nickname)
public class ModifyNickNameActivity extends Activity {
    @ViewInject(R.id.finish)
    private TextView finish;
    @ViewInject(R.id.chat_userInfo_remark)
    private EditText userRemark;
    /**
     * Static handle, so it is shared by all instances; each onCreate sets it again from DbKit.
     */
    private static DbUtils db;
    private SharePreferenceUtil spu;
    /**
     * Bundle.getLong gives 0 when the key is missing, so a missing id is sent as "0".
     */
    private Long memberId;
    /**
     * Used only for the local lookups, not in the request.
     */
    private Long endUserId;
    private Context mContext;
    /**
     * Holds the handle CommonHttpUtils returns for the latest request.
     */
    private HttpHandler<String> requestModifyUserNameTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        mContext = this;
        spu = new SharePreferenceUtil(mContext, "userinfo");
        // getBundleExtra gives null when there is no "userInfo" bundle, and this line then throws.
        memberId = getIntent().getBundleExtra("userInfo").getLong("memberId");
        endUserId = getIntent().getBundleExtra("userInfo").getLong("endUserId");
        db = DbKit.getDatabase();
        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request runs asynchronously, so finish() below runs before any reply
                // arrives.
                modifyNickName();
                finish();
            }
        });
    }
    private void modifyNickName() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("sut", spu.getTicket());
        params.addQueryStringParameter("memberId", memberId+"");
        // Text is sent as typed, and an empty field is sent as an empty nickname.
        params.addQueryStringParameter("customerNickname", userRemark.getText().toString());
        // A random t makes each request URL different, so repeated identical requests are not
        // answered from a cache.
        params.addQueryStringParameter("t", Math.random()+"");
        requestModifyUserNameTask=CommonHttpUtils.getInstance().request(HttpRequest.HttpMethod.GET, "http://webim.seller.example/csr/inshop/customerGroup/updateMember.action", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                // An empty body gets the generic network-error toast.
                if (StringUtils.isEmpty(arg0.result)) {
                    ToastUtils.showShortToast(mContext, "网络请求异常，请稍后再试！");
                } else {
                    try {
                        CommonBean bean = (CommonBean)new CommonParse().parse(arg0.result);
                        // A parse that returns null or an empty shttpResult is dropped silently.
                        if (bean != null && !TextUtils.isEmpty(bean.getShttpResult())) {
                            if (bean.getCode() == BulterResponseCode.SUCCESS.code()) {
                                try {
                                    // Each query takes the first row where csrId is the logged-in
                                    // user and userId is endUserId; either row may be missing.
                                    RecentContractsEntity contractsEntity = db.findFirst(Selector.from(RecentContractsEntity.class).where("csrId", "=",spu.getUserId()).and("userId","=",endUserId));
                                    TalkRecordsEntity talkRecordsEntity = db.findFirst(Selector.from(TalkRecordsEntity.class).where("csrId", "=",spu.getUserId()).and("userId","=",endUserId));
                                    if (contractsEntity != null){
                                        // The remark is read from the field again, which still
                                        // holds the typed text.
                                        contractsEntity.setCsrRemark(userRemark.getText().toString());
                                    }
                                    // Each row is updated only if it exists; a missing row is not
                                    // created. The talk record is saved before the contact row.
                                    if (talkRecordsEntity != null){
                                        talkRecordsEntity.setCsrRemark(userRemark.getText().toString());
                                        db.saveOrUpdate(talkRecordsEntity);
                                    }
                                    if (contractsEntity != null){
                                        db.saveOrUpdate(contractsEntity);
                                    }
                                    // Shown once the server accepts, even when neither local row
                                    // was found.
                                    ToastUtils.showShortToast(mContext, "备注名设置成功");
                                } catch (DbException e) {
                                    LogUtils.e(e.getMessage(), e);
                                }
                            } else if(bean.getCode() != -1) {
                                ToastUtils.showShortToast(mContext, bean.getCodeMsg());
                            }
                        }
                    } catch (JSONException e) {
                        // A JSON parse error is only printed, and no toast appears.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // Transport failures get their own toast, which differs from the empty-body
                // message.
                ToastUtils.showShortToast(mContext, "网络请求失败，请稍后再试！");
            }
        });
    }
}
