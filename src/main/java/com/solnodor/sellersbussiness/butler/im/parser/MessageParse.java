/*
 * Turns server chat pushes (MsgEntry lists) into ChatMessageBean results for the customer-service
 * chat. parse handles a live batch and returns its result to the caller. A REDIRECT_CSR_NOTIFY
 * entry instead starts handleRedirectReceive, which fetches the redirected messages over HTTP,
 * filters them with msgFilterChain and passes them to parseRedirectReceive, which delivers through
 * messageListener rather than returning. Both paths copy each entry with copyMsgBean, turn upload
 * replies into a file URL, name and type, and read the logged-in user id, cid and stored session
 * ids from the "userinfo" preferences. parseRedirectReceive also drops duplicates and messages
 * already in the local database.
 */
package com.solnodor.sellersbussiness.butler.im.parser;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.solnodor.sellersbussiness.butler.common.http.BaseTask;
import com.solnodor.sellersbussiness.butler.common.util.CommonUtils;
import com.solnodor.sellersbussiness.butler.common.util.DbKit;
import com.solnodor.sellersbussiness.butler.im.bean.entity.ChatMessageBean;
import com.solnodor.sellersbussiness.butler.im.bean.entity.ChatMsgEntity;
import com.solnodor.sellersbussiness.butler.im.bean.vo.ChatMessageResult;
import com.solnodor.sellersbussiness.butler.im.bean.vo.ChatReceiveMsgResource;
import com.solnodor.sellersbussiness.butler.im.bean.vo.MessageType;
import com.solnodor.sellersbussiness.butler.im.bean.vo.OrderOrProductBuryMessage;
import com.solnodor.sellersbussiness.butler.im.bean.vo.SendType;
import com.solnodor.sellersbussiness.butler.im.biz.ChatManager;
import com.solnodor.sellersbussiness.butler.im.biz.ChatRunnable;
import com.solnodor.sellersbussiness.butler.im.biz.MessageListener;
import com.solnodor.sellersbussiness.butler.msg.BaseMsg;
import com.solnodor.sellersbussiness.butler.msg.MsgEntry;
import com.solnodor.sellersbussiness.butler.msg.MsgFilterChain;
import com.solnodor.sellersbussiness.butler.msg.RedirectMsgResponse;
import com.solnodor.sellersbussiness.platform.bean.model.CommonBean;
import com.solnodor.sellersbussiness.platform.bean.model.TranObject;
import com.solnodor.sellersbussiness.platform.bean.model.TranObjectType;
import com.solnodor.sellersbussiness.platform.parsers.CommonParse;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;
import com.solnodor.sellersbussiness.platform.util.commons.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 消息解析类
 *
 */
public class MessageParse {

    /**
     * Used by the HTTP task that fetches redirected messages.
     */
    private Context context;
    /**
     * Preferences file "userinfo": supplies the logged-in user id, cid and sut value, plus session
     * ids stored under "userId_customerId" keys.
     */
    private SharePreferenceUtil spu;

    /**
     * Upper-case image suffixes. A suffix is upper-cased before the lookup, so ".jpg" and ".JPG"
     * both give fileType 1, and any other suffix gives 2.
     */
    private String[] commonPicFormat = {".JPG", ".JPEG", ".PNG", ".GIF"};

    /**
     * Only parseRedirectReceive reports through this listener; parse returns its result directly.
     */
    private MessageListener messageListener;
    private ChatManager chatManager;
    /**
     * Applied to redirected messages before parseRedirectReceive sees them.
     */
    private MsgFilterChain msgFilterChain = MsgFilterChain.build();
    /**
     * 本地DB对象
     */
    private DbUtils db;

    /**
     * 构造函数
     *
     * @param context         contect对象
     * @param messageListener 消息监听
     */
    public MessageParse(Context context, MessageListener messageListener) {
        this.context = context;
        this.messageListener = messageListener;
        chatManager = ChatManager.getInstance(context);
        // 用户信息SharePerference操作
        spu = new SharePreferenceUtil(context, "userinfo");
        // These LogUtils fields are static, so the prefix and the disabled info-level output apply
        // to every LogUtils caller in the process, not just this parser.
        LogUtils.customTagPrefix = "MessageParse";
        LogUtils.allowI = false;
        db = DbKit.getDatabase();
    }

    /**
     * 解析
     *
     * @param msgs
     * @throws JSONException
     */
    public TranObject<ChatMessageResult> parse(List<MsgEntry> msgs) throws JSONException {
        // A null or empty list still yields a TranObject wrapping an empty ChatMessageResult, so
        // callers never get null.
        ChatMessageResult chatMessageResult = new ChatMessageResult();
        TranObject<ChatMessageResult> tranObject = new TranObject<ChatMessageResult>(
                TranObjectType.CHATMESSAGE);
        if (null == msgs || msgs.size() <= 0) {
            tranObject.object = chatMessageResult;
            return tranObject;
        }
        for (MsgEntry msg : msgs) {
            ChatMessageBean chatMessageBean = new ChatMessageBean();
            // copyMsgBean parses msgId with Long.parseLong, so a missing or non-numeric id throws
            // out of parse and abandons the whole batch.
            copyMsgBean(chatMessageBean, msg);

            // Read receipts and shared order/product messages go straight into the result with no
            // id, cid or session checks.
            if (chatMessageBean.messageType == MessageType.MESSAGETYPE_READ) {
                chatMessageResult.msgs.add(chatMessageBean);
                continue;
            }
            // 商家与客服的对话中,你查看的订单或者商品,服务器推送过来的对话消息(点击[分享],形成的消息)
            if (chatMessageBean.messageType == MessageType.MESSAGETYPE_ORDER) {
                chatMessageResult.msgs.add(chatMessageBean);
                continue;
            }
            // 推送渠道消息,走特殊的流程
            if (chatMessageBean.messageType == MessageType.REDIRECT_CSR_NOTIFY) {
                // The body of a redirect entry is the seq used to fetch the real messages; those
                // arrive later through messageListener, not in this result.
                handleRedirectReceive(chatMessageBean.messageBody);
                continue;
            }
            // 客户ID
            String customerId;
            // The customer is the sender of customerToCSR messages and the recipient for every
            // other send type.
            if (chatMessageBean.sendType == SendType.customerToCSR) {
                customerId = chatMessageBean.fromId;
            } else {
                customerId = chatMessageBean.toId;
            }
            // 客服ID
            String csrId;
            // For CSR-sent messages the CSR is the sender, falling back to csrId when fromId is
            // null; otherwise the recipient, falling back to csrId when toId is null.
            if (chatMessageBean.sendType == SendType.csrToCustomer) {
                // fromId为空时取csrId
                if (chatMessageBean.fromId != null) {
                    csrId = chatMessageBean.fromId;
                } else {
                    csrId = chatMessageBean.csrId;
                }
            } else {
                // toId为空时取csrId
                if (chatMessageBean.toId != null) {
                    csrId = chatMessageBean.toId;
                } else {
                    csrId = chatMessageBean.csrId;
                }
            }

            // Upload replies count as self-sent only when fromId equals the logged-in user id;
            // other messages count as self-sent whenever the CSR sent them.
            boolean isSendBySelf = false;
            if (chatMessageBean.messageType == MessageType.FILE_UPLOAD_MSG) {
                isSendBySelf = chatMessageBean.fromId.equals(spu.getUserId());
            } else if (chatMessageBean.sendType == SendType.csrToCustomer) {
                isSendBySelf = true;
            } else {
                isSendBySelf = false;
            }
            // CSR_ID is the logged-in user; only messages whose csrId matches it reach the result
            // further down.
            String CSR_ID = spu.getUserId();
            // 服务器推送的文件
            if (chatMessageBean.messageType == MessageType.FILE_UPLOAD_MSG) {
                JSONTokener temp = new JSONTokener(chatMessageBean.messageBody);
                // The upload body must be a JSON object; any other JSON value makes this cast
                // throw out of parse.
                JSONObject resultObject = (JSONObject) temp.nextValue();
                // 文件上传成功
                if (!resultObject.isNull("success") && !resultObject.isNull("data") && resultObject.getBoolean("success")) {
                    resultObject = (JSONObject) new JSONTokener(resultObject.getString("data")).nextValue();
                    // 文件url
                    String fileUrl = resultObject.getString("url");
                    // 文件名称
                    String fileName = resultObject.getString("name");
                    // 后缀
                    String sufix = fileName.substring(fileName.indexOf("."), fileName.length()).toUpperCase();
                    // The suffix above starts at the first dot. "photo.jpg" gives ".JPG" and
                    // fileType 1, "report.pdf" gives ".PDF" and fileType 2, and a name with no dot
                    // makes substring throw.
                    int fileType = 0;
                    for (int i = 0; i < commonPicFormat.length; i++) {
                        if (sufix.equals(commonPicFormat[i])) {
                            fileType = 1;
                            break;
                        }
                    }
                    // 如果不等于1则默认文件是2
                    if (fileType != 1) {
                        fileType = 2;
                    }
                    // The body becomes the bare file URL, and fileType and fileName carry what is
                    // needed to render it.
                    chatMessageBean.messageBody = fileUrl;
                    chatMessageBean.fileType = fileType;
                    chatMessageBean.fileName = fileName;
                    //保存ticket，推送图片显示使用
                    ChatRunnable.recTicket = chatMessageResult.recTicket;

                    //如果是自己发送并且自己正在聊天判断当前的cid和用户上次登录的cid
                    if (isSendBySelf && chatMessageBean.cid.equals(spu.getCid())) {
                        // A self-sent upload from this same cid is not added to the result. It is
                        // wrapped in an img tag holding the name and URL, sent on through
                        // chatManager with the session stored under "userId_customerId", and then
                        // skipped.
                        chatMessageBean.messageBody = ("<img title=\"" + fileName + "\" data-url=\"" + fileUrl + "\" />");
                        chatManager.sendMsg(spu.get(spu.getUserId() + "_" + customerId), null, null, chatMessageBean.messageBody);
                        continue;
                    }
                } else {
                    // 上传失败的消息跳过
                    if (!resultObject.isNull("success") && !resultObject.getBoolean("success")) {
                        // An explicit success=false drops the entry silently.
                        continue;
                    }
                    // When success or data is missing, the server's "message" text becomes the
                    // body and result is set to 1. The loop then stops, so entries after this one
                    // are not processed.
                    chatMessageBean.messageBody = (resultObject.getString("message"));
                    chatMessageResult.msgs.add(chatMessageBean);
                    chatMessageResult.result = 1;
                    break;
                }
            } else if (chatMessageBean.messageType == MessageType.COMMON_MESSAGE) {
                //如果是自己发送并且自己正在聊天判断当前的cid和用户上次登录的cid
                if (isSendBySelf && chatMessageBean.cid.equals(spu.getCid())) {
                    // Own text messages sent from this same cid are left out of the result.
                    continue;
                }
            }
            // 如果对方ID等于自己CSR_ID
            if (csrId.equals(CSR_ID)) {
                // 图片消息不在此处加入
                if (!(chatMessageBean.messageBody.indexOf("img") == -1 || chatMessageBean.messageBody
                        .indexOf("data-url") == -1)) {
                    continue;
                }
                chatMessageBean.customerId = customerId;

                String sessionKey = CSR_ID + "_" + chatMessageBean.customerId;
                String sessionId = spu.get(sessionKey);
                // If no session is stored for this customer, getSession is requested with an empty
                // callback, and the message is added without waiting for it.
                if (TextUtils.isEmpty(sessionId)) {
                    chatManager.getSession(chatMessageBean,
                            new ChatManager.ChatManagerCallBack() {
                                @Override
                                public void handle(List list) {
                                }

                                @Override
                                public void handle(Object... obj) {
                                }
                            });
                }
                chatMessageResult.msgs.add(chatMessageBean);
            }
        }

        tranObject.object = chatMessageResult;
        return tranObject;
    }

    /**
     * json字符串解析成对应类型的msg
     *
     * @param msgJson
     * @param clzz
     * @return
     */
    public static <T> T decodeMsg(String msgJson, Class<T> clzz) {
        // A body starting with "(" loses its first and last characters, so "({"a":1})" becomes
        // "{"a":1}" before fastjson maps it onto clzz. Null or empty input returns null.
        String msgText = msgJson;

        T baseMsg = null;
        if (!StringUtils.isEmpty(msgText)) {
            if (msgText.startsWith("(")) {
                msgText = msgText.substring(1, msgText.length() - 1);
            }
            baseMsg = JSON.parseObject(msgText, clzz);
        }
        return baseMsg;
    }

    /**
     * 处理推送转移的消息，首先去服务端拿取关联的消息，然后进行客户的指向，并返回结果
     *
     * @param redirectSeq 消息推送过来的查找seq
     */
    private void handleRedirectReceive(String redirectSeq) {
        // 参数
        Map<Object, Object> paraMap = new ArrayMap<Object, Object>();
        // The stored sut and cid identify the logged-in session, and redirectSeq selects which
        // redirected messages to return.
        paraMap.put("sut", spu.getTicket());
        paraMap.put("cid", spu.getCid());
        paraMap.put("redirectSeq", redirectSeq);

        // 初始化Task
        BaseTask redirectTask = new BaseTask(context, "https://webim.example/csr/inshop/queryRedirectMsg.action", paraMap,
                new CommonParse(), new BaseTask.ResultCallBack() {
            /**
             * 获取调接口返回的数据
             * @param bean {@link CommonBean}
             */
            @Override
            public void ComTaskResult(Object bean) {
                // A null bean is ignored, so nothing reaches messageListener.
                if (bean != null) {
                    try {
                        CommonBean cbean = (CommonBean) bean;
                        RedirectMsgResponse msgResponse = decodeMsg(cbean.getShttpResult(), RedirectMsgResponse.class);
                        // If msgResponse is null, msgList stays null, and parseRedirectReceive
                        // treats that as nothing to do.
                        List<MsgEntry> msgList = null;
                        if (msgResponse != null) {
                            // An error code from isValidConnection's list makes the chat manager
                            // log out, and the fetched messages are discarded.
                            if (!isValidConnection(msgResponse)) {
                                ChatManager.getInstance(context).logout();
                                return;
                            }
                            msgList = msgFilterChain.doFilter(msgResponse.getMsgs());
                        }
                        // 处理转移的消息
                        parseRedirectReceive(msgList, ChatReceiveMsgResource.GENERAL);
                    } catch (Exception e) {
                        // Any failure, including a JSONException from parseRedirectReceive, is
                        // only printed.
                        e.printStackTrace();
                    }
                }
            }
        });
        redirectTask.execute();
    }

    /**
     * 处理接收的推送的渠道消息,更新数据库,更新客户列表数据
     *
     * @param msgList  消息列表
     * @param resource 终端
     * @throws JSONException
     */
    public void parseRedirectReceive(List<MsgEntry> msgList, ChatReceiveMsgResource resource)
            throws JSONException {
        ChatMessageResult chatMessageResult = new ChatMessageResult();
        TranObject<ChatMessageResult> tranObject = new TranObject<ChatMessageResult>(
                TranObjectType.CHATMESSAGE);
        // Unlike parse, a null or empty list returns without notifying messageListener.
        if (null == msgList || msgList.size() == 0) {
            return;
        }
        for (MsgEntry msg : msgList) {
            final ChatMessageBean chatMessageBean = new ChatMessageBean();
            copyMsgBean(chatMessageBean, msg);
            // 商家与客服的对话中,你查看的订单或者商品,服务器推送过来的对话消息(点击[分享],形成的消息)
            if (chatMessageBean.messageType == MessageType.MESSAGETYPE_ORDER) {
                // Order/product messages are never added to the result. A parsable body is posted
                // as a sticky EventBus event for subscribers, an unparsable one is logged, and
                // both are skipped.
                if (!TextUtils.isEmpty(chatMessageBean.messageBody)) {
                    OrderOrProductBuryMessage orderOrProductBuryMessage = new OrderOrProductBuryMessage();
                    boolean parseResult = orderOrProductBuryMessage.messageParse(chatMessageBean.messageBody);
                    if (parseResult) {
                        EventBus.getDefault().postSticky(orderOrProductBuryMessage);
                    } else {
                        Log.e("MessageParse", "顾客正在查看的商品或者订单消息解析失败" + chatMessageBean.messageBody);
                    }
                }
                continue;
            }
            if (chatMessageBean.messageType == MessageType.MESSAGETYPE_READ) {
                chatMessageResult.msgs.add(chatMessageBean);
                continue;
            }
            chatMessageBean.sendType = SendType.getSendType(msg.getSendType());

            if (chatMessageBean.sendType.getSendType() == MessageType.SYS_MSG_CLOSE
                    .getMsgType()) {
                continue;
            }
            // 如果是消息记录或者是离线消息fromId和toId以customerId和csrId确定
            if (resource == ChatReceiveMsgResource.HISTORY || resource == ChatReceiveMsgResource.OFFLINE) {
                // For history and offline entries, fromId and toId are rebuilt from csrId and
                // customerId. A csrToCustomer entry becomes csrId to customerId, and every other
                // send type becomes customerId to csrId.
                chatMessageBean.fromId = chatMessageBean.sendType == SendType.csrToCustomer ? chatMessageBean.csrId : chatMessageBean.customerId;
                chatMessageBean.toId = chatMessageBean.sendType == SendType.csrToCustomer ? chatMessageBean.customerId : chatMessageBean.csrId;
            }
            // 服务器推送的文件
            if (chatMessageBean.messageType == MessageType.FILE_UPLOAD_MSG) {
                // 消息体为空时不解析
                if (!TextUtils.isEmpty(chatMessageBean.messageBody)) {
                    JSONTokener temp = new JSONTokener(chatMessageBean.messageBody);
                    JSONObject resultObject = (JSONObject) temp.nextValue();
                    // 文件上传成功
                    if (!resultObject.isNull("success") && !resultObject.isNull("data") && resultObject.getBoolean("success")) {
                        resultObject = (JSONObject) new JSONTokener(resultObject.getString("data")).nextValue();
                        // 文件url
                        String fileUrl = resultObject.getString("url");
                        // 文件名称
                        String fileName = resultObject.getString("name");
                        // 后缀
                        String sufix = fileName.substring(fileName.indexOf("."), fileName.length()).toUpperCase();
                        // As in parse, the suffix starts at the first dot of the file name, so
                        // "scan.png" gives ".PNG" and fileType 1.
                        int fileType = 0;
                        for (int i = 0; i < commonPicFormat.length; i++) {
                            if (sufix.equals(commonPicFormat[i])) {
                                fileType = 1;
                                break;
                            }
                        }
                        // 如果不等于1则默认文件是2
                        if (fileType != 1) {
                            fileType = 2;
                        }
                        chatMessageBean.messageBody = fileUrl;
                        chatMessageBean.fileType = fileType;
                        chatMessageBean.fileName = fileName;
                        //保存ticket，推送图片显示使用
                        ChatRunnable.recTicket = chatMessageResult.recTicket;
                    } else {
                        // 上传失败的消息跳过
                        if (!resultObject.isNull("success") && !resultObject.getBoolean("success")) {
                            continue;
                        }
                        // As in parse, missing success or data turns the server message into the
                        // body, sets result to 1 and ends the loop. What was collected so far is
                        // still deduplicated and delivered.
                        chatMessageBean.messageBody = (resultObject.getString("message"));
                        chatMessageResult.msgs.add(chatMessageBean);
                        chatMessageResult.result = 1;
                        break;
                    }
                }
            } else if (chatMessageBean.messageType == MessageType.COMMON_MESSAGE) {
                //获取消息类容判断是否包含图片
                
                if (chatMessageBean.messageBody.indexOf("img") != -1 && chatMessageBean.messageBody.indexOf("title") != -1
                        && chatMessageBean.messageBody.indexOf("data-url") != -1) {
                    // Group 1 is the title attribute and group 2 the data-url, and title must come
                    // before data-url in the tag. With several tags the last match wins; with no
                    // match, the body and fileName stay unchanged.
                    String regImg = "<img[^>]*title\\s*=\\s*['\"]([^'\"]+)['\"][^>]*data-url\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>";
                    Pattern p = Pattern.compile(regImg);
                    Matcher m = p.matcher(chatMessageBean.messageBody);
                    while (m.find()) {
                        chatMessageBean.fileName = m.group(1);
                        chatMessageBean.messageBody = m.group(2);
                    }
                    // Here the suffix comes from the URL now held in messageBody, after its last
                    // dot: ".../a.b.png" gives ".PNG" and fileType 1. A body without any dot makes
                    // substring throw.
                    String fileName = chatMessageBean.messageBody;
                    String sufix = fileName.substring(fileName.lastIndexOf("."), fileName.length()).toUpperCase();

                    int fileType = 0;
                    for (int i = 0; i < commonPicFormat.length; i++) {
                        if (sufix.equals(commonPicFormat[i])) {
                            fileType = 1;
                            break;
                        }
                    }
                    // 如果不等于1则默认文件是2
                    if (fileType != 1) {
                        fileType = 2;
                    }
                    chatMessageBean.fileType = fileType;
                }
            }
            // Every entry that gets this far, whether text or file, is retyped as REDIRECT_MSG.
            chatMessageBean.messageType = MessageType.REDIRECT_MSG;
            chatMessageResult.msgs.add(chatMessageBean);
        }
        List<ChatMessageBean> cmbs = CommonUtils
                .removeListDuplicate(chatMessageResult.msgs);
        chatMessageResult.msgs = cmbs;

        // 移除本地数据库中已存在的消息
        List<ChatMessageBean> tempList = new ArrayList<ChatMessageBean>();
        // A message already stored with the same msgId and a date equal to the bean's sendTime is
        // dropped. A DbException is only printed and keeps the message in the result.
        for (ChatMessageBean cmb : chatMessageResult.msgs) {
            try {
                if (db.findFirst(Selector.from(ChatMsgEntity.class).where(
                        "msgId", "=", cmb.msgId).and("date", "=",
                        cmb.sendTime)) != null) {
                    tempList.add(cmb);
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        chatMessageResult.msgs.removeAll(tempList);
        tranObject.object = chatMessageResult;
        // The listener receives the result even when every message was filtered out and msgs is
        // empty.
        messageListener.message(tranObject);
    }

    /**
     * copyMsgBean 将消息类的数据拷贝到聊天信息bean
     *
     * @param chatMessageBean ｛@link ChatMessageBean｝聊天消息bean
     * @param msg             ｛@link MsgEntry}推送消息类
     */
    private void copyMsgBean(ChatMessageBean chatMessageBean, MsgEntry msg) {
        // Fields are copied one to one. messageType and sendType go through lookups, and msgId is
        // parsed to a long, which throws NumberFormatException for a null or non-numeric id.
        chatMessageBean.messageBody = msg.getMessageBody();
        chatMessageBean.messageType = MessageType.getMessageType(msg
                .getMessageType());
        chatMessageBean.sendType = SendType.getSendType(msg.getSendType());
        chatMessageBean.result = msg.getResult();
        chatMessageBean.errorCode = msg.getErrorCode();
        chatMessageBean.sendTime = msg.getSendTime();
        chatMessageBean.cid = msg.getCid();
        chatMessageBean.sessionId = msg.getSessionId();
        chatMessageBean.fromId = msg.getFromId();
        chatMessageBean.toId = msg.getToId();
        chatMessageBean.customerId = msg.getCustomerId();
        chatMessageBean.csrId = msg.getCsrId();
        chatMessageBean.positionId = msg.getPositionId();
        chatMessageBean.msgId = Long.parseLong(msg.getMsgId());
    }

    public static boolean isValidConnection(BaseMsg baseMsg) {
        // Returns false for CERTIFICATE_OVERDATE, ALREADY_LOGIN, SSO_LOGIN_INVAIL or USER_INVAIL
        // codes, and true for any other error code.
        int errorCode = baseMsg.getErrorCode();
        return MessageType.CERTIFICATE_OVERDATE.getMsgType() != errorCode
                && MessageType.ALREADY_LOGIN.getMsgType() != errorCode
                && MessageType.SSO_LOGIN_INVAIL.getMsgType() != errorCode
                && MessageType.USER_INVAIL.getMsgType() != errorCode;
    }
}
