/*
 * Runs the client side of a seller's instant-messaging session. It logs in with the stored common
 * ticket, opens and looks up chat sessions, sends messages and heartbeats, fetches offline,
 * history and recent-contact data, checks IM access and logs out, each through an asynchronous
 * HTTP task whose parsed result goes to a ChatManagerCallBack. A lazily created single instance
 * holds the context, two preference stores, a Handler and the database, so getInstance must run
 * before any other method. Login refreshes the ticket and cid kept in the "userinfo" preferences,
 * which every later request reads. Login and session creation call startReceive to start
 * GetMsgService, and logout stops it and marks the user offline through a broadcast and the
 * preferences.
 */
package com.solnodor.sellersbussiness.butler.im.biz;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.solnodor.sellersbussiness.butler.common.http.BaseTask;
import com.solnodor.sellersbussiness.butler.common.http.CommonHttpUtils;
import com.solnodor.sellersbussiness.butler.common.http.SendMsgTask;
import com.solnodor.sellersbussiness.butler.common.service.GetMsgService;
import com.solnodor.sellersbussiness.butler.common.sys.Constants;
import com.solnodor.sellersbussiness.butler.common.util.DbKit;
import com.solnodor.sellersbussiness.butler.home.bean.entity.User;
import com.solnodor.sellersbussiness.butler.im.bean.entity.ChatMessageBean;
import com.solnodor.sellersbussiness.butler.im.bean.entity.ChatMsgEntity;
import com.solnodor.sellersbussiness.butler.im.bean.entity.RecentContractsEntity;
import com.solnodor.sellersbussiness.butler.im.bean.entity.SessionBean;
import com.solnodor.sellersbussiness.butler.im.bean.entity.UserResultBean;
import com.solnodor.sellersbussiness.butler.im.bean.vo.MessageType;
import com.solnodor.sellersbussiness.butler.im.bean.vo.SendType;
import com.solnodor.sellersbussiness.butler.im.bean.vo.UserStatus;
import com.solnodor.sellersbussiness.butler.im.parser.ChatParse;
import com.solnodor.sellersbussiness.butler.im.parser.CheckOpenImParse;
import com.solnodor.sellersbussiness.butler.im.parser.ContractsParse;
import com.solnodor.sellersbussiness.butler.im.parser.HisMsgParse;
import com.solnodor.sellersbussiness.butler.im.parser.OfflineMsgParse;
import com.solnodor.sellersbussiness.butler.im.parser.SendMsgParse;
import com.solnodor.sellersbussiness.butler.im.parser.SessionBeanParse;
import com.solnodor.sellersbussiness.butler.im.parser.UserParse;
import com.solnodor.sellersbussiness.platform.bean.model.CommonBean;
import com.solnodor.sellersbussiness.platform.parsers.CommonParse;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;
import com.solnodor.sellersbussiness.platform.util.commons.StringUtils;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Shares the static flags ChatRunnable.isStop and ChatRunnable.isRunning with the receiving side:
 * startReceive clears isStop before starting GetMsgService and logout sets it again, so the two
 * steps stay paired.
 */
public class ChatManager {

	public static final String OPEN_IM = "2";

	/**
	 * Holds the single instance; in the code here only getInstance assigns it.
	 */
	public static ChatManager chatManager;

	/**
	 * Counts failed login attempts across every chatLogin chain; it is raised on each failure and
	 * reset to 0 only once more than three retries have been spent.
	 */
	private int tryNum=0;

	/**
	 * Counts createSession retries made after a re-login; at most one retry runs before it returns
	 * to 0.
	 */
	private int sessionTryNum=0;

	/**
	 * Context from the first getInstance call; later calls that pass another context do not
	 * replace it.
	 */
	private Context context;

	/**
	 * Each task field keeps only the most recent task of its kind, and each new call replaces the
	 * reference; isOpenIm also stores its task in this field.
	 */
	private BaseTask contractsTask;

	private BaseTask logoutTask;

	private BaseTask createSessioTask;

	private BaseTask getOfflineTask;

	private BaseTask getSessioTask;

	private BaseTask getHisMsgTask;

	/**
	 * Backs the "userinfo" preferences, which hold the ticket, cid, user id, status and flags that
	 * every request is built from.
	 */
	private static SharePreferenceUtil spu;

	/**
	 * Maps keys of the form "<own userId>_<customer userId>" to session ids; createSession fills
	 * it and logout empties it.
	 */
	private static SharePreferenceUtil spuSessionMap;

	/**
	 * Bound to the looper of the thread that made the first getInstance call; chatLogin uses it to
	 * delay startReceive.
	 */
	private static Handler handler;

	private static DbUtils db;

	private ChatManager() {
	}

	/**
	 * Builds the instance and the static helpers on the first call only. The static fields stay
	 * null until this runs, so any other method dereferences null if it was never called.
	 */
	public static ChatManager getInstance(Context context) {

		if (chatManager == null) {
			chatManager = new ChatManager();
			chatManager.context = context;
			spu = new SharePreferenceUtil(context, "userinfo");
			spuSessionMap = new SharePreferenceUtil(context, "sessionmap");
			handler = new Handler();
			LogUtils.customTagPrefix = "ChatManager";
			db = DbKit.getDatabase();
		}

		return chatManager;
	}

    /**
     * Logs in to the IM server only when a common ticket exists, the user has not exited and the
     * group level is 0; otherwise it sends nothing and never calls the callback. When a user is
     * parsed, it merges locally stored fields into it, saves it, refreshes the preferences and
     * schedules startReceive. Failures retry through the shared tryNum, so one call makes at most
     * four requests before the callback runs.
     */
    public void chatLogin(final ChatManagerCallBack chatManagerCallBack) {
        RequestParams params = new RequestParams();
        if (!TextUtils.isEmpty(spu.getCommonticket())&&!spu.isExit()&& spu.getGroupLevel() == 0) {
            params.addQueryStringParameter("userToken", spu.getCommonticket());
            params.addQueryStringParameter("version", "android");
            params.addQueryStringParameter("deviceType", "3");
            // The random value makes each repeated login request differ from the one before.
            params.addQueryStringParameter("r", String.valueOf(Math.random()));
            CommonHttpUtils.getInstance().request(HttpRequest.HttpMethod.POST, "http://im.seller.example/client/csr/loginV4.action", params, new RequestCallBack<String>() {

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    try {
                        // If parsing or the database work throws, the catch at the end only logs,
                        // so no retry and no callback follow.
                        UserResultBean userResultBean = UserParse.parse(responseInfo.result);
                        User user = userResultBean.getUser();
                        if (user != null) {
                            DbUtils db = DbKit.getDatabase();
                            // Looks up the stored row with the same userId. Copying its id makes
                            // saveOrUpdate update that row instead of inserting a second one. The
                            // other copied fields keep the locally held gesture, push flags,
                            // credentials and ids, overriding whatever the parsed user holds for
                            // them.
                            User  uerTemp = db.findFirst(Selector.from(User.class).where("userId", "=", user.getUserId()));
                            if(uerTemp!=null){
                                user.setId(uerTemp.getId());
                                user.setSettingGesture(uerTemp.getSettingGesture());
                                user.setGesture(uerTemp.getGesture());
                                user.setCommonticket(uerTemp.getCommonticket());
                                user.setAutoLoginFlg(uerTemp.getAutoLoginFlg());
                                user.setAutoLoginImFlg(uerTemp.getAutoLoginImFlg());
                                user.setMerchantId(uerTemp.getMerchantId());
                                user.setLoginName(uerTemp.getLoginName());
                                user.setPassword(uerTemp.getPassword());
                                user.setUserId(uerTemp.getUserId());
                                user.setIsMainMerchant(uerTemp.getIsMainMerchant());
                                user.setPushFlag(uerTemp.getPushFlag());
                                user.setOrderPushFlag(uerTemp.getOrderPushFlag());
                                user.setSaut(uerTemp.getSaut());
                            }
                            db.saveOrUpdate(user);
                            // Opens preferences under the same "userinfo" name as the static
                            // field, so the ticket and cid written here are what later requests
                            // send.
                            SharePreferenceUtil spu  =  new SharePreferenceUtil(context, "userinfo");
                            spu.setUserId(user.getUserId());
                            spu.setCid(user.getCid());
                            spu.setTicket(user.getTicket());
                            spu.setName(user.getName());
                            spu.setQuickWords(user.getQuickWords());
                            spu.setSupplier(user.isSupplier());
                            spu.setUserLogo(user.getUserLogo());
                            spu.setCommonticket(user.getCommonticket());
                            spu.setDialogShow(false);
                            //设置用户状态
                            if(spu.getUserStatus() == UserStatus.offline.getUserStatus()){
                                //如果状态是离线，   把用户状态设置为在线
                                spu.setUserStatus(UserStatus.online.getUserStatus());

                                // The broadcast goes out only on the change from offline to
                                // online, and its extra carries the new status code.
                                Intent broadCast = new Intent();
                                broadCast.setAction("com.solnodor.sellersbussiness.status");
                                broadCast.putExtra("userstatus", UserStatus.online.getUserStatus());
                                context.sendBroadcast(broadCast);
                            }


                            // Starts receiving one second later on the handler's thread;
                            // startReceive still checks ChatRunnable.isStop and the stored push
                            // flag before doing anything.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    startReceive();
                                }
                            }, 1000);
                        }else{
                            // Result 1 with one of these error codes ends the attempt without a
                            // retry. Any other response without a user counts as a failed attempt.
                            if(userResultBean.getResult()==1&&(userResultBean.getErrorCode()==100
                                    ||userResultBean.getErrorCode()==997||userResultBean.getErrorCode()==101
                                    ||userResultBean.getErrorCode()== MessageType.NOT_AUTORITY
                                    .getMsgType())){
                                //如果  登录失败结果Code为100， 997，101 或无权限则不需要重试
                            }else {
                                // Example: tryNum at 3 becomes 4 here, which is no longer at most
                                // 3, so it is reset to 0 and execution falls through to the
                                // callback.
                                tryNum++;
                                if(tryNum<=3){
                                    // Returning here skips the callback, so only the last attempt
                                    // in the chain reports to the caller.
                                    chatLogin(chatManagerCallBack);
                                    return;
                                }
                                tryNum = 0;
                            }
                        }
                        // Reached after a successful login, a non-retryable error or an exhausted
                        // retry count; the callback receives no arguments, so these three outcomes
                        // look the same to it.
                        if (chatManagerCallBack != null) {

                            chatManagerCallBack.handle();
                        }
                    } catch (Exception e) {
                        com.solnodor.sellersbussiness.platform.util.LogUtils.e(e.getMessage());
                    }

                }

                // Network failures share the same counter. Starting from 0, the first three
                // failures raise it to 1, 2 and 3 and each starts a new attempt; the fourth raises
                // it to 4, resets it and calls the callback.
                @Override
                public void onFailure(HttpException error, String msg) {
                    //失败后最多重试3次
                    tryNum++;
                    if(tryNum>3){
                        tryNum = 0;
                        if (chatManagerCallBack != null) {
                            chatManagerCallBack.handle();
                        }
                    }else{
                        chatLogin(chatManagerCallBack);
                    }
                }
            });
        }
    }


	/**
	 * Opens a chat session with a customer. positionId defaults to "1" when empty, and statistics
	 * is sent only when non-empty. On result 0 it stores the returned sid on the entity and in the
	 * session map, starts receiving and hands the entity to the callback. Any other result
	 * triggers one re-login and a second attempt with null statistics and position. If that
	 * attempt also fails, or no bean is parsed, the callback is never called.
	 */
	public void createSession(final RecentContractsEntity customerBean, String statistics, String positionId, final ChatManagerCallBack chatManagerCallBack) {
		Map<Object, Object> parms = new ArrayMap<Object, Object>();
		parms.put("jsonpCallback", "");
		parms.put("sut", spu.getTicket());
		parms.put("cid", spu.getCid());
		parms.put("toId", customerBean.userId);
		if(!StringUtils.isEmpty(positionId))
		parms.put("positionId",positionId);
		else
			parms.put("positionId", "1");
		if(!StringUtils.isEmpty(statistics))
		parms.put("statistics",statistics);

		createSessioTask  = new BaseTask(context, "http://im.seller.example/csr/inshop/createSession.action", parms, new SessionBeanParse(), new BaseTask.ResultCallBack() {
            @Override
            public void ComTaskResult(Object bean) {
                if (bean != null) {
                    SessionBean sessionBean = (SessionBean) bean;
                        if(sessionBean.getResult() == 0){
                            sessionTryNum = 0;
                            customerBean.sid = sessionBean.getSid();
                            startReceive();
                            // Example key: own user id 12 and customer 34 give "12_34"; logout
                            // clears the whole map.
                            spuSessionMap.put(spu.getUserId()+"_"+customerBean.userId,customerBean.sid);
                            if (chatManagerCallBack != null) {
                                chatManagerCallBack.handle(customerBean);
                            }
                        }else if(sessionTryNum >= 1){
                            // Resetting here lets the caller's next createSession call retry once
                            // again.
                            sessionTryNum = 0;
                        }else{
                            sessionTryNum++;
                            // The retry runs from the varargs handle that chatLogin calls, which
                            // also fires when login ended without a user. The second attempt is
                            // therefore made either way, and its failure ends the chain at the
                            // branch above.
                            chatLogin(new ChatManagerCallBack() {
                                @Override
                                public void handle(Object... obj) {
                                    //创建回话
                                    createSession(customerBean, null, null, chatManagerCallBack);
                                }

                                @Override
                                public void handle(List list) {

                                }
                            });
                        }
                }
            }
        });
		createSessioTask.execute();
	}

	/**
	 * Looks up an existing session by sessionId, stores its sid in the "userinfo" preferences
	 * under "<own userId>_<customerId>" and passes the SessionBean to the callback. The callback
	 * is dereferenced without a check and runs only when a bean was parsed.
	 */
	public void getSession(final ChatMessageBean chatMessageBean, final ChatManagerCallBack chatManagerCallBack){
		Map<Object, Object> parms = new ArrayMap<Object, Object>();
		parms.put("jsonpCallback", "");
		parms.put("sut", spu.getTicket());
		parms.put("cid", spu.getCid());
		parms.put("sid", chatMessageBean.sessionId);
		getSessioTask = new BaseTask(context, "http://im.seller.example/csr/inshop/getSession.action", parms, new SessionBeanParse(), new BaseTask.ResultCallBack() {
            @Override
            public void ComTaskResult(Object bean) {
                if (bean != null) {
                    SessionBean sessionBean = (SessionBean) bean;
                    String sessionKey = spu.getUserId()+"_"+sessionBean.getCustomerId();
                    spu.put(sessionKey,sessionBean.getSid());
                    chatManagerCallBack.handle(sessionBean);
                }  }
        });
		getSessioTask.execute();

	}

	/**
	 * Sends one message body in session sid with the current ticket and cid; hodler and
	 * sendCallBack are handed to SendMsgTask, which reports the parsed send result.
	 */
	public void sendMsg(String sid, final Object hodler, final SendMsgTask.ResultCallBack sendCallBack, String messageBody) {
		Map<Object, Object> parms = new ArrayMap<Object, Object>();
		parms.put("jsonpCallback", "");
		parms.put("sut", spu.getTicket());
		parms.put("cid", spu.getCid());
		parms.put("sid", sid);
		parms.put("type", "100");
		parms.put("deviceType","3");
		parms.put("messageBody", messageBody);

		SendMsgTask sendMsgTask = new SendMsgTask(context, hodler,  "http://im.seller.example/csr/inshop/sendMsg.action", parms, new SendMsgParse(), sendCallBack);
		sendMsgTask.execute();
	}

	/**
	 * Reports the current Constants.CHAT_STATUS with the ticket and cid; the parsed result is
	 * ignored.
	 */
	public void heartBeat(){

		Map<Object, Object> parms = new ArrayMap<Object, Object>();
		parms.put("jsonpCallback","");
		parms.put("sut", spu.getTicket());
		parms.put("cid", spu.getCid());
		parms.put("status", Constants.CHAT_STATUS);
		BaseTask heartBeatTask  = new BaseTask(context, "http://im.seller.example/csr/inshop/heartBeat.action", parms, new CommonParse(), new BaseTask.ResultCallBack() {
            @Override
            public void ComTaskResult(Object bean) {
                System.out.println();
            }
        });
		heartBeatTask.execute();
	}

	/**
	 * Fetches this service user's offline messages only while CHAT_STATUS is neither offline nor
	 * hangUp; otherwise the callback gets a null list at once. A null bean also yields a null
	 * list, while a JSONException from OfflineMsgParse is only printed and the callback is not
	 * called.
	 */
	public void getOfflineMsg(final ChatManagerCallBack chatManagerCallBack) {
		if(Constants.CHAT_STATUS != UserStatus.offline.getUserStatus()
				&&Constants.CHAT_STATUS != UserStatus.hangUp.getUserStatus()) {
			Map<Object, Object> parms = new ArrayMap<Object, Object>();
			parms.put("jsonpCallback", "");
			parms.put("sut", spu.getTicket());
			parms.put("csrId", spu.getUserId());
			parms.put("mcSiteId", 3);
			getOfflineTask = new BaseTask(context, "http://im.seller.example/csr/inshop/offlineMsg.action", parms, new CommonParse(), new BaseTask.ResultCallBack() {
                @Override
                public void ComTaskResult(Object bean) {
                    List<ChatMsgEntity> offlineMsgList = null;
                    if(bean != null){
                        CommonBean commonBean = (CommonBean)bean;
                        try {
                            offlineMsgList = OfflineMsgParse.parse(commonBean.getShttpResult());
                            chatManagerCallBack.handle(offlineMsgList);
                        } catch (JSONException e) { e.printStackTrace(); }
                    }else{
                        chatManagerCallBack.handle(offlineMsgList);
                    }
                }
            });
			getOfflineTask.execute();
		}else{
			// Declaring the null as List selects the handle(List) overload; a bare null would
			// match both overloads and fail to compile as ambiguous.
			List list = null;
			chatManagerCallBack.handle(list);
		}
	}

	/**
	 * Same as the one-argument form but adds customerId to the request; the status, null-bean and
	 * parse-error cases behave the same.
	 */
	public void getOfflineMsg(String customerId, final ChatManagerCallBack chatManagerCallBack) {

		if(Constants.CHAT_STATUS != UserStatus.offline.getUserStatus()
				&&Constants.CHAT_STATUS != UserStatus.hangUp.getUserStatus()) {
			Map<Object, Object> parms = new ArrayMap<Object, Object>();
			parms.put("jsonpCallback", "");
			parms.put("sut", spu.getTicket());
			parms.put("csrId", spu.getUserId());
			parms.put("customerId", customerId);
			parms.put("mcSiteId",3);
			getOfflineTask = new BaseTask(context, "http://im.seller.example/csr/inshop/offlineMsg.action", parms, new CommonParse(), new BaseTask.ResultCallBack() {
                @Override
                public void ComTaskResult(Object bean) {
                    List<ChatMsgEntity> offlineMsgList = null;
                    if (bean != null) {
                        CommonBean commonBean = (CommonBean) bean;
                        try {
                            offlineMsgList = OfflineMsgParse.parse(commonBean.getShttpResult());
                            chatManagerCallBack.handle(offlineMsgList);
                        } catch (JSONException e) { e.printStackTrace(); }
                    } else {
                        chatManagerCallBack.handle(offlineMsgList);
                    }
                }
            });
			getOfflineTask.execute();
		}else{
			List list = null;
			chatManagerCallBack.handle(list);
		}
	}

	/**
	 * Requests page curPage of the message history, with rows entries per page. Unlike
	 * getOfflineMsg, it is skipped only when CHAT_STATUS is offline, so a hung-up user still
	 * fetches history. A null bean gives a null list, and a parse error leaves the callback
	 * uncalled.
	 */
	public void getHisMsg(Integer curPage, Integer rows, final ChatManagerCallBack chatManagerCallBack) {
		if(Constants.CHAT_STATUS == UserStatus.offline.getUserStatus()) {
			List list = null;
			chatManagerCallBack.handle(list);
		}
		else {
			Map<Object, Object> parms = new ArrayMap<Object, Object>();
			parms.put("jsonpCallback", "");
			parms.put("sut", spu.getTicket());
			parms.put("csrId", spu.getUserId());
			parms.put("curPage", curPage);
			parms.put("rows", rows);
			parms.put("mcSiteId",3);
			parms.put("cid",spu.getCid());
			getHisMsgTask = new BaseTask(context, "http://im.seller.example/csr/inshop/hisMsg.action", parms, new CommonParse(), new BaseTask.ResultCallBack() {
                @Override
                public void ComTaskResult(Object bean) {
                    List<ChatMsgEntity> hisMsgList = null;
                    if (bean != null) {
                        CommonBean commonBean = (CommonBean) bean;
                        try {
                            hisMsgList = HisMsgParse.parse(commonBean.getShttpResult());
                            chatManagerCallBack.handle(hisMsgList);
                        } catch (JSONException e) { e.printStackTrace();}
                    } else {
                        chatManagerCallBack.handle(hisMsgList);
                    }
                }
            });
			getHisMsgTask.execute();
		}
	}

	/**
	 * Per-customer form of the method above: customerId is added to the same request, and the
	 * skip, null and error cases match.
	 */
	public void getHisMsg(String customerId,Integer curPage, Integer rows, final ChatManagerCallBack chatManagerCallBack) {
		if(Constants.CHAT_STATUS == UserStatus.offline.getUserStatus()) {
			List list = null;
			chatManagerCallBack.handle(list);
		}
		else {
			Map<Object, Object> parms = new ArrayMap<Object, Object>();
			parms.put("jsonpCallback", "");
			parms.put("sut", spu.getTicket());
			parms.put("csrId", spu.getUserId());
			parms.put("customerId",customerId);
			parms.put("curPage", curPage);
			parms.put("rows", rows);
			parms.put("mcSiteId",3);
			parms.put("cid",spu.getCid());
			getHisMsgTask = new BaseTask(context, "http://im.seller.example/csr/inshop/hisMsg.action", parms, new CommonParse(), new BaseTask.ResultCallBack() {
                @Override
                public void ComTaskResult(Object bean) {
                    List<ChatMsgEntity> hisMsgList = null;
                    if (bean != null) {
                        CommonBean commonBean = (CommonBean) bean;
                        try {
                            hisMsgList = HisMsgParse.parse(commonBean.getShttpResult());
                            chatManagerCallBack.handle(hisMsgList);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        chatManagerCallBack.handle(hisMsgList);
                    }
                }
            });
			getHisMsgTask.execute();
		}
	}

	/**
	 * Loads the recent-contact list, hands it to the callback, then merges it into the local
	 * RecentContractsEntity table, matching rows by csrId and userId. The callback gets the same
	 * objects before the loop, so the ids, times and csrId set below land on entries it already
	 * holds. Nothing is reported when the result is null or empty.
	 */
	public void getRecentContracts(final ChatManagerCallBack chatManagerCallBack) {
		Map<Object, Object> parms = new ArrayMap<Object, Object>();
		parms.put("jsonpCallback", "");
		parms.put("sut", spu.getTicket());
		// Captured before the request, so saved rows carry the user id from the time of the call.
		final String csrId = spu.getUserId();

		contractsTask = new BaseTask(context, "http://im.seller.example/csr/inshop/history.action", parms, new ChatParse(), new BaseTask.ResultCallBack() {
            @Override
            public void ComTaskResult(Object bean) {
                try {
                    if (bean != null && !TextUtils.isEmpty(((CommonBean) bean).getShttpResult())) {
                        List<RecentContractsEntity> customerList =
                                ContractsParse.parse(((CommonBean) bean).getShttpResult());
                        chatManagerCallBack.handle(customerList);
                        if (customerList != null) {
                            try {
                                for (int i = 0; i < customerList.size(); i++) {
                                    RecentContractsEntity recentContractsEntity = customerList.get(i);
                                    // Reusing the stored row's id makes saveOrUpdateAll update
                                    // that row. An offline contact keeps its stored time, an
                                    // online one is stamped with the current time, and a new
                                    // offline contact keeps whatever time was parsed. Example: a
                                    // stored contact with time T that is now offline still shows
                                    // T.
                                    RecentContractsEntity rc = db.findFirst(Selector.from(RecentContractsEntity.class)
                                            .where("csrId", "=", csrId).and("userId", "=", recentContractsEntity.getUserId()));
                                    if (rc != null) {
                                        recentContractsEntity.setId(rc.getId());
                                        if (!recentContractsEntity.isOnline()) {
                                            recentContractsEntity.setTime(rc.getTime());
                                        }
                                    }
                                    if (recentContractsEntity.isOnline()) {
                                        recentContractsEntity.setTime(new Date());
                                    }
                                    recentContractsEntity.setCsrId(csrId);
                                }
                                // All rows are saved in one call. A DbException is only logged,
                                // after the callback has already run.
                                db.saveOrUpdateAll(customerList);
                            } catch (DbException e) {
                                com.solnodor.sellersbussiness.platform.util.LogUtils.e(e.getMessage());
                            }
                        }
                    }
                } catch (Exception e) {
                    com.solnodor.sellersbussiness.platform.util.LogUtils.e(e.getMessage());
                }
            }
        });
		contractsTask.execute();
	}

	/**
	 * Sends the logout request. In its result callback, whatever the result, it clears the session
	 * map, sets ChatRunnable.isStop, stops GetMsgService, broadcasts the offline status and stores
	 * it. ChatRunnable.isRunning is cleared only when the user has exited.
	 */
	public void logout() {
		Map<Object, Object> parms = new ArrayMap<Object, Object>();
		parms.put("jsonpCallback", "");
		parms.put("cid", spu.getCid());
		parms.put("sut", spu.getTicket());
		parms.put("deviceType","3");

		logoutTask  = new BaseTask(context, "http://im.seller.example/csr/inshop/logout.action", parms, new CommonParse(), new BaseTask.ResultCallBack() {
            @Override
            public void ComTaskResult(Object bean) {
                if(spu.isExit()){
                    ChatRunnable.isRunning = false;
                }
                spu.setDialogShow(false);
                spuSessionMap.clear();
                // Setting isStop lets a later startReceive pass its check and start the service
                // again.
                ChatRunnable.isStop = true;
                Intent stopServiceIntent = new Intent(context,
                        GetMsgService.class);
                context.stopService(stopServiceIntent);

                Intent broadCast = new Intent();
                broadCast.setAction("com.solnodor.sellersbussiness.status");
                broadCast.putExtra("userstatus", UserStatus.offline.getUserStatus());
                context.sendBroadcast(broadCast);
                spu.setUserStatus(UserStatus.offline.getUserStatus());
            }
        });
		logoutTask.execute();
	}
	/**
	 * Starts GetMsgService only when ChatRunnable.isStop is true, a local User row exists for the
	 * stored user id and its push flag is 0. isStop is cleared before the start, so later calls,
	 * such as one from login followed by one from createSession, skip the start until logout sets
	 * it again.
	 */
	public void startReceive(){
        DbUtils db = DbKit.getDatabase();
        try {
            User uerTemp = db.findFirst(Selector.from(User.class).where("userId", "=", spu.getUserId()));
            if (ChatRunnable.isStop&&uerTemp!=null&&uerTemp.getPushFlag()==0) {
                ChatRunnable.isStop = false;
                try{
                Intent intentService = new Intent(context, GetMsgService.class);
                context.startService(intentService);
                }catch (Exception e){
                    com.solnodor.sellersbussiness.platform.util.LogUtils.e(e.getMessage());
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }


	}

    /**
     * Asks the server whether IM access is open for this merchant and user, and returns without
     * calling the callback when the user has exited or the group level is not 0. A non-empty
     * result string goes to handle(resultStr); a null or empty result, or any exception, calls
     * handle() with no arguments.
     */
    public void isOpenIm( final ChatManagerCallBack chatManagerCallBack){

       if(spu.isExit()||spu.getGroupLevel() != 0){
           return;
       }

        Map<Object, Object> parms = new ArrayMap<>();
        parms.put("merchantId", spu.getMerchantId());
        parms.put("mcSiteId", 3);
        parms.put("userId",spu.getUserId());
        parms.put("deviceType", 3);
        contractsTask = new BaseTask(context, "http://im.seller.example/csr/checkIMAccess.action", parms, new CheckOpenImParse(), new BaseTask.ResultCallBack() {
            @Override
            public void ComTaskResult(Object bean) {
                try {
                    if (bean != null && !TextUtils.isEmpty(((CommonBean) bean).getShttpResult())) {
                        String resultStr = ((CommonBean) bean).getShttpResult();

                        chatManagerCallBack.handle(resultStr);
                    }else{
                        chatManagerCallBack.handle();
                    }
                } catch (Exception e) {
                    chatManagerCallBack.handle();
                    com.solnodor.sellersbussiness.platform.util.LogUtils.e(e.getMessage());
                }
            }
        });
        contractsTask.execute();

    }

	/**
	 * Implementers provide both overloads. chatLogin, createSession, getSession and isOpenIm call
	 * the varargs handle; the offline, history and recent-contact methods call handle(List), and
	 * the offline and history methods pass null when skipped or when nothing was parsed.
	 */
	public interface ChatManagerCallBack {
		void handle(Object... obj);
		void handle(List list);
	}

    //根据发送方和消息内容判断消息来源：客户发送的商品链接为2，客户普通消息为0，其他为1
    public static int getFromOrTo(SendType sendType, String messageBody) {
        // Example: a customerToCSR message with a null or empty body gives 0, and any other send
        // type gives 1 whatever the body holds.
        int i = 0;
        if(sendType == SendType.customerToCSR){
            if(!TextUtils.isEmpty(messageBody)&&messageBody.contains("http://item.seller.example/item/")){
                i=2;
            }
            else{
                i=0;
            }
        }else{
            i=1;
        }
        return i;
    }
}
