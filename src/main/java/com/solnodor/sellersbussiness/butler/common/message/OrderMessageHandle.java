package com.solnodor.sellersbussiness.butler.common.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.exception.DbException;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.util.DbKit;
import com.solnodor.sellersbussiness.butler.home.bean.entity.User;
import com.solnodor.sellersbussiness.butler.home.view.MainActivity;
import com.solnodor.sellersbussiness.butler.im.bean.entity.ChatMessageBean;
import com.solnodor.sellersbussiness.butler.im.bean.entity.CommonMsgEntity;
import com.solnodor.sellersbussiness.butler.im.bean.vo.MessageType;
import com.solnodor.sellersbussiness.butler.notification.bean.vo.NotificationOnceReadShow;
import com.solnodor.sellersbussiness.platform.util.LogUtils;

import de.greenrobot.event.EventBus;

/**
 * 页面消息界面的处理
 */
public class OrderMessageHandle extends MessageHandleTemplate{

	public OrderMessageHandle(Context mContext) {
		super(mContext);
	}

	@Override
	public void handleMsg(ChatMessageBean bean) {
		// The entity is built and saved first; sound and UI updates happen only when the save
		// succeeded.
		final CommonMsgEntity entity = getMsgEntity(bean,mContext); // 获取整条消息
		boolean isSuccess = insertOrderNoti(entity,mContext);
		
		if (isSuccess) {
			if (!isCloseOrderPush()) {
				// The sound plays even when the screen is not MainActivity, unless order push is
				// switched off for this user.
				MediaPlayer.create(mContext, R.raw.gj_sound_smurfs).start();  //铃声
			}
			//若当前界面是主页界面
			if (mContext instanceof MainActivity) {
				// getCurrentFragment must not return null, or equals throws; each string must
				// match the name the matching fragment stores.
				if (spu.getCurrentFragment().equals("NotificationTopCateFragment")) {  //刷新来显示信息
					application.getNotificationCateAdapter().notifyDataSetChanged();
				}  
				
				else if (spu.getCurrentFragment().equals("NotificationOrderCateFragment")) {  //显示弹出的响应窗口
					application.getNotificationCateAdapter().notifyDataSetChanged();
					NotificationOnceReadShow notificationOnceReadShow = new NotificationOnceReadShow();
					notificationOnceReadShow.setShowOnceRead(true);
					// Sticky, so a subscriber that registers later still receives the request to
					// show the read popup.
					EventBus.getDefault().postSticky(notificationOnceReadShow);	
				}
				
				else if (spu.getCurrentFragment().equals("NotificationOrderListFragment-ORDER_REMIND")) {  //下单提醒列表
					if ((MessageType.SYSTEM_PUSH_MSG.getMsgType() == entity.getMsgType()) && CommonMsgEntity.ORDER_REMIND.equals(entity.getSubMsgType())) {
						// New messages go to the head of the list so the newest appears first;
						// they are added only when the sub-type fits the open list.
						application.getNotiOrderList().add(0, entity);
						application.getNotificationOrderListAdapter().notifyDataSetChanged();
					}
				}
				
				else if (spu.getCurrentFragment().equals("NotificationOrderListFragment-VIRTUAL_CANCEL_ORDER")) {   //取消订单
					if ((MessageType.SYSTEM_PUSH_MSG.getMsgType() == entity.getMsgType())  && (CommonMsgEntity.NOT_PAY_CANCEL_ORDER_REMIND.equals(entity.getSubMsgType()) || CommonMsgEntity.PAY_CANCEL_ORDER_REMIND.equals(entity.getSubMsgType()))) {
						application.getNotiOrderList().add(0, entity);
						application.getNotificationOrderListAdapter().notifyDataSetChanged();
					}
				}
				else if (spu.getCurrentFragment().equals("NotificationOrderListFragment-PAY_REMIND")) {   //支付成功
					if ((MessageType.SYSTEM_PUSH_MSG.getMsgType() == entity.getMsgType()) && CommonMsgEntity.PAY_REMIND.equals(entity.getSubMsgType())) {
						application.getNotiOrderList().add(0, entity);
						application.getNotificationOrderListAdapter().notifyDataSetChanged();
					}
				}
				showTotalNotReadMsgNum();
			}
		}
	}

	/**
	 * 显示总共未读的消息数
	 */
	public void showTotalNotReadMsgNum(){
		final long totalNotReadMsgNum = getOrderTotalNoReadNums();
		// With zero unread, the badge is left as it is and is not hidden.
		if (totalNotReadMsgNum > 0) {
			TextView orderTotalnum = (TextView)((MainActivity)mContext).findViewById(R.id.order_totalnum);  //实例化
			orderTotalnum.setVisibility(View.VISIBLE);
			orderTotalnum.setText("" + totalNotReadMsgNum);
		}
	}

	/**
	 * 插入整条消息（消息类型，消息子类型）
	 */
	public boolean insertOrderNoti(CommonMsgEntity entity,Context mContext){
		boolean isSuccess = false;
		DbUtils db = DbKit.getDatabase();
		try {
			db.createTableIfNotExist(CommonMsgEntity.class);  
			if (MessageType.SYSTEM_PUSH_MSG.getMsgType() == entity.getMsgType()) {  //消息类型
				// Only the four order sub-types are saved; anything else returns false, and no
				// sound, UI update or notification follows.
				if (CommonMsgEntity.ORDER_REMIND.equals(entity.getSubMsgType()) || CommonMsgEntity.PAY_REMIND.equals(entity.getSubMsgType()) || CommonMsgEntity.NOT_PAY_CANCEL_ORDER_REMIND.equals(entity.getSubMsgType()) || CommonMsgEntity.PAY_CANCEL_ORDER_REMIND.equals(entity.getSubMsgType())) {
					// saveBindingId writes the generated id back into the entity, so later
					// read-state updates by id can find this row.
					db.saveBindingId(entity);  //保存并回填自增ID
					isSuccess = true;
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return isSuccess;
	}
	
	/**
	 * 获取未读订单消息的数目
	 */
	public long getOrderTotalNoReadNums() {
		DbUtils db = DbKit.getDatabase();
		Long msgNum = 0L;
		
		try {
			db.createTableIfNotExist(CommonMsgEntity.class);
			DbModel dbModel = db.findDbModelFirst(
					Selector.from(CommonMsgEntity.class)
					.select("count(id)")  //统计消息条数
					.where("userId", "=", spu.getUserId())  //用户ID，订单状态
					.and("msgType", "=", MessageType.SYSTEM_PUSH_MSG.getMsgType())
					.and(WhereBuilder
					     .b("subMsgType", "=", CommonMsgEntity.PAY_REMIND)  //订单已支付
					     .or("subMsgType", " = ", CommonMsgEntity.ORDER_REMIND)
					     .or("subMsgType", " = ", CommonMsgEntity.NOT_PAY_CANCEL_ORDER_REMIND)
					     .or("subMsgType", " = ", CommonMsgEntity.PAY_CANCEL_ORDER_REMIND))
					.and("hasRead", "=", false));  //false是未读
			
			if (dbModel != null) {
				msgNum = dbModel.getLong("count(id)");  //统计对应数目
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return msgNum;
	}
	
	@Override
	public void sendNotification(final ChatMessageBean bean) {
		final CommonMsgEntity entity = getMsgEntity(bean,mContext);
		boolean isSuccess = insertOrderNoti(entity,mContext);
		if (isSuccess) {
			if (!isCloseOrderPush()) {
				MediaPlayer.create(mContext, R.raw.gj_sound_smurfs).start();
				// Counted after the insert, so the total includes the message just saved.
				Long totalNotReadMsgNum = getOrderTotalNoReadNums();
				int icon = R.drawable.logo_middle;          //通知图标
				CharSequence tickerText = "您有新的订单消息";  //通知消息栏中比较醒目的标题
				long when = System.currentTimeMillis();     //显示的时间
				Notification mNotification = new Notification(icon, tickerText,when);  //创建通知
				// Ongoing flag means the user cannot swipe the notification away.
				mNotification.flags = Notification.FLAG_ONGOING_EVENT; // 不会被清除
				mNotification.contentView = null;   //设置为空
				Intent intent = new Intent(mContext, MainActivity.class);    //转到MainActivity
				PendingIntent contentIntent = PendingIntent.getActivity( mContext, 0,intent, 0);
				mNotification.setLatestEventInfo(mContext, spu.getLoginName(), "您有" + totalNotReadMsgNum + "条未读订单消息", contentIntent);  //在通知栏中显示样式的一种
				NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);  
				// A fixed id of 0 replaces the previous notification, so only one order notice
				// shows, with the latest count.
				mNotificationManager.notify(0, mNotification);
			}
		}
	}
	
	/**
	 * 判断是否设定为关闭订单消息提醒
	 */
	private boolean isCloseOrderPush() {
		boolean isCloseOrderPush = false;
		try {
			User user = db.findFirst(Selector.from(User.class).where("userId", "=", spu.getUserId()));
			// An orderPushFlag of 1 means order alerts are off; a missing user or a DB error
			// leaves alerts on.
			if (user != null && user.getOrderPushFlag() == 1) {
				isCloseOrderPush = true;
			}
		} catch (DbException e) {
			LogUtils.e(e.getMessage());
		}
		return isCloseOrderPush;
	}
}
