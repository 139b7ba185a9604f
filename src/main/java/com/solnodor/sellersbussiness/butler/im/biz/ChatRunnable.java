package com.solnodor.sellersbussiness.butler.im.biz;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.solnodor.sellersbussiness.butler.common.sys.AppUrl;
import com.solnodor.sellersbussiness.butler.common.sys.MyApplication;
import com.solnodor.sellersbussiness.butler.im.bean.entity.ChatMessageBean;
import com.solnodor.sellersbussiness.butler.im.bean.vo.ChatMessageResult;
import com.solnodor.sellersbussiness.butler.im.bean.vo.MessageType;
import com.solnodor.sellersbussiness.butler.im.parser.ChatParse;
import com.solnodor.sellersbussiness.butler.im.parser.MessageParse;
import com.solnodor.sellersbussiness.butler.msg.MsgFilterChain;
import com.solnodor.sellersbussiness.butler.msg.MsgResponse;
import com.solnodor.sellersbussiness.platform.bean.model.CommonBean;
import com.solnodor.sellersbussiness.platform.bean.model.TranObject;
import com.solnodor.sellersbussiness.platform.bean.model.TranObjectType;
import com.solnodor.sellersbussiness.platform.util.LogUtils;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;

import java.util.Map;

/**
 * The chat receive loop (run by GetMsgService on its own thread): polls the chat server's
 * CHAT_RECEIVE with the chat ticket until isStop is set, parses the new messages with
 * MessageParse and hands each batch to the MessageListener.
 */
public class ChatRunnable implements Runnable {

	/** a receive loop has been made and has not ended yet */
	public static volatile boolean isRunning = false;
	/** tells the loop to end; true while chat receiving is off */
	public static volatile boolean isStop = true;
	/** the receive ticket of the server's last reply; sent back with the next poll */
	public static volatile String recTicket;

	/** pause between polls */
	private static final long POLL_PAUSE = 1000;
	/** pause after a failed poll */
	private static final long ERROR_PAUSE = 5000;

	private Context context;
	private MessageListener messageListener;
	private MessageParse messageParse;
	private SharePreferenceUtil spu;

	public ChatRunnable(Context context, MessageListener messageListener) {
		this.context = context;
		this.messageListener = messageListener;
		spu = new SharePreferenceUtil(context, "userinfo");
		// made here, on the caller's (main) thread: it may create the ChatManager and its Handler
		messageParse = new MessageParse(context, messageListener);
		// set before the thread starts, so a second start request does not start a second loop
		isRunning = true;
	}

	@Override
	public void run() {
		try {
			MsgFilterChain msgFilterChain = MsgFilterChain.build();
			// MessageParse may clear recTicket while parsing, so the loop keeps its own copy
			String ticket = recTicket;
			while (!isStop) {
				long pause = POLL_PAUSE;
				String sut = spu.getTicket();
				try {
					Map<Object, Object> params = new ArrayMap<Object, Object>();
					params.put("jsonpCallback", "");
					params.put("sut", sut);
					params.put("cid", spu.getCid());
					if (!TextUtils.isEmpty(ticket)) {
						params.put("recTicket", ticket);
					}
					CommonBean bean = (CommonBean) ((MyApplication) context.getApplicationContext())
							.getAppHttp().getParseReturnObj(params, AppUrl.CHAT_RECEIVE, new ChatParse());
					MsgResponse response = bean == null ? null
							: MessageParse.decodeMsg(bean.getShttpResult(), MsgResponse.class);
					if (isStop) {
						break;
					}
					if (response == null) {
						pause = ERROR_PAUSE;
					} else {
						if (!TextUtils.isEmpty(response.getRecTicket())) {
							ticket = response.getRecTicket();
						}
						recTicket = ticket;
						if (!MessageParse.isValidConnection(response)) {
							// the listeners ask the user to log in again; polling waits for a new ticket
							messageListener.message(errorMessage(response));
							while (!isStop && TextUtils.equals(sut, spu.getTicket())) {
								Thread.sleep(ERROR_PAUSE);
							}
							continue;
						}
						if (response.getResult() != 0
								&& response.getErrorCode() != MessageType.SYS_TIME_OUT.getMsgType()) {
							pause = ERROR_PAUSE;
						}
						TranObject<ChatMessageResult> tranObject = messageParse
								.parse(msgFilterChain.doFilter(response.getMsgs()));
						tranObject.object.recTicket = ticket;
						if (tranObject.object.msgs.size() > 0) {
							messageListener.message(tranObject);
						}
					}
				} catch (InterruptedException e) {
					break;
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
					pause = ERROR_PAUSE;
				}
				try {
					Thread.sleep(pause);
				} catch (InterruptedException e) {
					break;
				}
			}
		} finally {
			isRunning = false;
		}
	}

	/**
	 * A batch with one message that carries only the server's error (result 1 and its errorCode),
	 * as the listeners expect for a lost chat login.
	 */
	private TranObject<ChatMessageResult> errorMessage(MsgResponse response) {
		ChatMessageResult result = new ChatMessageResult();
		result.result = 1;
		result.errorCode = response.getErrorCode();
		result.recTicket = recTicket;
		ChatMessageBean bean = new ChatMessageBean();
		bean.result = 1;
		bean.errorCode = response.getErrorCode();
		bean.messageType = MessageType.getMessageType(response.getErrorCode());
		result.msgs.add(bean);
		TranObject<ChatMessageResult> tranObject = new TranObject<ChatMessageResult>(TranObjectType.CHATMESSAGE);
		tranObject.object = result;
		return tranObject;
	}
}
