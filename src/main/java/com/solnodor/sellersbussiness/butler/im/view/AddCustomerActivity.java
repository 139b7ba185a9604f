/*
 * Lets the agent add the current end user as a customer, with a remark and a group. onCreate takes
 * endUserId, and optionally a group, from whichever launch bundle is present. The group row opens
 * GroupManagerActivity and closes this screen, while the finish button sends an addMember GET
 * request. A successful reply gives a member id, which is written into the matching local contact
 * and talk-record rows and posted on EventBus; then a success toast is shown and the screen
 * closes. Failures only show a toast.
 */
package com.solnodor.sellersbussiness.butler.im.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.http.CommonHttpUtils;
import com.solnodor.sellersbussiness.butler.common.sys.MyApplication;
import com.solnodor.sellersbussiness.butler.common.util.DbKit;
import com.solnodor.sellersbussiness.butler.im.bean.entity.RecentContractsEntity;
import com.solnodor.sellersbussiness.butler.im.bean.entity.TalkRecordsEntity;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;
import com.solnodor.sellersbussiness.platform.util.commons.StringUtils;
import com.solnodor.sellersbussiness.platform.util.commons.ToastUtils;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 添加顾客
 * 
 */
@ContentView(R.layout.chat_add_customer)
public class AddCustomerActivity extends Activity {
	private Context context;
	/**
	 * Static, so every instance shares it and each onCreate replaces it with a fresh one; the
	 * request callback reads whichever one was set last.
	 */
	private static SharePreferenceUtil spu;
	@ViewInject(R.id.add_customer_return)
	private ImageButton addCustomerReturn;
	@ViewInject(R.id.chat_add_customer_groupName)
	private TextView chatAddCustomerGroupName;
	@ViewInject(R.id.chat_add_customer_modify_group)
	private RelativeLayout chatAddCustomerModifyGroup;
    @ViewInject(R.id.chat_add_customer_remark)
    private EditText chatAddCustomerRemark;
	@ViewInject(R.id.add_customer_finish)
	private TextView addCustomerFinish;
	private DbUtils db ;
	// 用户id
	private Long endUserId;
	//分组ID
	private int groupId = 0;
	//顾客ID
	private int memberId = 0;
    private MyApplication application;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		context = this;
		db = DbKit.getDatabase();
        application = (MyApplication)getApplication();
		spu = new SharePreferenceUtil(context, "userinfo");
		//接收从chatUesDetail跳转过来的数据
		Bundle chatUesrDetailBundle = getIntent().getBundleExtra("chatUserDetailtoAddCustomerActivity");
		if(chatUesrDetailBundle != null){
			endUserId = chatUesrDetailBundle.getLong("endUserId");
		}
		//获取GroupManagera传递的数据
		Bundle groupManagerBundle = getIntent().getBundleExtra("groupManagertoAddCustomer");
		// Read after the chat-detail bundle, so if both are present the group manager's endUserId
		// wins. This is also the only path that sets a non-zero groupId and the shown group name.
		if(groupManagerBundle != null){
			endUserId = groupManagerBundle.getLong("endUserId");
			groupId = groupManagerBundle.getInt("groupId");
			chatAddCustomerGroupName.setText(groupManagerBundle.getString("groupName"));
		}
		
		chatAddCustomerModifyGroup.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toGroupManager();
			}
		});
		
		addCustomerFinish.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The entity only carries the request values and is not saved here; local rows
				// change only after the server replies.
				RecentContractsEntity recentContractsEntity = new RecentContractsEntity();
				// With no launch bundle, endUserId is null and the customerId sent becomes the
				// text null.
				recentContractsEntity.setUserId(endUserId + "");
				recentContractsEntity.setCustomerType(0);
				recentContractsEntity.setCsrRemark(chatAddCustomerRemark.getText().toString());
				//如果用户没有进行分组移动
				if(groupId == 0){
					// Both branches pass the group as an argument, and the groupId field itself is
					// left unchanged.
					addContractRequest(recentContractsEntity,application.getDefaultGroupId());
				}else{
					addContractRequest(recentContractsEntity,groupId);
				}
						  
			}
		});
		
	}

	@OnClick(R.id.add_customer_return)
	private void addCustomerReturn(View view) {
		this.finish();
	}
	
	/**
	 * 修改所在分组
	 */
	private void toGroupManager() {
		// putLong unboxes endUserId, so one of the launch bundles must have set it. The screen
		// closes right after this, which drops the typed remark; a chosen group can only reach
		// this screen through the groupManagertoAddCustomer bundle in a new launch.
		Intent it = new Intent(AddCustomerActivity.this, GroupManagerActivity.class);
		Bundle masterDetailbundle = new Bundle();
		masterDetailbundle.putLong("endUserId", endUserId);
		it.putExtra("addCustomerActivity", masterDetailbundle);
		startActivity(it);
		finish();
	}
	
    /**
     * 添加用户请求
     */
    private void addContractRequest(final RecentContractsEntity recentContactEntity, final int groupId) {
    	// The groupId parameter shadows the field, so the value sent, and later saved locally, is
    	// the chosen or default group passed in.
    	RequestParams params = new RequestParams();
    	params.addQueryStringParameter("sut", spu.getTicket());
    	params.addQueryStringParameter("groupId", groupId + "");
    	params.addQueryStringParameter("customerId", recentContactEntity.getUserId());
    	params.addQueryStringParameter("customerType", recentContactEntity.getCustomerType() + "");
    	params.addQueryStringParameter("customerNickname", recentContactEntity.getCsrRemark());
    	params.addQueryStringParameter("t", Math.random() + "");
		CommonHttpUtils.getInstance().request(HttpRequest.HttpMethod.GET,
				"https://webim.example/csr/inshop/customerGroup/addMember.action", params,
				new RequestCallBack<String>() {
    				@Override
    				public void onSuccess(ResponseInfo<String> responseInfo) {
    					// An empty body shows the failure toast and keeps the screen open.
    					if (StringUtils.isEmpty(responseInfo.result)) {
    						ToastUtils.showShortToast(context, "网络请求失败，请稍后再试！");
    						return;
    					} else {
    						try {
    							JSONObject jsonObject = new JSONObject(responseInfo.result);
    							// data holds a JSON object in string form, so it is parsed a
    							// second time. A missing data or mermberId key throws and ends in
    							// the failure toast without closing the screen.
    							String data = jsonObject.getString("data");
    							JSONObject jo = new JSONObject(data);

    							Long mermberId = jo.getLong("mermberId");

                                try {
                                    // Both lookups match on the agent id from preferences and on
                                    // endUserId. findFirst yields null when no row matches, so
                                    // only existing rows are updated and none are created.
                                    RecentContractsEntity ce = db.findFirst(Selector.from(RecentContractsEntity.class).where("csrId", "=", spu.getUserId()).and("userId","=",endUserId));
                                    TalkRecordsEntity tre = db.findFirst(Selector.from(TalkRecordsEntity.class).where("csrId", "=", spu.getUserId()).and("userId", "=", endUserId));
                                    if(ce != null) {
                                        ce.setGroupId(groupId);
                                        ce.setCsrRemark(recentContactEntity.getCsrRemark());
                                        ce.setMemberId(String.valueOf(mermberId));
                                        db.saveOrUpdate(ce);
                                    }
                                    if(tre != null){
                                        tre.setMemberId(String.valueOf(mermberId));
                                        tre.setCsrRemark(recentContactEntity.getCsrRemark());
                                        db.saveOrUpdate(tre);
                                    }
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                                // Posts the member id as a Long, so subscribers registered for
                                // Long events receive it.
                                EventBus.getDefault().post(mermberId);
    						} catch (JSONException e) {
    							e.printStackTrace();
    							ToastUtils.showShortToast(context, "网络请求失败，请稍后再试！");
    							return;
    						}
    					}
    					
    					// Shown and the screen closed once the response has been parsed.
    					ToastUtils.showShortToast(context, "添加顾客成功！");
                        finish();
    				}
    				
        			@Override
        			public void onFailure(HttpException error, String strMsg) {
        				// A transport failure leaves the screen open.
        				ToastUtils.showShortToast(context, "网络请求失败，请稍后再试！");
        			}
		});
    }
}
