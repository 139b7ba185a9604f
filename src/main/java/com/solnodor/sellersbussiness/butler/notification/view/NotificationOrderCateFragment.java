/*
 * Shows the order-reminder category screen and opens the chosen category's message list. It
 * refills the application's shared category list with three order categories and binds the
 * application's shared adapter to it. The title bar shows "一键已读" while unread order messages exist
 * in the local database. Tapping a category stores the current list name in preferences, logs an
 * analytics event and opens NotificationOrderListFragment in fl_content once menu permission is
 * confirmed. The right title action marks matching messages read and posts a sticky
 * NotificationOnceRead with a zero count.
 */
package com.solnodor.sellersbussiness.butler.notification.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.message.OrderMessageHandle;
import com.solnodor.sellersbussiness.butler.common.sys.MyApplication;
import com.solnodor.sellersbussiness.butler.common.util.DbKit;
import com.solnodor.sellersbussiness.butler.common.util.PermissionValidateUtil;
import com.solnodor.sellersbussiness.butler.home.view.MainActivity.CheckPermission;
import com.solnodor.sellersbussiness.butler.im.bean.entity.CommonMsgEntity;
import com.solnodor.sellersbussiness.butler.im.bean.vo.MessageType;
import com.solnodor.sellersbussiness.butler.notification.adapter.NotificationCateAdapter;
import com.solnodor.sellersbussiness.butler.notification.bean.vo.NotificationCateItemVo;
import com.solnodor.sellersbussiness.butler.notification.bean.vo.NotificationOnceRead;
import com.solnodor.sellersbussiness.butler.notification.bean.vo.NotificationOnceReadShow;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class NotificationOrderCateFragment extends Fragment {
	@ViewInject(R.id.backBtn)
	private ImageView backBtn;
	@ViewInject(R.id.bar_center_text)
	private TextView barCenterText;
	@ViewInject(R.id.bar_right_text)
	private TextView barRightText;
	@ViewInject(R.id.notification_listview)
	protected ListView mListView;
	@ViewInject(R.id.notification_xlist_view)
	protected View mListWrapperView;

	private MyApplication application;
	private NotificationCateAdapter myAdapter = null;
	private Context mContext;
	private SharePreferenceUtil spu;
	private AlertDialog myDialog;


	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, 
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_notification_cate, container,
				false);
		ViewUtils.inject(this, rootView);
		this.mContext = this.getActivity();
		application = (MyApplication) getActivity()
				.getApplication();
		// The "userinfo" preferences hold the current-fragment name, the menu-permission flag and
		// the user id used below.
		spu = new SharePreferenceUtil(mContext, "userinfo");
		// initView and initEvent use the injected views, so they must run after ViewUtils.inject.
		initView();
		initEvent();	

		// The list lives in the application and outlives this fragment, so it is cleared first or
		// each view creation would add the three categories again. The add order fixes the click
		// positions: 0 order placed, 1 cancelled order, 2 payment.
		application.getNotiCateList().clear();
		application.getNotiCateList().add(
				new NotificationCateItemVo("下单提醒",
						MessageType.SYSTEM_PUSH_MSG.getMsgType(),
						CommonMsgEntity.ORDER_REMIND));
		application.getNotiCateList().add(
				new NotificationCateItemVo("取消订单提醒",
						MessageType.SYSTEM_PUSH_MSG.getMsgType(),
						CommonMsgEntity.VIRTUAL_CANCEL_ORDER));
		application.getNotiCateList().add(
				new NotificationCateItemVo("付款提醒",
						MessageType.SYSTEM_PUSH_MSG.getMsgType(),
						CommonMsgEntity.PAY_REMIND));

		// The adapter also comes from the application; notifying it makes it redraw from the
		// refilled list.
		myAdapter = application.getNotificationCateAdapter();
		
		mListView.setAdapter(myAdapter);
		myAdapter.notifyDataSetChanged();
		// Registered here for NotificationOnceReadShow events that turn the "一键已读" button back on;
		// unregistered in onDestroyView.
		EventBus.getDefault().register(this);

		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The transaction begins here but is only committed inside validatePermission,
				// possibly after an asynchronous permission check.
				final FragmentManager fm = getActivity()
						.getSupportFragmentManager();
				final FragmentTransaction ft = fm.beginTransaction();
				final NotificationOrderListFragment nf = new NotificationOrderListFragment();
				Bundle bundle = new Bundle();
				bundle.putString("msgType",
						"" + MessageType.SYSTEM_PUSH_MSG.getMsgType());
				// Each branch pairs a subMsgType with the preference name for the opened list and
				// an analytics event; msgType is the same for all three.
				if (position == 0) {
					bundle.putString("subMsgType", ""
							+ CommonMsgEntity.ORDER_REMIND);
					spu.setCurrentFragment("NotificationOrderListFragment-ORDER_REMIND");
					
					//百度统计“订单提醒-下单提醒”
					StatService.onEvent(mContext, "OrderRemindPlaceRemind", "订单提醒-下单提醒", 1);
				} else if (position == 1) {
					bundle.putString("subMsgType", ""
							+ CommonMsgEntity.VIRTUAL_CANCEL_ORDER);
					spu.setCurrentFragment("NotificationOrderListFragment-VIRTUAL_CANCEL_ORDER");
					
					//百度统计“订单提醒-取消订单提醒”
					StatService.onEvent(mContext, "OrderRemindCancelOrderRemind", "订单提醒-取消订单提醒", 1);
					
				} else if (position == 2) {
					bundle.putString("subMsgType", ""
							+ CommonMsgEntity.PAY_REMIND);
					spu.setCurrentFragment("NotificationOrderListFragment-PAY_REMIND");
					
					//百度统计“订单提醒-付款提醒”
					StatService.onEvent(mContext, "OrderRemindPayRemind", "订单提醒-付款提醒" , 1);
				}
				
				validatePermission(nf,bundle,ft);//校验菜单权限
			}
		});
		return rootView;	
	} 
	/**
	 * 校验菜单权限
	 */
	private void validatePermission(final NotificationOrderListFragment nf,final Bundle bundle,final FragmentTransaction ft){
		// The stored flag is checked first, so a permission already granted skips the remote
		// check.
		if (spu.getMenuPermission()) {//优先查本地存储标志，有菜单权限时直接跳转
			nf.setArguments(bundle);
			ft.replace(R.id.fl_content, nf, "MainActivity");
			// commitAllowingStateLoss lets the replace go through even after the activity has
			// saved its state, though that change is then not restored.
			ft.commitAllowingStateLoss();
		} else {//本地无菜单权限时，继续校验菜单权限
			PermissionValidateUtil validateUtils = PermissionValidateUtil.getInstance(getActivity());//菜单权限校验单例对象
			// The callback reads the stored flag again after permissionValidate runs. Without
			// permission the list is not opened and a dialog explains why.
			validateUtils.permissionValidate(getActivity(),spu.getUserId(), new CheckPermission() {
				
				@Override
				public void checkPermission() {
					if (!spu.getMenuPermission()) {//无菜单权限就不进行跳转
						showAlertDialog("您的账号还没有订单交易的权限,请去商家后台开通!", "知道了");
					}else{//有权限才进行跳转
						nf.setArguments(bundle);
						ft.replace(R.id.fl_content, nf, "MainActivity");
						ft.commitAllowingStateLoss();
					}
				}
			});
		}
	}
	/**
	 * dialog弹出框
	 */
	private void showAlertDialog(String content, String confirm) {
		// The custom layout is set on the window after show(), because AlertDialog installs its
		// own content when first shown and would replace an earlier setContentView.
		myDialog = new AlertDialog.Builder(getActivity()).create();
		myDialog.show();
		myDialog.getWindow().setContentView(R.layout.order_simple_dialog);
		myDialog.getWindow().setGravity(Gravity.CENTER); // 此处可以设置dialog显示的位置
		TextView dialogContent = (TextView) myDialog.getWindow().findViewById(R.id.order_dialog_content);
		TextView confirmContent = (TextView) myDialog.getWindow().findViewById(R.id.order_dialog_confirm);
		dialogContent.setText(content);
		confirmContent.setText(confirm);
		myDialog.getWindow().findViewById(R.id.order_dialog_confirm).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
			}
		});
	}
	/**
	 * Looks for unread system-push messages whose subMsgType is one of four order subtypes. has
	 * stays false, so true comes only from the early return; a DbException is printed and treated
	 * as no unread messages.
	 */
	private boolean isHasNoRead() {
		List<CommonMsgEntity> commmsgs = new ArrayList<CommonMsgEntity>();
		DbUtils db = DbKit.getDatabase();
		boolean has = false;
		try {
			commmsgs = db
					.findAll(Selector
							.from(CommonMsgEntity.class)
							.where("msgType",
									"=",
									"" + MessageType.SYSTEM_PUSH_MSG.getMsgType())
									.and(WhereBuilder
											.b("subMsgType", " = ",
													CommonMsgEntity.NOT_PAY_CANCEL_ORDER_REMIND)
													.or("subMsgType", " = ",
															CommonMsgEntity.PAY_CANCEL_ORDER_REMIND)
															.or("subMsgType", " = ",
																	CommonMsgEntity.ORDER_REMIND)
																	.or("subMsgType", " = ",
																			CommonMsgEntity.PAY_REMIND))
																			.and("hasRead", "=", 0)
																			.orderBy("time", true));
			if (commmsgs.size() > 0) {
				return true ;
			} 
		} catch (DbException e) {
			e.printStackTrace();
		}
		return has;
	}

	private void initView() {
		if(isHasNoRead()){
			barRightText.setText("一键已读");
		}else{
			barRightText.setText("");
		}
		barCenterText.setText("订单提醒");
	}

	/**
	 * EventBus delivers this on the main thread by its method-name convention. A false flag leaves
	 * the text unchanged, so only initView or the click handler clear it.
	 */
	public void onEventMainThread (NotificationOnceReadShow notificationOnceReadShow) {
		if(notificationOnceReadShow.isShowOnceRead()) {
			barRightText.setText("一键已读");
		}
	}

	private void initEvent() {
		backBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The preference name is updated before the replace, so later reads of the current
				// fragment see the top category screen.
				spu.setCurrentFragment("NotificationTopCateFragment");
				FragmentManager fm = getActivity()
						.getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				NotificationTopCateFragment nf = new NotificationTopCateFragment();
				ft.replace(R.id.fl_content, nf,
						"MainActivity");
				ft.commitAllowingStateLoss();
			}
		});
		barRightText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				OrderMessageHandle messageHandle = new OrderMessageHandle(mContext);
				List<CommonMsgEntity> commmsgs = new ArrayList<CommonMsgEntity>();
				DbUtils db = DbKit.getDatabase();
				try {
					// Same filter as isHasNoRead but without hasRead = 0, so every matching
					// message, read or not, goes to updateMsgHasRead.
					commmsgs = db
							.findAll(Selector
									.from(CommonMsgEntity.class)
									.where("msgType",
											"=",
											"" + MessageType.SYSTEM_PUSH_MSG.getMsgType())
											.and(WhereBuilder
													.b("subMsgType", " = ",
															CommonMsgEntity.NOT_PAY_CANCEL_ORDER_REMIND)
															.or("subMsgType", " = ",
																	CommonMsgEntity.PAY_CANCEL_ORDER_REMIND)
																	.or("subMsgType", " = ",
																			CommonMsgEntity.ORDER_REMIND)
																			.or("subMsgType", " = ",
																					CommonMsgEntity.PAY_REMIND))
																					.orderBy("time", true));

					for (CommonMsgEntity commonMsgEntity : commmsgs) {
						messageHandle.updateMsgHasRead(commonMsgEntity.getId());
					}
					// After the database update the shared adapter redraws, the action text
					// clears, and a count of 0 is posted sticky. Subscribers that register later
					// therefore still receive it.
					application.getNotificationCateAdapter().notifyDataSetChanged();
					barRightText.setText("");
					NotificationOnceRead notificationOnceRead = new NotificationOnceRead();
					notificationOnceRead.setNoReadTotalNum(0);
					EventBus.getDefault().postSticky(notificationOnceRead);
				} catch (DbException e) {
					// If the query fails nothing is marked read and the action text stays.
					e.printStackTrace();
				}
			}
		});
	}

	public void refreshView() {
		myAdapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws the shared adapter's rows each time this screen returns to the foreground.
		refreshView();

		//统计时长
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();

		//统计时长
		StatService.onPause(this);
	}

	@Override
	public void onDestroyView() {
		// Matches the register in onCreateView. Without it EventBus would keep this fragment
		// registered and deliver events to a destroyed view.
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}
}
