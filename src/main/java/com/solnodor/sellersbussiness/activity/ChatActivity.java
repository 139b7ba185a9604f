/*
 * Runs a one-to-one chat screen between the signed-in user and one contact passed in the launch
 * intent: it shows history and takes typed text, emotion images and photos. Sent messages, and
 * live messages for the open customer, are built by createMessage, put in pendingMessages and
 * drained on the main thread by the handler's message 1. The drain shows entries already uploaded,
 * and sends the rest before adding them to chatHistory and saving them. loadMessages and
 * onLoadMore put older server messages at the front of chatHistory after removeDuplicateMessages
 * drops entries already there. onCreate reads the contact and opens the session, then builds the
 * views 100 ms later, so anything using the views or bigImageDir must run after that.
 */
package com.solnodor.sellersbussiness.activity;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnTouch;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.activity.base.BaseActivity;
import com.solnodor.sellersbussiness.activity.photos.CropImageActivity;
import com.solnodor.sellersbussiness.adapter.AdditionalAdapter;
import com.solnodor.sellersbussiness.adapter.AdditionlVPAdapter;
import com.solnodor.sellersbussiness.adapter.ChatAdapter;
import com.solnodor.sellersbussiness.adapter.EmotionAdapter;
import com.solnodor.sellersbussiness.adapter.FaceVPAdapter;
import com.solnodor.sellersbussiness.adapter.QuickReplyAdapter;
import com.solnodor.sellersbussiness.appcommons.loader.ImageLoaderUtils;
import com.solnodor.sellersbussiness.appcommons.message.push.UnreadCounter;
import com.solnodor.sellersbussiness.application.MyApplication;
import com.solnodor.sellersbussiness.bean.im.ChatMessageBean;
import com.solnodor.sellersbussiness.bean.im.ChatMessageResult;
import com.solnodor.sellersbussiness.bean.im.MessageType;
import com.solnodor.sellersbussiness.bean.im.SendType;
import com.solnodor.sellersbussiness.bean.tran.TranObject;
import com.solnodor.sellersbussiness.config.EmotionConfig;
import com.solnodor.sellersbussiness.control.DropdownListView;
import com.solnodor.sellersbussiness.control.MessageListener;
import com.solnodor.sellersbussiness.control.MyEditText;
import com.solnodor.sellersbussiness.entities.ChatMsgEntity;
import com.solnodor.sellersbussiness.entities.RecentContractsEntity;
import com.solnodor.sellersbussiness.entities.TalkRecordsEntity;
import com.solnodor.sellersbussiness.global.AppState;
import com.solnodor.sellersbussiness.service.ChatCallback;
import com.solnodor.sellersbussiness.service.ChatManager;
import com.solnodor.sellersbussiness.util.AnimUtils;
import com.solnodor.sellersbussiness.util.ContactUtil;
import com.solnodor.sellersbussiness.util.DateUtils;
import com.solnodor.sellersbussiness.util.DialogUtil;
import com.solnodor.sellersbussiness.util.LogUtil;
import com.solnodor.sellersbussiness.util.UserPrefs;
import com.solnodor.sellersbussiness.util.commons.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 聊天activity
 */
@ContentView(R.layout.activity_chat)
public class ChatActivity extends BaseActivity implements
		MessageListener {
	/**图片文件名*/
	static String pictureName = "";
	/**图片缓存根目录*/
	public static final File imageCacheDir = ImageLoaderUtils.getInstance().getCacheDir();
	/**正在聊天的图片缓存目录*/
	public static File bigImageDir;
	/**表情列数*/
	private int faceColumns = 6;
	/**表情行数*/
	private int faceRows = 3;
	/**按钮布局的列数*/
	private int additionalColumns = 4;
	private int spareCount = 2;
	/**最后一次收到消息时间*/
	private Date lastMsgTime;
	/**
	 * One GridView per face page, in page order; initFaceViews hands the list to the face pager
	 * adapter.
	 */
	private List<View> facePages = new ArrayList<View>();
	/**
	 * Holds the single button page built by createAdditionalPage.
	 */
	private List<View> additionalPages = new ArrayList<View>();
	/**
	 * Message list the code changes before each chatAdapter.notifyDataSetChanged call: older
	 * server pages go in at index 0 and sent messages at the end; it may be null until first
	 * loaded.
	 */
	List<ChatMsgEntity> chatHistory;
	@ViewInject(R.id.chat_send_btn)
	TextView sendButton;
	@ViewInject(R.id.chat_face_btn)
	ImageView faceButton;
	@ViewInject(R.id.chat_edittext)
	MyEditText inputEditText;
	@ViewInject(R.id.chat_face_layout)
	LinearLayout faceLayout;
	@ViewInject(R.id.additional_layout)
	LinearLayout additionalLayout;
	@ViewInject(R.id.faceVP)
	private ViewPager facePager;
	@ViewInject(R.id.faceDots)
	LinearLayout dotsLayout;
	@ViewInject(R.id.chat_additional_btn)
	ImageButton additionalButton;
	@ViewInject(R.id.additional_vp)
	private ViewPager additionalPager;
	@ViewInject(R.id.chat_username_tv)
	private TextView titleView;
	@ViewInject(R.id.chat_listview)
	DropdownListView chatList;
	@ViewInject(R.id.quick_reply_lv)
	ListView quickReplyList;
	/**表情名集合*/
	private List<String> faceNames;
	/**应用对象*/
	private MyApplication app;
	private UserPrefs sessionPrefs;
	DbUtils dbUtils;
	/**
	 * Reports connectivity changes; it is registered in onResume and unregistered in onPause, and
	 * a reconnect posts handler message 1 to retry queued sends.
	 */
	private ConnectionMonitor connectionMonitor;
	/**
	 * Customer this screen chats with, read from the launch intent; its userId keys the queries,
	 * server requests, session key and image folder.
	 */
	RecentContractsEntity contact;
	UserPrefs userPrefs;
	QuickReplyAdapter quickReplyAdapter;
	ChatAdapter chatAdapter;
	/**
	 * Five-thread pool used for the two-second sending window started after each customer message.
	 */
	private ExecutorService threadPool;
	ChatManager chatService;
	/**草稿*/
	private String draftText = "";
	/**默认加载消息的状态*/
	private final int defaultType = 1;
	private final int maxLines = 15;
	/**加载更多消息时的请求参数*/
	int loadType = 2;
	Date lastTime = null;
	/**预设的快捷回复内容列表*/
	public List<String> quickReplies = new ArrayList<String>();
	/**是否正在发送,默认为不在发送*/
	boolean isSending = false;
	/**待处理消息的队列*/
	LinkedList<ChatMsgEntity> pendingMessages = new LinkedList<ChatMsgEntity>();
	/**监视屏幕状态的广播接收者*/
	protected BroadcastReceiver screenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	};
	
	/**
	 * 通过一个布局资源创建一个小圆点,并设置它的ID
	 */
	private ImageView createDotView(int id) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ImageView dot = (ImageView) inflater.inflate(R.layout.item_face_dot , null)
				.findViewById(R.id.face_dot);
		// The id is the page index, so each dot matches one face page.
		dot.setId(id);
		return dot;
	}

	/**
	 * 插入文本到输入框的光标处
	 */
	private void insertText(CharSequence gifText) {
		// A selected range is deleted before inserting, so the new text replaces it the way typing
		// does.
		int start = Selection.getSelectionStart(inputEditText.getText());
		int end = Selection.getSelectionEnd(inputEditText.getText());
		if (start != end) {// 内容被选中
			inputEditText.getText().replace(start, end, "");
		}
		// The end is read again because the delete moved the cursor to the old selection start.
		end = Selection.getSelectionEnd(inputEditText.getText());
		inputEditText.getText().insert(end, gifText);
	}
	/**
	 * 删除list1在list2中重复的元素
	 */
	final void removeDuplicateMessages(List<ChatMsgEntity> list1, List<ChatMsgEntity> list2) {
		// Keys join msgId and date, so entries match only if both agree: with msgId 42 and date A
		// in list2, a list1 entry keyed 42_A is removed but one with 42 and date B stays. list2 is
		// never changed, and null or empty lists do nothing.
		List<ChatMsgEntity> duplicateList = new LinkedList<ChatMsgEntity>();
		Map<String, ChatMsgEntity> map = new HashMap<String, ChatMsgEntity>();
		if (list2 != null && list2.size() > 0) {
			for (ChatMsgEntity chatMsgEntity : list2) {
				String key = chatMsgEntity.getMsgId() + "_" + chatMsgEntity.getDate();
				map.put(key, chatMsgEntity);
			}
		}
		if (list1 != null && list1.size() > 0) {
			for (ChatMsgEntity chatMsgEntity : list1) {
				String key = chatMsgEntity.getMsgId() + "_" + chatMsgEntity.getDate();
				if (map.containsKey(key)) {
					duplicateList.add(chatMsgEntity);
				}
			}
		}
		if (list1 != null && list1.size() > 0 && duplicateList != null && duplicateList.size() > 0) {
			list1.removeAll(duplicateList);
		}
	}

	/**
	 * 创建表情名
	 * @return 含有表情名的字符流
	 */
	private SpannableStringBuilder buildEmotionSpan(String faceName) {
		// The visible text is the marker #[name]#, and one ImageSpan over the whole marker draws
		// the asset face/gif/name in its place, so deleteChar can remove the marker as a unit. If
		// the asset can't be opened, the exception is printed and the marker comes back as plain
		// text.
		SpannableStringBuilder spannableString = new SpannableStringBuilder();
		try {
			spannableString.append("#[" + faceName + "]#");
			spannableString.setSpan(new ImageSpan(this, BitmapFactory
							.decodeStream(getAssets().open("face/gif/" + faceName))), 0,
					spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return spannableString;
	}

	/**
	 * 获得表情页数
	 */
	private int getFacePageCount() {
		int pageCount = 0;
		int remainder = 0;
		// Each page holds rows*columns-1 faces because its last cell is the delete button: 6*3-1 =
		// 17. With 40 faces, 40 % 17 = 6, so the result is 40/17 + 1 = 3 pages; with 34 faces it
		// is exactly 2.
		remainder = faceNames.size() % (faceColumns * faceRows - 1);
		if (remainder == 0) {
			pageCount = faceNames.size() / (faceColumns * faceRows - 1);
		} else {
			pageCount = faceNames.size() / (faceColumns * faceRows - 1) + 1;
		}
		return pageCount;
	}
	
	/**
	 * 创建表情页
	 * @param position （第几页）
	 */
	private View createFacePage(int position) {
		LayoutInflater inflater  = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		GridView view = (GridView) inflater.inflate(R.layout.page_face , null)
						.findViewById(R.id.faceGrey);
		// Takes this page's slice, capped at the list end: page 2 of 40 faces is subList(34,
		// min(51, 40)), which is 6 faces. The delete icon is then added as the last cell.
		List<String> tempFaceNames = new ArrayList<String>();
		// 第odd页 ：(odd)*(faceColumns*faceRows-1)
		tempFaceNames.addAll(faceNames.subList(
				position * (faceColumns * faceRows - 1),
				(faceColumns * faceRows - 1) * (position + 1) > faceNames
						.size() ? faceNames.size() : (faceColumns * faceRows - 1)
						* (position + 1)));
		tempFaceNames.add("emotion_del_normal.png");
		EmotionAdapter adapter = new EmotionAdapter(tempFaceNames,ChatActivity.this);
		view.setAdapter(adapter);
		view.setNumColumns(faceColumns);
		view.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int itemPosition, long id) {
				// 每页最后一项为删除按钮
				if (itemPosition == parent.getCount() - 1) {
					deleteChar();
				} else {
					// The face index is the current pager page times 17 plus the tapped cell,
					// which matches the slice start used when the page was built.
					insertText(buildEmotionSpan(faceNames.get(facePager.getCurrentItem()
							* (faceColumns * faceRows - 1) + itemPosition)));
				}
			}
		});
		return view;
	}
	
	/**
	 * 判断光标前是否有表情名
	 */
	private boolean isEmotionEndingAt(int cursor) {
		boolean isEmotionText = false;
		// The window is the length of the marker for face 01. The last that many characters before
		// the cursor are matched against #[, the prefix, one or two digits and .gif]#. Text
		// shorter than the window returns false.
		String emotionBako = "#["+EmotionConfig.facePrefix+"01.gif]#";
		String beforeText = inputEditText.getText().toString().substring(0, cursor);
		if (beforeText.length() >= emotionBako.length()) {// 表情名的长度
			String doubt = beforeText.substring(beforeText.length() - emotionBako.length(), beforeText.length());
			String REGEX = "(\\#\\["+EmotionConfig.facePrefix+")\\d{1,2}(.gif\\]\\#)";
			Pattern pattern = Pattern.compile(REGEX);
			java.util.regex.Matcher m = pattern.matcher(doubt);
			isEmotionText = m.matches();
		}
		return isEmotionText;
	}

	/**
	 * 初始化界面上的各个控件
	 */
	final void initViews() {
		// Face names are loaded first because initFaceViews, called at the end, counts pages from
		// them.
		loadFaceNames();
		try {
			// Quick replies are stored as a JSON array of objects, and only entries with a
			// non-null content field are kept. Malformed JSON stops the parse and keeps the
			// replies added so far.
			String reply = this.userPrefs.getQuickReplies();
			if(!TextUtils.isEmpty(reply)){
				JSONArray jsonArray = (JSONArray) new JSONTokener(reply).nextValue();
				for(int i = 0;i<jsonArray.length();i++){
					JSONObject object = jsonArray.getJSONObject(i);
					if(!object.isNull("content")){
						quickReplies.add(object.getString("content"));
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// With no replies the list gets no adapter and stays empty.
		if(quickReplies.size()>0){
			quickReplyAdapter = new QuickReplyAdapter(this, quickReplies);
			quickReplyList.setAdapter(quickReplyAdapter);
			quickReplyAdapter.notifyDataSetChanged();
		}
		quickReplyList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Tapping a reply replaces the whole input, puts the cursor at its end and hides
				// the list.
				inputEditText.setText(quickReplies.get(position));
				inputEditText.setSelection(inputEditText.getText().toString().length());
				quickReplyList.setVisibility(View.GONE);
			}
		});
		chatAdapter = new ChatAdapter(this, contact, handler);
		chatList.setAdapter(chatAdapter);
		// This activity handles the list's refresh callbacks through onRefresh and onLoadMore.
		chatList.setOnRefreshListenerHead(this);
		chatList.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_BUTTON_PRESS:
					hideKeyboard();
				default:
					return false;
				}
			}
		});
		facePager.setOnPageChangeListener(new OnPageChangeListener() {
			// 当前页面
			@Override
			public void onPageSelected(int position) {
				// 更改底部页码显示文件
				int odd = position + 1;
				// Only the dot whose index equals the selected page is marked selected.
				int count = dotsLayout.getChildCount();
				for (int i = 0; i < count; i++) {
					ImageView dotView = (ImageView) dotsLayout.getChildAt(i);
					dotView.setSelected(false);
					if (odd == i + 1) {
						dotView.setSelected(true);
					}
				}
				// The face button is hidden on the last page and during scrolling, and shown again
				// when scrolling settles.
				if (position == (getFacePageCount() - 1)) {
					faceButton.setVisibility(View.GONE);
				} else {
					faceButton.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				faceButton.setVisibility(View.GONE);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					faceButton.setVisibility(View.VISIBLE);
				}
			}
		});
		inputEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}
			@Override
			public void afterTextChanged(Editable s) {
				// Non-empty input swaps the additional button for the send button; clearing the
				// text swaps them back.
				if (s.length() > 0) {
					sendButton.setVisibility(View.VISIBLE);
					additionalButton.setVisibility(View.GONE);
				} else {
					sendButton.setVisibility(View.GONE);
					additionalButton.setVisibility(View.VISIBLE);
				}
			}
		});
		initFaceViews();
	}
	
	/**
	 * 设置页面标题
	 */
	final void setupTitle() {
		// bigImageDir is set here, per contact under the image cache. The photo intents and the
		// crop step write into it, so it must exist before either button on the additional page is
		// used.
		titleView.setText(contact.uerName);
		bigImageDir = new File(imageCacheDir, contact.userId + "/big");
		if (!bigImageDir.exists())
			bigImageDir.mkdirs();
	}

	/**
	 * 初始化表情面板内容
	 */
	private void initFaceViews() {
		for (int j = 0; j < getFacePageCount();j++) {
			// 每页情况
			facePages.add(createFacePage(j));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// Each dot gets an 8 px left margin inside the dots row.
			params.leftMargin = 8;
			dotsLayout.addView(createDotView(j), params);
		}
		FaceVPAdapter vpAdapter = new FaceVPAdapter(facePages);
		facePager.setAdapter(vpAdapter);
		// The first dot starts selected to match page 0; this needs at least one face page.
		dotsLayout.getChildAt(0).setSelected(true);
		// The additional pager always has exactly one page.
		additionalPages.add(createAdditionalPage());
		AdditionlVPAdapter vpAdapter2 = new AdditionlVPAdapter(additionalPages);// 按钮事件VP适配器
		additionalPager.setAdapter(vpAdapter2);
	}
	
	/**
	 * 创建按钮页
	 */
	private View createAdditionalPage() {
		View view;
		LayoutInflater inflater  = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.page_btn_additional , null);
		GridView mGridview = (GridView) view.findViewById(R.id.btn_additional);
		AdditionalAdapter adapter = new AdditionalAdapter(this);
		mGridview.setAdapter(adapter);
		mGridview.setNumColumns(additionalColumns);
		mGridview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Position 0 opens the gallery and position 1 the camera. Both choose a timestamp
				// file name in bigImageDir and keep it in the static pictureName, which
				// onActivityResult reads later. Request codes 5 and 6 pick the branch there.
				if(position == 0){// 点击了照片
					pictureName = System.currentTimeMillis() + ".png";
					Intent intent = new Intent(Intent.ACTION_PICK, null);
					intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(bigImageDir, pictureName)));
					startActivityForResult(intent, 5);
				}else if(position == 1){// 点击了拍照
					pictureName = System.currentTimeMillis() + ".png";
					startActivityForResult(
							new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE)
									.putExtra(
											MediaStore.EXTRA_OUTPUT,
											Uri.fromFile(new File(bigImageDir, pictureName))),
											6);
				}
			}
		});
		return mGridview;
	}

	/**
	 * 表情删除事件
	 */
	final void deleteChar() {
		// Works at the cursor: a selected range is removed whole. A collapsed cursor deletes a
		// full emotion marker if one ends there, or else one character. A cursor at 0 or an empty
		// input does nothing.
		if (inputEditText.getText().length() != 0) {
			int SelectionCount = Selection.getSelectionEnd(inputEditText
					.getText());
			int SelectionStart = Selection.getSelectionStart(inputEditText
					.getText());
			if (SelectionCount > 0) {
				if (SelectionCount == SelectionStart) {
					if (isEmotionEndingAt(SelectionCount)) {
						// The marker length used by the check is the same one deleted here, so the
						// whole marker and its image span go at once.
						String emotionBako = "#["+EmotionConfig.facePrefix+"01.gif]#";
						inputEditText.getText().delete(
								SelectionCount - emotionBako.length(),
								SelectionCount);
					} 
					else {
						inputEditText.getText().delete(SelectionCount - 1,
								SelectionCount);
					}
				} else {
					inputEditText.getText().delete(SelectionStart,
							SelectionCount);
				}
			}
		}
	}

	/**
	 * 加载表情名字
	 */
	private void loadFaceNames() {
		try {
			// Lists every file under face/gif in the assets and drops the delete icon, so the icon
			// appears only as the appended last cell of each page. On failure faceNames keeps what
			// was added so far.
			faceNames = new ArrayList<String>();
			String rootPath="face/gif";
			String str[]=getAssets().list(rootPath);
			for (int i=0;i<str.length;i++)
			{
				faceNames.add(str[i]);
			}
			faceNames.remove("emotion_del_normal.png");
		} catch (Exception e) {e.printStackTrace();}
	}

	/**
	 * Builds a message stamped with the current time. fromOrTo 0 marks the contact's side and uses
	 * their logo and online flag; 1 uses the user's logo. The after flag is true when DateUtils
	 * reports more than 90 between lastMsgTime and now, and only then does lastMsgTime move to
	 * now.
	 */
	public ChatMsgEntity createMessage(String msgContent, int fromOrTo, int msgType, String fileName){
		ChatMsgEntity entity = new ChatMsgEntity();
		entity.setMessage(msgContent);
		entity.setFromOrTo(fromOrTo);
		Date date = new Date();
		entity.setTime(date);
		entity.setDate(DateUtils.getCurrentDate());
		// With no known last time it is set 120 seconds before now, so the first message is
		// compared against that earlier point.
		if(lastMsgTime == null){
			lastMsgTime = new Date();
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(lastMsgTime);
			calendar.add(Calendar.SECOND, -120);
			lastMsgTime = calendar.getTime();
		}
		if(DateUtils.isIntervalExceeded(lastMsgTime, date, 90)){
			entity.setAfter(true);
			lastMsgTime = date;
		}else{
			entity.setAfter(false);
		}
		entity.setFileType(msgType);
		entity.setFileName(fileName);
		entity.setCustomerId(contact.userId);
		entity.setUserId(userPrefs.getUserId());
		if(fromOrTo == 0){
			entity.setLogoUrl(contact.logoUrl);
			entity.setOnline(true);
		}else{
			entity.setLogoUrl(userPrefs.getLogoUrl());
		}
		return entity;
	}
	
	public void loadMessages(){
		// Clears the queue, so unsent entries are dropped, then fills chatHistory from a
		// ChatMsgEntity selector filtered by userId and customerId, and asks the server for 10
		// messages with defaultType.
		pendingMessages.clear();
		try {
			chatHistory = dbUtils.b(Selector.from(ChatMsgEntity.class)
	        		.a("userId", "=", userPrefs.getUserId()).b("customerId", "=", contact.userId)
	        		.orderBy("time", true));
		} catch (DbException e) {
			e.printStackTrace();
		}
		chatService.requestMessages(contact.userId, defaultType, 10, new ChatCallback() {
			
			@Override
			public void onSuccess(TranObject obj) {
				ChatMessageResult result = (ChatMessageResult) obj.object;
				List<ChatMessageBean> msgs = result.msgs;
				if(msgs!=null  && msgs.size()>0){
					List<ChatMsgEntity> list = new LinkedList<ChatMsgEntity>();
					for(ChatMessageBean bean:msgs){
						//如果发送者不是自己则认为此消息是顾客发的
						if(bean.result != 1 && !userPrefs.getCid().equals(bean.cid)){
							ChatMsgEntity entity = createMessage(
									bean.messageBody, 0,
									0, "");
							entity.setMsgId(bean.msgId);
							entity.setDate(bean.sendTime);
							entity.setCid(bean.cid);
							// Marked uploaded so the drain loop would only show them, never send
							// them.
							entity.setUpload(true);
							list.add(entity);
						}
					}
					if(chatHistory == null){
						chatHistory = new LinkedList<ChatMsgEntity>();
					}
					// Entries already in chatHistory are dropped, and the rest go to its front.
					removeDuplicateMessages(list, chatHistory);
					chatHistory.addAll(0, list);
					if(chatAdapter!=null){
						chatAdapter.notifyDataSetChanged();
					}
				}
			}
			
			@Override
			public void onFail(int error) {
			}
		});
	}
	
	/*接收消息*/
	@Override
	public void onMessageReceived(TranObject obj) {
		// System push beans go to the unread counter. Beans with result 1 are error notices,
		// handled only while online and not logging out. The rest become messages.
		ChatMessageResult result = (ChatMessageResult) obj.object;
		List<ChatMessageBean> msgs = result.msgs;
		if (msgs!=null  && msgs.size()>0) {
			try {
				boolean isSend = false;
				for(ChatMessageBean bean : msgs){
					if(bean.messageType == MessageType.SYSTEM_PUSH_MSG){
						new UnreadCounter(this).handle(bean);
					}else{
						if(bean.result == 1 && !userPrefs.isOffline()
								&& !AppState.isLoggingOut){
							// The already-logged-in, sign-on-expired and invalid-user codes all
							// mark the user offline. The first asks before logging in again, and
							// the other two log in again at once. An expired certificate only
							// triggers a refresh.
							if(bean.errorCode == MessageType.ALREADY_LOGIN.getMsgType()){//账号在不同机器登录
								userPrefs.setOffline(true);
								DialogUtil.showDialog(ChatActivity.this, "该在线客服账号已在其他手机或电脑客户端登陆，您被踢下线了!", "重新登陆", "返回", new OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										new StartActivity().autoLogin(ChatActivity.this, null);
									}
								}, new OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
							}else if(bean.errorCode == MessageType.SSO_LOGIN_INVAIL.getMsgType()){//单点登录过期
								userPrefs.setOffline(true);
								new StartActivity().autoLogin(ChatActivity.this, null);
							}else if (bean.errorCode == MessageType.USER_INVAIL.getMsgType()){//销售人员登陆无效
								userPrefs.setOffline(true);
								new StartActivity().autoLogin(ChatActivity.this, null);
								
							}else if (bean.errorCode == MessageType.CERTIFICATE_OVERDATE.getMsgType()){
								chatService.refreshCertificate((ChatCallback) null);
							}
						}else if(!AppState.isLoggingOut){
							// A customer message sets isSending for two seconds on a pool thread,
							// so the handler holds the queue meanwhile, then posts message 1 to
							// drain it.
							if (bean.sendType == SendType.customerToCSR)
								threadPool.execute(new Runnable() {
									@Override
									public void run() {
										isSending = true;
										try {
											Thread.sleep(2000);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										isSending = false;
										handler.sendMessage(handler.obtainMessage(1));
									}
								});
							final ChatMsgEntity entity = createMessage(
									bean.messageBody, bean.sendType == SendType.customerToCSR 
									? 0 : 1, 
											bean.fileType, bean.fileName);
							entity.setMsgId(bean.msgId);
							entity.setDate(bean.sendTime);
							// Messages from another cid are marked uploaded so the drain loop only
							// displays them.
							if(!userPrefs.getCid().equals(bean.cid)){
								entity.setCid(bean.cid);
								entity.setUpload(true);
							}
							TalkRecordsEntity contact = dbUtils.a(Selector.from(TalkRecordsEntity.class).a("csrId", "=", userPrefs.getUserId())
									.b("userId", "=", bean.customerId));
							// Only messages for the customer currently open are queued; others
							// keep their customerId and are not shown here.
							if(userPrefs.getCurrentCustomerId().equals(bean.customerId)){
								pendingMessages.add(entity);
								isSend = true;
							}else{
								entity.setCustomerId(bean.customerId);
							}
							// Every non-error bean is also passed to ContactUtil.contactBuyer,
							// whose callbacks do nothing.
							ContactUtil.getInstance(ChatActivity.this).contactBuyer(bean, new ChatCallback() {
								@Override
								public void onSuccess(TranObject obj) {
								}
								
								@Override
								public void onFail(int error) {
								}
							});
						}
					}
				}
				// One drain request covers all messages queued from this batch.
				if(isSend){
					handler.sendMessage(handler.obtainMessage(1));
				}
			} catch (DbException e) {
				LogUtil.error(e.getMessage());
			}
		}
	}
	
	@OnClick(R.id.back_ib)
	public void back(View view){
		// Deletes the stored messages for this contact before leaving, so the next visit starts
		// from what the server returns.
		clearChatRecords();
		finish();
		AnimUtils.overrideTransition(this, R.anim.push_right_in, R.anim.push_left_out);
	}
	
	@OnClick(R.id.chat_additional_btn)
	public void additionalOnclick(View view){
		hideKeyboard();
		// The 200 ms delay lets the keyboard close before the panel changes. Opening the button
		// panel closes the face panel and quick replies, and a second tap closes it.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (additionalLayout.getVisibility() != View.VISIBLE) {
					faceButton.setImageResource(R.drawable.im_chatfooter);
					additionalButton.setImageResource(R.drawable.add_up);
					if (faceLayout.getVisibility() == View.VISIBLE) {
						faceLayout.setVisibility(View.GONE);
					}
					if(quickReplyList.getVisibility() == View.VISIBLE) {
						quickReplyList.setVisibility(View.GONE);
					}
					additionalLayout.setVisibility(View.VISIBLE);
				} else {
					additionalLayout.setVisibility(View.GONE);
					additionalButton.setImageResource(R.drawable.add);
				}
			}
		}, 200);
	}
	
	@OnClick(R.id.chat_face_btn)
	public void faceOnclick(View view){
		hideKeyboard();
		// Works like additionalOnclick for the face panel; the face icon shows its up state while
		// the panel is open.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (faceLayout.getVisibility() != View.VISIBLE) {
					faceButton.setImageResource(R.drawable.im_chatfooter_up);
					additionalButton.setImageResource(R.drawable.add);
					if(additionalLayout.getVisibility() == View.VISIBLE){
						additionalLayout.setVisibility(View.GONE);
					}
					if(quickReplyList.getVisibility() == View.VISIBLE) {
						quickReplyList.setVisibility(View.GONE);
					}
					faceLayout.setVisibility(View.VISIBLE);

				} else {
					faceButton.setImageResource(R.drawable.im_chatfooter);
					faceLayout.setVisibility(View.GONE);
				}
			}
		}, 200);
	}
	
	@OnClick(R.id.chat_edittext)
	public void inputOnclick(View view){
		// Tapping the input closes all three panels and resets both icons.
		additionalButton.setImageResource(R.drawable.add);
		faceButton.setImageResource(R.drawable.im_chatfooter);
		if (faceLayout.getVisibility() == View.VISIBLE) {
			faceLayout.setVisibility(View.GONE);
		}
		if (additionalLayout.getVisibility() == View.VISIBLE) {
			additionalLayout.setVisibility(View.GONE);
		}
		if (quickReplyList.getVisibility() == View.VISIBLE) {
			quickReplyList.setVisibility(View.GONE);
		}
	}
	
	public void hideKeyboard(){
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard from whichever view has focus, unless the window's soft input mode is
		// the hidden state; with no focused view nothing happens.
		if (this.getWindow().getAttributes().softInputMode != LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				imm.hideSoftInputFromWindow(getCurrentFocus()
								.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	@Override
	public void onLoadMore() {
		// Asks for 10 more messages with the current loadType; as in loadMessages, beans with
		// result 1 or the user's own cid are skipped.
		chatService.requestMessages(contact.userId, loadType, 10, new ChatCallback() {
			@Override
			public void onSuccess(TranObject obj) {
				ChatMessageResult result = (ChatMessageResult) obj.object;
				List<ChatMessageBean> msgs = result.msgs;
				List<ChatMsgEntity> list = new ArrayList<ChatMsgEntity>();
				if(msgs!=null && msgs.size()>0){
					for(ChatMessageBean bean : msgs){
						if(bean.result == 1){
							continue;
						}
						if (userPrefs.getCid().equals(bean.cid)) {
							continue;
						}
						ChatMsgEntity entity = createMessage(
								bean.messageBody, 0,
								0, "");
						entity.setMsgId(bean.msgId);
						entity.setDate(bean.sendTime);
						entity.setCid(bean.cid);
						entity.setUpload(true);
						list.add(entity);
					}
				}
				if(chatHistory == null){
					chatHistory = new LinkedList<ChatMsgEntity>();
				}
				removeDuplicateMessages(list, chatHistory);
				// loadType only advances when something new arrived, so a page made only of
				// duplicates is asked for again next time.
				if(list.size()>0){
					chatHistory.addAll(0,list);
					loadType++;
					if(chatAdapter!=null){
						chatAdapter.notifyDataSetChanged();
					}
				}
				// The list gets the count that arrived and the current loadType, even when nothing
				// arrived.
				chatList.setListviewParam(list.size(),loadType);
			}
			
			@Override
			public void onFail(int error) {
			}
		});
	}

	@Override
	public void onRefresh() {
		// A pull at the top reloads through loadMessages, which also empties the send queue.
		loadMessages();
	}

	/**
	 * 清除本地消息记录
	 */
	public void clearChatRecords() {
		try {
			WhereBuilder.b("userId", "=", userPrefs.getUserId());
			// Deletes the ChatMsgEntity rows whose customerId is this contact.
			dbUtils.delete(ChatMsgEntity.class, WhereBuilder.b("customerId", "=", contact.userId));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				chatList.setSelection(chatList.getBottom());
				break;
			case 1:
			{	
					// An empty queue ends at once; a non-empty queue waits while isSending is
					// true, until a later message 1 arrives.
					if(pendingMessages.size()>0){
						/*顾客正在发消息时暂不处理队列*/
						if(isSending){
							return;
						}
					}else
						return;
					if(chatHistory == null){
						chatHistory = new LinkedList<ChatMsgEntity>();
					}
					// The count is taken first because failed sends re-add entries through a post
					// that runs after this loop, so those entries wait for the next drain.
					int len = pendingMessages.size();
					for(int i=0;i<len;i++){
						final ChatMsgEntity entity = pendingMessages.removeFirst();
						// Messages that are already uploaded, either received or from the server,
						// are only shown. Everything else is sent first and only added to the
						// history and saved once the send succeeds. A failed send puts the entry
						// back at the end of the queue.
						if(entity.isUpload()){
							chatHistory.add(entity);
							chatAdapter.notifyDataSetChanged();
							continue;
						}
						try {
							String msgContent = entity.getMessage();
							if(entity.getFileType() == 0){
								// Line breaks in text messages become three spaces before sending;
								// the entity itself keeps the original text.
								msgContent = msgContent.replaceAll("\\r\\n|\\n|\\r", "   ");
							}
							// The send passes msgId as a string and the current date. On success
							// the entity joins the history, is marked uploaded and is saved.
							final String dateStr = DateUtils.getCurrentDate();
							ChatMessageBean bean = new ChatMessageBean();
							bean.messageType = MessageType.SEND_MSG;
							bean.messageBody = msgContent;
							bean.fileType = entity.getFileType();
							chatService.sendMessage(bean,contact.userId,entity.getMsgId()+"",dateStr, new ChatCallback() {
								@Override
								public void onSuccess(TranObject obj) {
									chatHistory.add(entity);
									chatList.setSelection(chatList.getBottom());
									chatAdapter.notifyDataSetChanged();
									entity.setUpload(true);
									try {
										dbUtils.save(entity);
									} catch (DbException e) {
										e.printStackTrace();
									}
								}
									
								@Override
								public void onFail(int error) {
									// The re-add goes through handler.post, so the queue change
									// runs on the handler's thread.
									handler.post(new Runnable() {
										@Override
										public void run() {
											pendingMessages.add(entity);
										}
									});
								}
							});
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				}
				break;
			default:
				break;
			}
		}

	};
	
	@OnTouch(R.id.chat_send_btn)
	public boolean sendTouch(View v, MotionEvent event) {
		// The send button changes text color on press and sends on release. Returning true
		// consumes every touch event on it.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			sendButton.setTextColor(getResources().getColorStateList(R.color.fe892f));
			break;
		case MotionEvent.ACTION_UP:
			sendButton.setTextColor(getResources().getColorStateList(R.color.write));
			draftText = inputEditText.getText().toString();
			if (!TextUtils.isEmpty(draftText)) {
				// Text over 800 characters only shows a toast and stays in the input.
				if (draftText.length() > 800) {
					ToastUtils
							.show(
									ChatActivity.this,
									"您输入的内容过长,请重新输入,"
											+ "必须少于" + "500个字!",
									"i");
				} else {
					// Built as the user's side (1) with file type 0, queued and drained at once,
					// and then the input is cleared.
					final ChatMsgEntity entity = createMessage(
							draftText, 1, 0, "");
					entity.setSendByButton(true);
					pendingMessages.add(entity);
					chatAdapter.setSending(true);
					if(chatAdapter.getContact() == null){
						chatAdapter.setContact(contact);
					}
					Message msg = handler.obtainMessage(1);
					handler.sendMessage(msg);
					inputEditText.setText("");
				}
			}
			break;
		default:
			break;

		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code -1 is Activity.RESULT_OK. Code 5 is the gallery pick, 6 the camera capture
		// and 7 the crop; both 5 and 6 hand the picture to CropImageActivity with request 7.
		if (requestCode == 5 && resultCode == -1) {
			if (data != null) {
				Uri uri = data.getData();
				// A URI with an authority is looked up in MediaStore for its file path. Other URIs
				// give their path directly, and that branch sends no dir or picname.
				if(!TextUtils.isEmpty(uri.getAuthority())){
					Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
					if (null == cursor) {
						Toast.makeText(this, "图片没找到", 0).show();
						return;
					}
					cursor.moveToFirst();
					String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
					cursor.close();
					Intent intent = new Intent(this,CropImageActivity.class);
					intent.putExtra("path", path);
					intent.putExtra("dir", contact.userId);
					intent.putExtra("picname", pictureName);
					startActivityForResult(intent, 7);
				}else{
					Intent intent = new Intent(this,CropImageActivity.class);
					intent.putExtra("path", uri.getPath());
					startActivityForResult(intent, 7);
				}
			} 
		}else if (requestCode == 6 && resultCode == -1) {
			// The camera was told to write to bigImageDir/pictureName when it was started.
			File file = new File(bigImageDir, pictureName);
			Intent intent = new Intent(this,CropImageActivity.class);
			intent.putExtra("path", file.getAbsolutePath());
			intent.putExtra("dir", contact.userId);
			intent.putExtra("picname", pictureName);
			startActivityForResult(intent, 7);
		}else if( requestCode == 7 && resultCode== -1){
			if(data !=null){
				String imgFormPath = data.getStringExtra("path");
				LogUtil.debug("截取到的图片路径是 = " + imgFormPath);
				// The cropped file path becomes the body of an image message (file type 1) that is
				// not yet uploaded. isSending is cleared so the drain doesn't wait for a
				// customer's window.
				final ChatMsgEntity entity = createMessage(
						imgFormPath, 1, 1, "");
				entity.setUpload(false);
				isSending = false;
				pendingMessages.add(entity);
				Message msg = handler.obtainMessage(1);
				handler.sendMessage(msg);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.customTagPrefix = "ChatActivity";
		dbUtils = DbUtils.create(this);
		dbUtils.b(true);
		dbUtils.a(false);
		//设置屏幕状态广播接收
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		registerReceiver(screenReceiver,filter);
		
		// Each reconnect posts message 1 so messages that failed while offline are tried again.
		connectionMonitor = new ConnectionMonitor(this);
		connectionMonitor.setOnConnectionStatusChangerListener(new ConnectionMonitor.OnConnectionStatusChangerListener() {
			@Override
			public void OnConnectionStatusChanged(boolean isConnected) {
				if(isConnected){
					handler.sendMessage(handler.obtainMessage(1));
				}
			}
		});
		// userinfo holds the user's data; sessionmap holds session ids keyed by
		// userId_contactUserId.
		userPrefs = new UserPrefs(ChatActivity.this, "userinfo");
		sessionPrefs = new UserPrefs(this, "sessionmap");
		chatService = ChatManager.getInstance(this);
		
		final Intent intent = getIntent();
		// The intent must carry the contact under cusinfo, because everything below reads its
		// userId.
		contact = (RecentContractsEntity) intent.getSerializableExtra("cusinfo");
		String firstMsg = intent.getStringExtra("statistics");
		String positionId = intent.getStringExtra("positionId");
		// With no stored session, one is opened with the statistics text and position id, and
		// contact.sid is read back from sessionmap on success; otherwise the stored id is used at
		// once.
		if(TextUtils.isEmpty(sessionPrefs.getSession(userPrefs.getUserId()+"_"+contact.userId)))
			chatService.openSession(contact, firstMsg, positionId, new ChatCallback() {
				@Override
				public void onSuccess(TranObject obj) {
					contact.sid = sessionPrefs.getSession(userPrefs.getUserId()+"_"+contact.userId);
				}
				
				@Override
				public void onFail(int error) {
				}
			});
		else
			contact.sid = sessionPrefs.getSession(userPrefs.getUserId()+"_"+contact.userId);
		// Views are injected here, while initViews and setupTitle wait 100 ms on the handler, so
		// the view fields are set before those methods use them.
		ViewUtils.inject(this);
		app = (MyApplication) getApplicationContext();
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				initViews();
				setupTitle();
			}
		}, 100);
		threadPool = Executors.newFixedThreadPool(5);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// With the current customer id cleared, incoming beans no longer match it in
		// onMessageReceived. The screen receiver registered in onCreate is released here.
		userPrefs.setCurrentCustomerId("");
		unregisterReceiver(screenReceiver);
	}
	
	@Override
	public void onPause() {
		Log.w("百度统计", "ChatActivity.onPause()");
		super.onPause();
		// Pairs with the register call in onResume.
		connectionMonitor.unregister();
		StatService.onPause(this);
	}
	
	@Override
	public void onResume() {
		Log.w("百度统计", "ChatActivity.onResume()");
		super.onResume();
		connectionMonitor.register();
		try {
			// When the talk record for this user and contact is found, its date seeds lastMsgTime,
			// or 120 seconds before now if the date is empty, and its unread count is reset to 0.
			// With no record, lastMsgTime is set 120 seconds back as well.
			TalkRecordsEntity record = dbUtils.a(Selector.from(TalkRecordsEntity.class)
					.a("csrId","=",userPrefs.getUserId()).b("userId", "=", contact.getUserId()));
			if (record != null) {
				String lastDate = record.getDate();
				if(TextUtils.isEmpty(lastDate)){
					lastMsgTime = new Date();
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(lastMsgTime);
					calendar.add(Calendar.SECOND, -120);
					lastMsgTime = calendar.getTime();
				}else{
					lastMsgTime = DateUtils.parseDate(lastDate);
				}
				record.setNoReadNum(0);
				dbUtils.update(record, "noReadNum");
			}else{
				lastMsgTime = new Date();
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(lastMsgTime);
				calendar.add(Calendar.SECOND, -120);
				lastMsgTime = calendar.getTime();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		// Cancels notification id 0 and zeroes the app's notification counter; a null manager
		// skips both.
		NotificationManager notificationManager = app.getNotificationManager();
		if(notificationManager!=null){
			notificationManager.cancel(0);
			app.setNotificationNum(0);
		}
		userPrefs.setAppInBackground(false);
		StatService.onResume(this);
	}

}
