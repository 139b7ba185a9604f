/*
 * Lets the user check order notifications stored in the local database, then delete them or mark
 * them read. onCreate reads the message category and subcategory from the intent, wires the
 * listeners, and schedules refreshView, which hides the list, calls startRefresh and attaches the
 * adapter held by the application object. onRefresh and onLoadMore fill the list shared through
 * the application in pages of six, newest first, with lastDate as the cursor for the next page.
 * The checked state lives on each entity, so the item-click, select-all, delete and read handlers
 * all read and write that same shared list.
 */
package com.solnodor.sellersbussiness.butler.notification.view;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.base.BaseActivity;
import com.solnodor.sellersbussiness.butler.common.sys.MyApplication;
import com.solnodor.sellersbussiness.butler.im.bean.entity.CommonMsgEntity;
import com.solnodor.sellersbussiness.butler.im.bean.vo.MessageType;
import com.solnodor.sellersbussiness.platform.util.DialogUtils;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;
import com.solnodor.sellersbussiness.platform.util.commons.ToastUtils;
import com.solnodor.sellersbussiness.platform.views.XListView;

import java.util.Date;
import java.util.List;

/**
 * 订单消息编辑页面
 *
 */
@ContentView(R.layout.activity_notification_order_edit_list)
public class NotificationOrderEditListActivity extends BaseActivity implements XListView.IXListViewListener {

	private static final String TAG = "NotificationOrderEditListActivity";

	@ViewInject(R.id.backBtn)
	private ImageView backBtn;// 返回按钮
	@ViewInject(R.id.bar_center_text)
	private TextView barCenterText;
	@ViewInject(R.id.bar_right_text)
	private TextView barRightText;
	@ViewInject(R.id.allChkBtn)
	private TextView allChkBtn;// 全选文本区域
	@ViewInject(R.id.allChk)
	private CheckedTextView allChk;// 全选按钮
	@ViewInject(R.id.deleteBtn)
	private TextView deleteBtn;// 删除按钮
	@ViewInject(R.id.hasReadBtn)
	private TextView hasReadBtn;// 已读按钮

	private DbUtils db;// 数据库连接对象
	private XListView xlistView;// 列表控件
	private Handler handler = new Handler();// 用于延时执行刷新
	private Date lastDate = null;// 上次查询更多记录做排序的时间对象
	private List<CommonMsgEntity> list = null;

	private MyApplication application;// 用于共享在activity之间传递信息
	private TextView chat_totalnum;

	private Integer msgType;// 消息分类类型传过来的值
	private Integer subMsgType;// 消息子分类类型传过来的值
	private SharePreferenceUtil spu;

	private int totalNoReadNum;// 消息总未读数

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		ViewUtils.inject(this);

		LogUtils.customTagPrefix = TAG;

		application = (MyApplication) getApplicationContext();

		Bundle args = getIntent().getExtras();// 获得消息分类类型和子分类类型
		// Both extras arrive as strings and are parsed here, so a missing or non-numeric value
		// throws a NumberFormatException and the screen fails to open.
		subMsgType = Integer.valueOf(args.getString("subMsgType"));
		msgType = Integer.valueOf(args.getString("msgType"));

		initControl();// 初始化设置控件文本属性
		initEvent();
		// onResume also calls refreshView, and it runs before this delayed call, so on first
		// launch the list is reset twice: once from onResume, then again 100 ms later.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshView();
			}
		}, 100);// 延时100（毫秒）执行刷新方法，以达到刷新效果
	}

	private void initEvent() {

		xlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

				// Positions are shifted by one, so list row 1 maps to adapter index 0; row 0 of
				// the view is not a message.
				CommonMsgEntity cme = application.getNotificationOrderEditListAdapter().getItem(position - 1);
				boolean chk = cme.isChk();
				cme.setChk(!chk);
				application.getNotificationOrderEditListAdapter().notifyDataSetChanged();

				// 遍历检测所有消息勾选状态，判定是否已全选
				chk = true;
				// Select-all is shown checked only if every entity is checked; with three messages
				// and the second unchecked, the loop stops at the second and clears the box.
				for (CommonMsgEntity c : application.getNotiOrderEditList()) {
					if (!c.isChk()) {
						chk = false;
						break;
					} else {
						chk = true;
					}
				}
				if (chk) {
					allChk.setChecked(true);
				} else {
					allChk.setChecked(false);
				}
			}
		});

		// 全选文本区域响应点击事件
		allChkBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The toggle follows the box's own current state, not a recount of the entities;
				// CheckedTextView does not flip itself on click, so the handler sets it
				// explicitly.
				if (allChk.isChecked()) {
					for (CommonMsgEntity cme : application.getNotiOrderEditList()) {
						cme.setChk(false);
					}
					allChk.setChecked(false);
				} else {
					for (CommonMsgEntity cme : application.getNotiOrderEditList()) {
						cme.setChk(true);
					}
					allChk.setChecked(true);
				}

				application.getNotificationOrderEditListAdapter().notifyDataSetChanged();
			}
		});

		// 全选按钮响应点击事件
		allChk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Same logic as the text-area handler, so tapping either the box or its label
				// gives the same result.
				if (allChk.isChecked()) {
					for (CommonMsgEntity cme : application.getNotiOrderEditList()) {
						cme.setChk(false);
					}
					allChk.setChecked(false);
				} else {
					for (CommonMsgEntity cme : application.getNotiOrderEditList()) {
						cme.setChk(true);
					}
					allChk.setChecked(true);
				}

				application.getNotificationOrderEditListAdapter().notifyDataSetChanged();
			}
		});

		// 删除按钮响应删除事件
		deleteBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Nothing is deleted until the user confirms in the dialog.
				if (!isExistSeleted()) {// 如果没有勾选任何消息
					DialogUtils.showSimpleDialog(NotificationOrderEditListActivity.this, "您还未勾选任何消息!");
				} else {
					String msg = "确认删除吗?";
					DialogUtils.getCustomConfirm(NotificationOrderEditListActivity.this, msg, new DialogUtils.YesCallback() {

						@Override
						public void callback() {

							// Rows are removed only from the database, not from the list being
							// iterated, so the loop is not disturbed; a failed delete is printed
							// and the loop goes on, and refreshView afterwards resets the list
							// view.
							for (CommonMsgEntity cme : application.getNotiOrderEditList()) {
								boolean chk = cme.isChk();
								if (chk) {
									try {
										db.delete(cme);
									} catch (DbException e) {
										e.printStackTrace();
									}
								}
							}
							allChk.setChecked(false);// 设置全选为不选
							refreshView();// 刷新界面
							application.getNotificationOrderEditListAdapter().notifyDataSetChanged();// 刷新列表
						}
					});
				}
			}
		});

		// 返回按钮响应点击事件
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NotificationOrderEditListActivity.this.finish();
			}
		});

		// "已读"按钮响应点击事件
		hasReadBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!isExistSeleted()) {// 如果没有勾选任何消息
					DialogUtils.showSimpleDialog(NotificationOrderEditListActivity.this, "您还未勾选任何消息!");
				} else {
					for (CommonMsgEntity cme : application.getNotiOrderEditList()) {
						boolean chk = cme.isChk();
						if (chk) {
							try {
								// The flag is set in memory before the write, and the update
								// touches only the hasRead column; if the write fails, the entity
								// still shows as read.
								cme.setHasRead(true);
								db.update(cme, "hasRead");
							} catch (DbException e) {
								e.printStackTrace();
							}
						}
					}
					allChk.setChecked(false);// 设置"全选按钮"为不选
					refreshView();
					application.getNotificationOrderEditListAdapter().notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * 是否存在勾选中的消息
	 */
	private boolean isExistSeleted() {

		// Scans the whole list and returns true if at least one entity is checked; an empty list
		// gives false, so both actions show the warning dialog.
		boolean anySelected = false;

		for (CommonMsgEntity cme : application.getNotiOrderEditList()) {
			boolean chk = cme.isChk();
			if (chk) {
				anySelected = true;
			}
		}

		return anySelected;
	}

	/**
	 * 初始化设置控件文本属性
	 */
	private void initControl() {

		// The database handle must be set before any query runs, which is why initControl is
		// called before the refresh is scheduled.
		db = super.getDb();
		barCenterText.setText("订单消息编辑");// 设置中心文本内容
		barRightText.setText("");// 设置右边文本内容
		spu = new SharePreferenceUtil(this, "userinfo");
		xlistView = (XListView) findViewById(R.id.noti_order_edit_list);// 获得列表控件
		xlistView.setXListViewListener(this);// 设置列表刷新和加载更多的监听
		xlistView.setPullLoadEnable(true);// 设置列表拉动加载
		xlistView.setDivider(null);
		// A fully transparent selector removes the tap highlight, since checked state is drawn by
		// the adapter.
		xlistView.setSelector(new ColorDrawable(0x00000000));
	}

	@Override
	public void onRefresh() {

		try {
			// Clearing first makes a refresh replace the page rather than append to it.
			application.getNotiOrderEditList().clear();

			// The cancel-order subtype is virtual: it matches stored rows of either the
			// unpaid-cancel or the paid-cancel reminder subtype. orderBy with true sorts by time
			// descending, and limit(6) takes the newest six.
			if (MessageType.SYSTEM_PUSH_MSG.getMsgType() == msgType && CommonMsgEntity.VIRTUAL_CANCEL_ORDER.equals(subMsgType)) {// 取消订单消息
				list = db.findAll(Selector.from(CommonMsgEntity.class).where("msgType", "=", msgType)
						.and(WhereBuilder.b("subMsgType", " = ", CommonMsgEntity.NOT_PAY_CANCEL_ORDER_REMIND).or("subMsgType", " = ", CommonMsgEntity.PAY_CANCEL_ORDER_REMIND)).orderBy(
								"time", true).limit(6));
			} else {// 其他订单消息
				list = db.findAll(Selector.from(CommonMsgEntity.class).where("msgType", "=", msgType).and("subMsgType", "=", subMsgType).orderBy("time", true).limit(6));
			}
			stopLoad();

			if (list != null && list.size() > 0) {
				// The last row is the oldest of the page, so its time becomes the cursor for
				// onLoadMore; when no rows come back, lastDate keeps its old value and the list
				// stays hidden.
				lastDate = list.get(list.size() - 1).getTime();
				application.getNotiOrderEditList().addAll(list);
				// 刷新订单消息编辑列表
				application.getNotificationOrderEditListAdapter().notifyDataSetChanged();

				xlistView.setVisibility(XListView.VISIBLE);
			}
		} catch (Exception e) {
			com.solnodor.sellersbussiness.platform.util.LogUtils.e(e.getMessage(), e);
		}
	}

	@Override
	public void onLoadMore() {
		// This local list shadows the field, so loading more never changes the field that
		// onRefresh set.
		List<CommonMsgEntity> list = null;
		try {
			if (MessageType.SYSTEM_PUSH_MSG.getMsgType() == msgType && CommonMsgEntity.VIRTUAL_CANCEL_ORDER.equals(subMsgType)) {// 取消订单消息
				// Picks up just below the cursor: if the first page ended at time T, this returns
				// the next six messages strictly older than T, with the same type filters as
				// onRefresh.
				list = db.findAll(Selector.from(CommonMsgEntity.class).where("time", "<", lastDate).and("msgType", "=", msgType)
						.and(WhereBuilder.b("subMsgType", " = ", CommonMsgEntity.NOT_PAY_CANCEL_ORDER_REMIND).or("subMsgType", " = ", CommonMsgEntity.PAY_CANCEL_ORDER_REMIND)).orderBy("time", true)
						.limit(6));
			} else {// 其他订单消息
				list = db.findAll(Selector.from(CommonMsgEntity.class).where("time", "<", lastDate).and("msgType", "=", msgType).and("subMsgType", "=", subMsgType).orderBy("time", true)
						.limit(6));
			}
		} catch (DbException e) {
			com.solnodor.sellersbussiness.platform.util.LogUtils.e(e.getMessage());
		}
		if (list != null && list.size() > 0) {
			lastDate = list.get(list.size() - 1).getTime();
			application.getNotiOrderEditList().addAll(list);
			// 刷新订单消息编辑列表
			application.getNotificationOrderEditListAdapter().notifyDataSetChanged();
		} else {
			// Shown both when no older rows exist and when the query threw, since list then stays
			// null.
			ToastUtils.toastMessage(this, "没有更多订单消息了", "i");
		}

		stopLoad();// 停止刷新和加载操作
	}

	/**
	 * 刷新订单消息编辑列表
	 */
	public void refreshView() {
		try {
			stopLoad();// 停止刷新加载动作
			// The list stays hidden until onRefresh finds at least one row and shows it.
			xlistView.setVisibility(XListView.GONE);
			xlistView.startRefresh(false);
			xlistView.setPullLoadEnable(true);
			// The adapter and its data belong to the application object, so they outlive this
			// activity and are reused when it opens again.
			xlistView.setAdapter(application.getNotificationOrderEditListAdapter());
		} catch (Exception e) {
			com.solnodor.sellersbussiness.platform.util.LogUtils.e(e.getMessage(), e);
		}
	}

	/**
	 * 停止列表刷新和加载
	 */
	private void stopLoad() {
		// 停止刷新加载动作
		xlistView.stopRefresh();
		xlistView.stopLoadMore();
		// Passing null clears the last-refresh time shown by the list header.
		xlistView.setRefreshTime(null);
	}

	/**
	 * 重新回到前台时刷新列表
	 */
	@Override
	public void onResume() {
		super.onResume();
		refreshView();
		// Paired with StatService.onPause below so the analytics service records the time spent on
		// this page.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
