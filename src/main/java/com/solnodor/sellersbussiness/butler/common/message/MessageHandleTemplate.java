/*
 * Base for handling user messages, backed by the shared xUtils database from DbKit and the
 * userinfo preferences. getInstance returns a new OrderMessageHandle each time; subclasses supply
 * notification and handling. getMsgEntity turns a system push message into a CommonMsgEntity: it
 * copies the header fields, then reads order details from the JSON body. Unread counts are
 * filtered by the current user and are read with count queries. updateMsgHasRead flips one stored
 * row to read.
 */
package com.solnodor.sellersbussiness.butler.common.message;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.exception.DbException;
import com.solnodor.sellersbussiness.butler.common.sys.MyApplication;
import com.solnodor.sellersbussiness.butler.common.util.DbKit;
import com.solnodor.sellersbussiness.butler.im.bean.entity.ChatMessageBean;
import com.solnodor.sellersbussiness.butler.im.bean.entity.CommonMsgEntity;
import com.solnodor.sellersbussiness.butler.im.bean.vo.MessageType;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 用户消息判断处理
 */
public abstract class MessageHandleTemplate {
	protected DbUtils db;
	protected Context mContext;
	protected SharePreferenceUtil spu;
	protected MyApplication application;
	
	public MessageHandleTemplate(Context mContext) {
		super();
		this.mContext = mContext;
		spu= new SharePreferenceUtil(mContext, "userinfo");
		application = MyApplication.getInstance();
		db = DbKit.getDatabase();
	}
	
	/**
	 * Not a singleton: every call builds a fresh handler, and with it new preferences and
	 * application references.
	 */
	public static MessageHandleTemplate getInstance(Context mContext){
		return new OrderMessageHandle(mContext);
	}
	
	/**
	 * Package-private abstract methods, so concrete handlers must live in this package.
	 */
	abstract void sendNotification(final ChatMessageBean cmb);
	abstract void handleMsg(final ChatMessageBean bean);
	
	/** 
	 * 根据消息状态，对数据进行处理
	 */
	public CommonMsgEntity getMsgEntity(final ChatMessageBean cmb ,Context mContext) {
		// This local shadows the field and reads the user ID through the context passed in, not
		// mContext.
		SharePreferenceUtil spu = new SharePreferenceUtil(mContext, "userinfo");
		final CommonMsgEntity info = new CommonMsgEntity();
		// Other message types get back an entity with no fields set.
		if (cmb.messageType == MessageType.SYSTEM_PUSH_MSG) {
			info.setMessage(cmb.messageBody);
			info.setTime(new Date());
			info.setDate(cmb.sendTime);
			info.setUserId(spu.getUserId());			 // 用户ID
			info.setMsgId(cmb.msgId);  					 // 消息编码ID
			info.setMsgType(cmb.messageType.getMsgType());  //消息类型
			info.setHasRead(false);                      //消息是否阅读（默认是未读）
			
			try {
				JSONTokener msgBodyJson = new JSONTokener(cmb.messageBody);
				JSONObject msgBody = (JSONObject) msgBodyJson.nextValue();
				if (!msgBody.isNull("soId"))info.setSoId(msgBody.getLong("soId"));
				if (!msgBody.isNull("endUserId"))info.setEndUserId(msgBody.getString("endUserId"));
				if (!msgBody.isNull("endUserName"))info.setEndUserName(msgBody.getString("endUserName"));
				if (!msgBody.isNull("nickName"))info.setNickName(msgBody.getString("nickName"));
				if (!msgBody.isNull("merchantId"))info.setMerchantId(msgBody.getString("merchantId"));
				// The body's own msgType becomes the subtype, separate from the outer msgType
				// taken from the enum above.
				if (!msgBody.isNull("msgType"))info.setSubMsgType(msgBody.getInt("msgType")); // 消息子类型
				
				// Example: subtype ORDER_REMIND with soId 123 gives 订单123下单成功. An unmatched
				// subtype keeps the raw JSON body as the message.
				if (CommonMsgEntity.ORDER_REMIND.equals(info.getSubMsgType())) {
					info.setMessage("订单"+info.getSoId()+"下单成功");
				}
				else if(CommonMsgEntity.PAY_REMIND.equals(info.getSubMsgType())){
					info.setMessage("订单"+info.getSoId()+"已支付");
				}
				else if(CommonMsgEntity.NOT_PAY_CANCEL_ORDER_REMIND.equals(info.getSubMsgType())){
					// Both cancel subtypes, paid and unpaid, produce the same text.
					info.setMessage("订单"+info.getSoId()+"被取消");
				}
				else if(CommonMsgEntity.PAY_CANCEL_ORDER_REMIND.equals(info.getSubMsgType())){
					info.setMessage("订单"+info.getSoId()+"被取消");
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return info;
	}
	
	/**
	 * 未读消息记录（按消息类型）
	 */
	public long getNoReadNums(Integer msgType) {
		// Stays 0 when the query fails or returns no row.
		Long msgNum = 0L;
		try {
			// Creating the table first stops the count query from failing when nothing has been
			// stored yet.
			db.createTableIfNotExist(CommonMsgEntity.class);
			DbModel dbModel = db.findDbModelFirst(
					Selector.from(CommonMsgEntity.class)
					.select("count(id)")
					.where("userId", "=", spu.getUserId())
					.and("msgType", "=", msgType)
					.and("hasRead", "=", false));
			if (dbModel != null) {
				msgNum = dbModel.getLong("count(id)");
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return msgNum;
	}
	
	/**
	 * 未读消息记录（按消息类型和子类型）
	 */
	public long getNoReadNums(Integer msgType, Integer subMsgType) {
		Long msgNum = 0L;
		try {
			// Same query as the single-argument overload, narrowed by subtype as well.
			db.createTableIfNotExist(CommonMsgEntity.class);
			DbModel dbModel = db.findDbModelFirst(
					Selector.from(CommonMsgEntity.class)
					.select("count(id)")
					.where("userId", "=", spu.getUserId())
					.and("msgType", "=", msgType)
					.and("subMsgType", "=", subMsgType)
					.and("hasRead", "=", false));                       //消息阅读状态
			if (dbModel != null) {
				msgNum = dbModel.getLong("count(id)");
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return msgNum;
	}
	
	
	/**
	 * 消息阅读状态进行更改
	 */
	public void updateMsgHasRead(int id){
		try {
			db.createTableIfNotExist(CommonMsgEntity.class);
			CommonMsgEntity entity = db.findFirst(Selector.from(CommonMsgEntity.class).where("id", "=", id));  //选中ID所在的列
			entity.setHasRead(true);
			// Only the hasRead column is written; the other stored fields stay as they are.
			db.update(entity, "hasRead" );   //进行状态更新
		} catch (DbException e) {
			e.printStackTrace();
		}
		
	}
}
