/*
 * Binds a conversation's ChatMsgEntity list to list rows and handles what each row does
 * afterwards: text with animated face images, pictures, files and product cards, plus sending,
 * uploading, deleting and resending from a long-press popup. getView builds one ViewHodler per
 * row. Its SetContractHolderData picks a branch from fromOrTo (0 customer, 1 own message, 2
 * product card) and fileType (1 picture, 2 file, other values text). Message text moves between
 * three forms: server HTML with img tags, local face tokens, and face-code form for sending,
 * converted by deCodeFromServer, handler and enCodeForServer. Image-loader and network answers
 * arrive later and compare the holder's current position with the position they started for, so a
 * row rebound in the meantime is left alone. A send starts when the one-shot isFromSendButtion
 * flag is set and the last row is then bound; results go into the xUtils database and the
 * conversation's talk record.
 */
package com.solnodor.sellersbussiness.butler.im.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nineoldandroids.view.ViewHelper;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.http.BaseTask;
import com.solnodor.sellersbussiness.butler.common.http.CommonHttpUtils;
import com.solnodor.sellersbussiness.butler.common.http.SendMsgTask;
import com.solnodor.sellersbussiness.butler.common.sys.Constants;
import com.solnodor.sellersbussiness.butler.common.sys.MyApplication;
import com.solnodor.sellersbussiness.butler.common.util.CommonUtils;
import com.solnodor.sellersbussiness.butler.common.util.DbKit;
import com.solnodor.sellersbussiness.butler.im.bean.entity.ChatMsgEntity;
import com.solnodor.sellersbussiness.butler.im.bean.entity.RecentContractsEntity;
import com.solnodor.sellersbussiness.butler.im.bean.entity.SendMsgBean;
import com.solnodor.sellersbussiness.butler.im.bean.entity.TalkRecordsEntity;
import com.solnodor.sellersbussiness.butler.im.bean.vo.MessageType;
import com.solnodor.sellersbussiness.butler.im.biz.ChatFaceConstant;
import com.solnodor.sellersbussiness.butler.im.biz.ChatManager;
import com.solnodor.sellersbussiness.butler.im.biz.ChatManager.ChatManagerCallBack;
import com.solnodor.sellersbussiness.butler.im.view.ChatUserInfoActivity;
import com.solnodor.sellersbussiness.butler.im.view.ShowImageActivity;
import com.solnodor.sellersbussiness.platform.bean.model.CommonBean;
import com.solnodor.sellersbussiness.platform.gif.AnimatedGifDrawable;
import com.solnodor.sellersbussiness.platform.gif.AnimatedImageSpan;
import com.solnodor.sellersbussiness.platform.loader.ImageCacheLoader;
import com.solnodor.sellersbussiness.platform.loader.ImageLoaderUtils;
import com.solnodor.sellersbussiness.platform.parsers.CommonParse;
import com.solnodor.sellersbussiness.platform.util.DateUtils;
import com.solnodor.sellersbussiness.platform.util.LogUtils;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;
import com.solnodor.sellersbussiness.platform.util.commons.StringUtils;
import com.solnodor.sellersbussiness.platform.util.file.FileUtils;
import com.solnodor.sellersbussiness.platform.util.picture.PicUtils;
import com.solnodor.sellersbussiness.platform.views.RoundImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class ChatLVAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Backing data, indexed by row position in getView, showPop, the delete path and upload; an
	 * index taken earlier is valid only until setList, removeChatMsgEntity or performDismiss
	 * changes the list.
	 */
	private List<ChatMsgEntity> list = new LinkedList<ChatMsgEntity>();
	private Context mContext;
	private DbUtils db;
	private Handler handler;
	/**
	 * Loaded once in the constructor; mImageCasheLoader reloads headPicOnline if it is null.
	 */
	private Drawable headPicOnline,headPicOfflie,defaultPic;
	/**
	 * Views of the single shared popup; showPop reattaches their listeners on every show, so each
	 * listener acts on the row pressed last.
	 */
	private TextView copy,delete,resend;
	private PopupWindow popupWindow;
	private View devideline,devideline2;
	/**
	 * Duration in milliseconds of the height collapse in performDismiss.
	 */
	protected long mAnimationTime = 150;
	/**
	 * Never null after the three-argument constructor, which substitutes an empty entity; the send
	 * retries replace it with the entity returned by createSession.
	 */
	private RecentContractsEntity customerBean = null;
	/**
	 * One-shot flag: the next bind of the last row starts a send and clears it.
	 */
	private boolean isFromSendButtion = false;
	private SharePreferenceUtil spu;
	/**
	 * Last logo bitmap delivered for a customer or product row; product rows reuse it instead of
	 * loading the logo again.
	 */
	private Bitmap customerBitmap;
	private Bitmap userBitmap;
	private ChatManager chatManager;
	/**
	 * Only the field initializers run here, so inflater, mContext and popupWindow stay null and
	 * getView and showPop need the other constructor.
	 */
	public ChatLVAdapter(){
		
	}
	
	/**
	 * Order matters: inflater must be assigned before initPopWindow, which inflates the popup
	 * layout with it.
	 */
	public ChatLVAdapter(Context context,RecentContractsEntity customerEntity,Handler mHandler){
		// Sets the static xUtils log tag prefix, which applies to all xUtils logging in the
		// process.
		com.lidroid.xutils.util.LogUtils.customTagPrefix = "ChatLVAdapter";
		mContext = context;
		db = DbKit.getDatabase();
		customerBean = customerEntity == null ? new RecentContractsEntity(): customerEntity;
		handler = mHandler;
		headPicOfflie = context.getResources().getDrawable(R.drawable.cuspic_default);
		headPicOnline = context.getResources().getDrawable(R.drawable.head_blank_online);
		defaultPic = context.getResources().getDrawable(R.drawable.empty);
		inflater = LayoutInflater.from(context);
		chatManager = ChatManager.getInstance(context);
		spu = new SharePreferenceUtil(context, "userinfo");
		initPopWindow();
	}
	
	/**
	 * Returns the live list, not a copy; changes made through it do not notify the list view.
	 */
	public List<ChatMsgEntity> getList(){
		return list;
	}
	
	
	/**
	 * Builds the long-press menu once; showPop only toggles the visibility of its items and
	 * rewires their listeners.
	 */
	private void initPopWindow(){
		
	
		View popView = inflater.inflate(R.layout.chat_item_copy_delete_menu, null);
		copy = (TextView) popView.findViewById(R.id.chat_copy_menu);
		delete = (TextView) popView.findViewById(R.id.chat_delete_menu);
		resend = (TextView) popView.findViewById(R.id.chat_resend_menu);
		devideline = (View) popView.findViewById(R.id.devideline);
		devideline2 = (View) popView.findViewById(R.id.devideline2);
		popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// A transparent background drawable is set so the outside-touchable setting in showPop can
		// close the window when the user touches outside it.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		

	}
	
	/**
	 * Stores the given reference, not a copy, and does not call notifyDataSetChanged.
	 */
	public void setList(List<ChatMsgEntity> list){
		this.list=list;
	}

	/**
	 * Removes without notifying the list view; a position outside the list throws
	 * IndexOutOfBoundsException.
	 */
	public  void removeChatMsgEntity(int position){
		list.remove(position);
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so ids shift when an earlier row is removed.
		return position;
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHodler hodler = null;
		// A recycled row is reused only if its holder was built for this same position; otherwise
		// a new row is inflated. This keeps each holder tied to one position, which loader and
		// network callbacks compare against before touching the views.
		if(null == convertView || (null != convertView && ((ViewHodler)convertView.getTag()).position != position)){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.chat_lv_item, null);
			hodler = new ViewHodler(convertView,position);
			convertView.setTag(hodler);
		}else{
			hodler = (ViewHodler) convertView.getTag();
		}
		ChatMsgEntity chatMsgEntity = list.get(position);
		// The holder is passed in as well, so callbacks created while binding can check
		// holder.position against the position bound here.
		hodler.SetContractHolderData(chatMsgEntity,position,hodler);

		return convertView;

	}
	
	//解析表情的方法
	public SpannableStringBuilder handler(final TextView gifTextView,String content){
		// Null or empty content yields null, so callers check the result before setText.
		SpannableStringBuilder sb = TextUtils.isEmpty(content)?null : new SpannableStringBuilder(content);
		if(sb == null)
			return null;
		// Matches local face tokens: "#[", Constants.FACE_PATH, exactly two digits, then gif]#.
		// Example: with a FACE_PATH of P, "hi #[P07.gif]#" matches the token, num becomes "07" and
		// the asset P07.gif is opened.
		String regex = "(\\#\\[" + Constants.FACE_PATH + ")\\d{2}(.gif\\]\\#)";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(content);
		while (m.find()) {
			String tempText = m.group();
			try{
				String start="#[" + Constants.FACE_PATH;
				String num=tempText.substring(start.length(),tempText.length() -".gif]#".length());
				String gif = Constants.FACE_PATH + num + ".gif";
				//读取表情图片添加到sb中
				InputStream is = mContext.getAssets().open(gif);	
				// The span covers the whole token, so the token text is drawn as the animated
				// face. Each frame update invalidates gifTextView; with a null view, as for
				// product cards, the span is attached but no view is redrawn.
				sb.setSpan(new AnimatedImageSpan(new AnimatedGifDrawable(is, new AnimatedGifDrawable.UpdateListener() {
					@Override
					public void update() {
						if(gifTextView != null){
							gifTextView.postInvalidate();
						}											
					}										 
				})), m.start(), m.end(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
				is.close(); 
			}catch(Exception e){
				// A failure at any step is logged and leaves that token as plain text; the loop
				// goes on to the next match.
				LogUtils.e(e.getMessage(),e);
			}
		}
		return sb;		

	}
	
	//发送消息内容编码
	public SpannableStringBuilder enCodeForServer(String content){
		// Null or empty content yields null.
		SpannableStringBuilder sb = TextUtils.isEmpty(content)?null : new SpannableStringBuilder(content);
		if(sb == null)
			return null;
		String regex = "(\\#\\[" + Constants.FACE_PATH + ")\\d{2}(.gif\\]\\#)";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(content);
		while (m.find()) {
			String tempText = m.group();
			try{
				String start="#[" + Constants.FACE_PATH;
				String num=tempText.substring(start.length(),tempText.length() -".gif]#".length());
				// parseInt drops the leading zero, so a token numbered "07" is replaced by
				// facesArray entry 7.
				sb.replace(m.start(), m.end(),ChatFaceConstant.facesArray.get(Integer.parseInt(num)));
				// Replacing changes the length of the text, so the matcher is rebuilt on the
				// edited text and the search restarts from its beginning; replaced tokens no
				// longer match, so each token is handled once.
				m=p.matcher(sb.toString());
			}catch(Exception e){
				LogUtils.e(e.getMessage(),e);
			}
		
		}
		return sb;
	}
	
	//解析消息内容
	public SpannableStringBuilder deCodeFromServer(String content,int fileType){
		// Null or empty content yields null.
		SpannableStringBuilder sb = TextUtils.isEmpty(content)?null : new SpannableStringBuilder(content);
		if(sb == null)
			return null;
		// Matches any img tag with a quoted src; the whole tag from group() is used, not the
		// captured src.
		String regex = "<img[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(content);
		while (m.find()) {
			String tempText = m.group();
			try{
				// Only tags containing .gif in text messages (fileType 0) become face tokens;
				// other img tags stay as HTML for the caller's Html.fromHtml.
				if(tempText.indexOf(".gif") != -1 && fileType==0){ 					//表情
					// The face number lies between the last slash in the tag and the first ".gif".
					// Example: an img tag with src "x/5.gif" gives "5", padded to "05", and
					// becomes "#[" + FACE_PATH + "05.gif]#", the form handler turns into an image.
					String num = tempText.substring(tempText.lastIndexOf("/") + 1, tempText.indexOf(".gif"));
					if(num.length() == 1){
						num = "0" + num;
					}
					String regexReplace="#[" + Constants.FACE_PATH + num + ".gif]#";
					sb.replace(m.start(), m.end(), regexReplace);
					// Rebuilt after each replacement because offsets shift; scanning restarts at
					// the start of the edited text.
					m=p.matcher(sb.toString());
				}
			}catch(Exception e){
				LogUtils.e(e.getMessage(),e);
			}
			
		}
		return sb;		

	}
	

	/**
	 * Scratch list shared by every row; it holds only the ids found by the latest getPmInfoIds
	 * call, in text order.
	 */
	private List<String> pmInfoIds = new ArrayList<String>();
	/**
	 * Clears pmInfoIds, counts the item-page prefixes, then calls parsePminfoId that many times,
	 * each on the remainder after the previous prefix. Example: text holding two item links with
	 * ids 11 and 22 gives ["11", "22"].
	 */
	public void getPmInfoIds(String text){
		pmInfoIds.clear();
		
		int n = getPmInfoIdCount(text);
		String temp = text;
		for(int i=0;i<n;i++){
			temp = parsePminfoId(temp);
		}
	}
	
	public int getPmInfoIdCount(String text){
		int i=0;
		String tmp=text;
		// Counts prefix occurrences by cutting the text just after each one found. The loop over
		// characters only caps the number of rounds and stops as soon as no prefix remains, so
		// text without the prefix gives 0.
		for(char c:text.toCharArray()){
			if(tmp.indexOf("http://item.shop.example/item/")!=-1){
				tmp=tmp.substring(tmp.indexOf("http://item.shop.example/item/") + "http://item.shop.example/item/".length(),tmp.length());
				i++;
			}else{
				break;
			}
		}
		return i;
	}
	
	private String  parsePminfoId(String text){
		// Takes the text after the first prefix; the count from getPmInfoIdCount ensures a prefix
		// is present on every call.
		String tmp=text.substring(text.indexOf("http://item.shop.example/item/") + "http://item.shop.example/item/".length(),text.length());
		String pm="";
		// Collects the digits right after the prefix and stops at the first non-digit: "123?x"
		// gives "123". With no digits an empty string is still added.
		for(char c:tmp.toCharArray()){
			if(Character.isDigit(c)){
				pm+=c;
			}else{
				break;
			}
		}
		 pmInfoIds.add(pm);
		// Returns the text after the prefix, so the next call finds the following occurrence.
		return tmp;
	}
	
	//popupWindow显示方法
	public void showPop(View parent, int x, int y,View view,final int position,final int fromOrTo) {
		// Shown at the screen position of the long-pressed view. parent is that pressed view, and
		// view is the whole row, which the delete animation moves.
		popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, x, y);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// Pictures (fileType 1) show only Delete: Copy, Resend and both dividers are hidden.
		if(list.get(position).getFileType() == 1){
			popupWindow.getContentView().findViewById(R.id.chat_resend_menu).setVisibility(View.GONE);
			popupWindow.getContentView().findViewById(R.id.devideline).setVisibility(View.GONE);
			popupWindow.getContentView().findViewById(R.id.devideline2).setVisibility(View.GONE);
			popupWindow.getContentView().findViewById(R.id.chat_copy_menu).setVisibility(View.GONE);
		}else{
			popupWindow.getContentView().findViewById(R.id.chat_resend_menu).setVisibility(View.VISIBLE);
			popupWindow.getContentView().findViewById(R.id.devideline).setVisibility(View.VISIBLE);
			popupWindow.getContentView().findViewById(R.id.devideline2).setVisibility(View.VISIBLE);
			popupWindow.getContentView().findViewById(R.id.chat_copy_menu).setVisibility(View.VISIBLE);
			// Other types show Copy and Delete; Resend and its divider remain visible only when
			// the message is marked failed.
			if(!list.get(position).isFail){
				popupWindow.getContentView().findViewById(R.id.chat_resend_menu).setVisibility(View.GONE);
				popupWindow.getContentView().findViewById(R.id.devideline).setVisibility(View.GONE);
			}
		}
		
		copy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popupWindow.isShowing()){
					popupWindow.dismiss();
				}
				ClipboardManager cm = (ClipboardManager) mContext.getSystemService(mContext.CLIPBOARD_SERVICE);    
				// Faces are turned into tokens and the HTML is flattened with Html.fromHtml, so
				// the clipboard receives token text rather than images.
				cm.setText(Html.fromHtml((deCodeFromServer(list.get(position).getMessage(),list.get(position).getFileType())).toString()));        
			    
			}
		});
		delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(popupWindow.isShowing()){
					popupWindow.dismiss();
				}
				// Customer and product rows (0 and 2) use the left animation and own messages (1)
				// the right one; both end in performDismiss.
				if(fromOrTo==0 || fromOrTo==2){
					leftRemoveAnimation(view,position);
				}else if(fromOrTo==1){
					rightRemoveAnimation(view,position);
				}
				try {
					// The database row is deleted at once, while the entity is still in the list
					// at this position; the list entry is removed only when the collapse animation
					// ends.
					db.delete(list.get(position));
				} catch (DbException e) {
					e.printStackTrace();
				}
				
			}
		});
		resend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(popupWindow.isShowing()){
					popupWindow.dismiss();
				}
				// Sets the one-shot send flag so that, once the new entity is the last row and
				// gets bound, SetContractHolderData sends it.
				setFromSendButtion(true);
				ChatMsgEntity oldMsgEntity = list.get(position);
				// Only content, direction, type, logo and online state are copied, with the
				// current date; message ids and the fail flag are not copied.
				ChatMsgEntity newMsgEntity = new ChatMsgEntity();
				newMsgEntity.setMessage(oldMsgEntity.getMessage());
				newMsgEntity.setFromOrTo(oldMsgEntity.getFromOrTo());
				newMsgEntity.setDate(DateUtils.getDateEN());
				newMsgEntity.setFileType(oldMsgEntity.getFileType());
				newMsgEntity.setLogoUrl(oldMsgEntity.getLogoUrl());
				newMsgEntity.setOnline(oldMsgEntity.getOnline());
				// Message what 2 carries the new entity in obj and the old row position in arg1.
				Message msg = handler.obtainMessage(2);
				msg.obj = newMsgEntity;
				msg.arg1 = position;
				handler.sendMessage(msg);
			}
		});
		// Applies the visibility changes to the window that is already showing.
		popupWindow.update();
	}

	@Override
	public boolean areAllItemsEnabled() {
		// False for every row turns off list selection and item clicks; rows respond only through
		// listeners on their child views.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	// 接收方长按条目删除动画效果
	private void leftRemoveAnimation(final View view, final int position) {
		// Plays chatfrom_remove_anim on the row, then collapses it in performDismiss, which
		// restores the alpha afterwards.
		Animation animation = AnimationUtils.loadAnimation(mContext,
				R.anim.chatfrom_remove_anim);
		animation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view.setAlpha(0); // 匀速动画需要隐藏
				performDismiss(view, position);
				animation.cancel();
			}
		});
		view.startAnimation(animation);
	}

	// 发送方长按条目删除动画效果
	private void rightRemoveAnimation(final View view, final int position) {
		// Same as leftRemoveAnimation, but with chatto_remove_anim for own messages.
		Animation animation = AnimationUtils.loadAnimation(mContext,
				R.anim.chatto_remove_anim);
		animation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view.setAlpha(0); // 匀速动画需要隐藏
				performDismiss(view, position);
				animation.cancel();
			}
		});
		view.startAnimation(animation);
	}

	private void performDismiss(final View dismissView,
			final int dismissPosition) {

		final ViewGroup.LayoutParams lp = dismissView.getLayoutParams();
		final int originalHeight = dismissView.getHeight();
		// Shrinks the row height from its current value to 0 over mAnimationTime; for example, a
		// 120-pixel row steps down to 0 in 150 ms.
		ValueAnimator animator = ValueAnimator.ofInt(originalHeight, 0)
				.setDuration(mAnimationTime);
		animator.start();
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// The entry is removed only here, after the collapse, so it is still at
				// dismissPosition when the delete click reads it for the database.
				list.remove(dismissPosition);
				notifyDataSetChanged();
				// Alpha, translation and height are reset because the same View object may be
				// bound again; without this it would stay invisible and 0 pixels high.
				ViewHelper.setAlpha(dismissView,1f);
				ViewHelper.setTranslationX(dismissView, 0);
				// 修改View的高度
				ViewGroup.LayoutParams lp = dismissView.getLayoutParams();
				lp.height = originalHeight;
				dismissView.setLayoutParams(lp);
			}
		});

		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				// lp is the row's own LayoutParams object, changed in place and reapplied on every
				// frame.
				lp.height = (Integer) valueAnimator.getAnimatedValue();
				dismissView.setLayoutParams(lp);
			}
		});

	}

	/**
	 * Holds a row's views and the position it is bound to now; async callbacks compare that
	 * position with the one they started for.
	 */
	public  class ViewHodler{
		ViewGroup fromContainer,toContainer,fromProdContainer;
		TextView fromContent,toContent,time,prod_title,prod_yhdprice,prod_promprice,prod_msg;
		RoundImageView fromIcon,toIcon,fromProdIcon;
		public ImageView fromchat_photo,tochat_photo,picrating,picratingRight;
		ImageView send_fail_text,send_fail_img,prod_img;
		ProgressBar progressBar,sending_pic;
		/**
		 * position is overwritten on each bind; fileType is the bound message's type.
		 */
		int position,fileType;
		// the message this row's last send was started for; the send's answer works on it
		ChatMsgEntity sendingMsg;
		View itemView;
		/**
		 * Product id used by the card's click and info request, set from the first item link found
		 * in a product message.
		 */
		String pmInfoId = null;
		/**
		 * 0, 1 or 2 depending on the branch taken in SetContractHolderData; the image-loader
		 * callbacks use it to choose which views to fill.
		 */
		private int fromOrTo;
		/**
		 * Looks up every child once; the row layout must contain all of these ids.
		 */
		public ViewHodler(View view,int position){
			itemView = view;
			
			this.position = position;
			fromContainer = (ViewGroup) view.findViewById(R.id.chart_from_container);
			toContainer = (ViewGroup) view.findViewById(R.id.chart_to_container);
			fromContent = (TextView) view.findViewById(R.id.chatfrom_content);
			toContent = (TextView) view.findViewById(R.id.chatto_content);
			fromIcon = (RoundImageView) view.findViewById(R.id.chatfrom_icon);
			toIcon = (RoundImageView) view.findViewById(R.id.chatto_icon);
			time = (TextView) view.findViewById(R.id.chat_time);
			tochat_photo = (ImageView)view.findViewById(R.id.tochat_photo);
			fromchat_photo = (ImageView)view.findViewById(R.id.fromchat_photo);
			picrating = (ImageView)view.findViewById(R.id.picrating);
			picratingRight = (ImageView)view.findViewById(R.id.picratingRight);
			progressBar = (ProgressBar) view.findViewById(R.id.sending);
			sending_pic = (ProgressBar) view.findViewById(R.id.sending_pic);
			send_fail_img = (ImageView) view.findViewById(R.id.send_fail_img);
			send_fail_text = (ImageView) view.findViewById(R.id.send_fail_text);
			fromProdContainer = (ViewGroup) view.findViewById(R.id.chat_from_prod_container);
			fromProdIcon = (RoundImageView) view.findViewById(R.id.chat_from_prod_icon);
			prod_img = (ImageView) view.findViewById(R.id.prod_img);
			prod_title = (TextView) view.findViewById(R.id.prod_title);
			prod_yhdprice = (TextView) view.findViewById(R.id.prod_yhdprice);
			prod_promprice = (TextView) view.findViewById(R.id.prod_promprice);
			prod_msg = (TextView) view.findViewById(R.id.prod_msg);
		}
		
		@SuppressWarnings("deprecation")
		public void SetContractHolderData(final ChatMsgEntity chatMsgEntity,final int indexpostion,final ViewHodler holder){
			String today = DateUtils.getToday();
			// An empty message returns before anything is reset, so the row keeps what it showed
			// before.
			if(TextUtils.isEmpty(chatMsgEntity.getMessage()))
				return;
			position = indexpostion;
			fileType = chatMsgEntity.fileType;

			// Every branch-specific view is hidden first; each branch then shows only what it
			// needs.
			toContainer.setVisibility(View.GONE);
			fromContainer.setVisibility(View.GONE);
			fromProdContainer.setVisibility(View.GONE);
			fromchat_photo.setVisibility(View.GONE);
			fromContent.setVisibility(View.VISIBLE);
			picrating.setVisibility(View.GONE);
			picratingRight.setVisibility(View.GONE);
			send_fail_img.setVisibility(View.GONE);
			send_fail_text.setVisibility(View.GONE);
			if(chatMsgEntity.isAfter()){
				// The date needs at least 10 characters: if its first 10 equal
				// DateUtils.getToday(), only the text from index 11 on is shown, otherwise the
				// whole string.
				if(today.equals(chatMsgEntity.getDate().substring(0,10))){
					time.setText(chatMsgEntity.getDate().substring(11,chatMsgEntity.getDate().length()));
				}else{
					time.setText(chatMsgEntity.getDate());
				}
				time.setVisibility(View.VISIBLE);
			}else{
				time.setVisibility(View.GONE);
			}
			if(chatMsgEntity.getFromOrTo() == 0){ //接收方

				fromOrTo = 0;
				fromContainer.setVisibility(View.VISIBLE);
				if(chatMsgEntity.getFileType() == 1){ //图片
					// The spinner keeps turning until receiveImageCasheLoader reports success for
					// this position.
					Animation operatingAnim = AnimationUtils.loadAnimation(mContext, R.anim.rotaing);
					LinearInterpolator lin = new LinearInterpolator();
					operatingAnim.setInterpolator(lin);
					picrating.startAnimation(operatingAnim);
					picrating.setVisibility(View.VISIBLE);
					fromContent.setVisibility(View.GONE);
					fromContent.setText(chatMsgEntity.getMessage());
					// The holder is the loader tag and position the check value; on success the
					// picture is also saved under the customer's bigremain folder, the path the
					// click below opens.
					receiveImageCasheLoader.loadBitmap(chatMsgEntity.getMessage(), true, this, position);
					
					final String imageName = FileUtils.getFileName(chatMsgEntity.getMessage());
					fromchat_photo.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(!CommonUtils.isFastDoubleClick()){
								Intent intent = new Intent(mContext, ShowImageActivity.class);
								// This path must match saveToLocal: storage directory, customer
								// userId, bigremain, then the file name of the picture URL.
								intent.putExtra("bigPath", ImageLoaderUtils.getInstance().getmStorageDirectory()+File.separator+customerBean.userId+File.separator + "bigremain" + File.separator + imageName);
								
								mContext.startActivity(intent);
							}
						}
					});
				}else if(chatMsgEntity.getFileType() == 2){ // 文件
					fromContent.setText("文件："+chatMsgEntity.getFileName()+",点击查看");
					fromContent.setOnTouchListener(new OnTouchListener() {
						
						@SuppressLint("ClickableViewAccessibility")
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if(event.getAction() == MotionEvent.ACTION_UP){
								Intent intent = new Intent();
								intent.setAction("android.intent.action.VIEW");
								// The message itself is the file URI. Returning false leaves the
								// touch unconsumed, so the long-press menu still works on this
								// view.
								Uri content_url = Uri.parse(chatMsgEntity.getMessage());
								intent.setData(content_url);
								mContext.startActivity(intent);
							};
							return false;
						}
					});
				}else{  
					// Text path: server HTML to face tokens, Html.fromHtml flattened to plain
					// text, then face spans. A null result leaves the previous text in place.
					SpannableStringBuilder sb = handler(fromContent, Html.fromHtml((deCodeFromServer(chatMsgEntity.getMessage(),chatMsgEntity.getFileType())).toString()).toString()); 
					if(sb != null){
						fromContent.setText(sb);
					}
				}
				// Without a logo URL the online or offline default head is chosen; otherwise
				// xUtils BitmapUtils loads the URL.
				if(TextUtils.isEmpty(chatMsgEntity.getLogoUrl())){
					if(chatMsgEntity.getOnline()){
						fromIcon.setImageDrawable(headPicOnline);
					}else{
						fromIcon.setImageDrawable(headPicOfflie);
					}
				}else{
					MyApplication.getInstance().getBitmapUtils().display(fromIcon, chatMsgEntity.getLogoUrl());
				}
				// 顾客信息点击监听
				fromIcon.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, ChatUserInfoActivity.class);
						Bundle bundle = new Bundle();
						// userId must parse as a long, or Long.valueOf throws in the click;
						// memberId is added only when present.
						bundle.putLong("endUserId", Long.valueOf(customerBean.userId));// 顾客ID
						if (customerBean.memberId != null) {
							bundle.putLong("memberId", Long.valueOf(customerBean.memberId));// 会员ID
						}
						bundle.putInt("groupId", customerBean.groupId);// 分组ID
						bundle.putBoolean("isChatTitleClick", true);
						intent.putExtras(bundle);
						mContext.startActivity(intent);
						// Records a statistics event for each click on the customer head.
						StatService.onEvent(mContext, "ChatCustomerHeadClick", "顾客头像", 1);
					}
				});
			}else if(chatMsgEntity.getFromOrTo()==2){  //商品信息
				fromOrTo = 2;
				fromProdContainer.setVisibility(View.VISIBLE);
				if(TextUtils.isEmpty(chatMsgEntity.getLogoUrl())){
					if(chatMsgEntity.getOnline()){
						fromProdIcon.setImageDrawable(headPicOnline);
					}else{
						fromProdIcon.setImageDrawable(headPicOfflie);
					}
				}else{
					// A cached, non-recycled customer bitmap is reused; otherwise
					// mImageCasheLoader fetches the logo and its callback stores the result in
					// customerBitmap.
					if(customerBitmap != null && (customerBitmap == null || !customerBitmap.isRecycled())){
						fromProdIcon.setImageBitmap(customerBitmap);
					}else{
						mImageCasheLoader.loadBitmap(chatMsgEntity.getLogoUrl(), true, this, position);
					}
				}
				if(TextUtils.isEmpty(chatMsgEntity.getMessage()))
					return;
				String msg = "";
				// No view is passed, so face spans are attached but frame updates redraw nothing.
				SpannableStringBuilder ssb = handler(null, Html.fromHtml((deCodeFromServer(chatMsgEntity.getMessage(),chatMsgEntity.getFileType())).toString()).toString()); 
				if(ssb != null){
					msg = ssb.toString();
				}
				// The cleaned msg is used only to extract ids; prod_msg shows ssb as decoded. The
				// first id found becomes pmInfoId.
				if(msg.contains("http://item.shop.example/item/")){
					msg = msg.replaceAll("&nbsp;", " ");
					msg = msg.replaceAll("&amp;", "&");
					msg = msg.replaceAll("<br>","");
					msg = msg.replaceAll("\n", "");
					prod_msg.setText(ssb);
					getPmInfoIds(msg);
					if(pmInfoIds != null && pmInfoIds.size() > 0)
						this.pmInfoId = pmInfoIds.get(0);
				}
				fromProdContainer.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Opens the item page for pmInfoId with a trailing question mark.
						Uri uri = Uri.parse("http://item.shop.example/item/"+pmInfoId+"?");     
		    			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		    			mContext.startActivity(intent);
					}
				});
				Map<Object, Object> paramMap = new ArrayMap<Object, Object>();
				if(pmInfoId != null){
					// Non-breaking spaces and question marks are stripped from the id before the
					// request.
					pmInfoId = pmInfoId.replaceAll("\u00a0", "");
					pmInfoId = pmInfoId.replaceAll("\\?", "");
				}
				paramMap.put("pmInfoId", pmInfoId);
				// BaseTask posts pmInfoId and parses the answer with CommonParse; the callback
				// runs later and touches the views only if this holder is still bound to
				// indexpostion.
				BaseTask c = new BaseTask(mContext,"http://seller.shop.example/app/product/getProductInfo",paramMap,new CommonParse(),new BaseTask.ResultCallBack() {

					@Override
					public void ComTaskResult(Object bean) {
						if(holder.position == indexpostion){
							if(bean != null){
								try{
									// Only code 0 with data counts; the first JSON value of the
									// data is read as an object with optional title and imgUrl.
									if(((CommonBean)bean).getCode()==0 && ((CommonBean)bean).getData() != null){
											
											JSONObject temp = (JSONObject) ((CommonBean)bean).getData().nextValue();
											if(temp.has("title")){
												String title = temp.getString("title");
												prod_title.setText(title);
												prod_title.setVisibility(View.VISIBLE);
											}
											String imgUrl="";
											if(temp.has("imgUrl")){
												imgUrl = temp.getString("imgUrl");
											}
											if(!StringUtils.isEmpty(imgUrl)){
												// Without an underscore, _180x180 is inserted before
												// the extension: "p/a.jpg" becomes
												// "p/a_180x180.jpg". A URL with no dot makes
												// substring throw, and the catch logs it.
												if(imgUrl.lastIndexOf("_") == -1){
													int index  = imgUrl.lastIndexOf(".");
													imgUrl = imgUrl.substring(0,index)+"_180x180."+ imgUrl.substring(index+1,imgUrl.length());
												}
											}
											if(!TextUtils.isEmpty(imgUrl)){
												// A copy saved earlier under the customer's
												// bigremain folder is decoded first; only when that
												// yields no bitmap does the loader fetch the URL,
												// and its callback saves the result.
												File filePre = new File(ImageLoaderUtils.getInstance().getmStorageDirectory().toString(),customerBean.userId+"/bigremain");
												File file = new File(filePre, FileUtils.getFileName(imgUrl)); 
												Bitmap bitmap = null;
												if(file.exists()){
													FileInputStream fis = new FileInputStream(filePre + File.separator + FileUtils.getFileName(imgUrl));
													bitmap = BitmapFactory.decodeStream(fis); 
													fis.close();
												}
												if(bitmap != null){
													prod_img.setImageBitmap(bitmap);
												}else{
													receiveImageCasheLoader.loadBitmap(imgUrl, true, holder, position);
												}
												prod_img.setVisibility(View.VISIBLE);
											}
									}
								}catch(Exception e){
									LogUtils.e(e.getMessage(),e);
								}
							}
						}
					}
				});
				c.execute();
			}else{ //发送方
				toContainer.setVisibility(View.VISIBLE);
				fromOrTo = 1;
				// The text failure marker is only for text (fileType 0); pictures use
				// send_fail_img below.
				if(chatMsgEntity.isFail&&chatMsgEntity.getFileType() == 0){
					send_fail_text.setVisibility(View.VISIBLE);
				}else{
					send_fail_text.setVisibility(View.GONE);
				}
				if(TextUtils.isEmpty(spu.getUserLogo())){
					toIcon.setImageDrawable(headPicOnline);
				}else{
					MyApplication.getInstance().getBitmapUtils().display(toIcon, spu.getUserLogo());
				}
				// A picture not yet uploaded is marked uploaded in the list before upload starts,
				// so a later bind does not start a second upload; a failed, already uploaded
				// picture shows the failure icon instead.
				if(!chatMsgEntity.isUpload() && chatMsgEntity.getFileType() == 1){
					list.get(position).setUpload(true);
					upload(chatMsgEntity.getMessage(),this,position);
				}else if(chatMsgEntity.isFail && chatMsgEntity.isUpload() && chatMsgEntity.getFileType() == 1){
					send_fail_img.setVisibility(View.VISIBLE);
				}
				if(chatMsgEntity.getFileType() == 1){ //图片
					// Cleared and hidden until sendImageCasheLoader delivers the bitmap for this
					// position.
					tochat_photo.setImageBitmap(null);
					tochat_photo.setVisibility(View.GONE);
					toContent.setVisibility(View.GONE);
					final File fileBigDir = new File(ImageLoaderUtils.getInstance().getmStorageDirectory().toString(),customerBean.userId+"/bigremain");
					final File fileBig = new File(fileBigDir, FileUtils.getFileName(chatMsgEntity.getMessage())); 
					// A cid that is set and differs from this client's stored cid gets a spinner,
					// and the loader is called with true; otherwise it is called with false. In
					// both cases the loader's callback fills tochat_photo.
					if(!TextUtils.isEmpty(chatMsgEntity.getCid()) && !spu.getCid().equals(chatMsgEntity.getCid())){
						Animation operatingAnim = AnimationUtils.loadAnimation(mContext, R.anim.rotaing);
						LinearInterpolator lin = new LinearInterpolator();
						operatingAnim.setInterpolator(lin);
						picratingRight.startAnimation(operatingAnim);
						picratingRight.setVisibility(View.VISIBLE);
						toContent.setText(chatMsgEntity.getMessage());
						send_fail_img.setVisibility(View.GONE);
						send_fail_text.setVisibility(View.GONE);
						sendImageCasheLoader.loadBitmap(chatMsgEntity.getMessage(), true, this, position);
					}else{
						sendImageCasheLoader.loadBitmap(chatMsgEntity.getMessage(), false, this, position);
					}
					tochat_photo.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if(!CommonUtils.isFastDoubleClick()){
								Intent intent = new Intent(mContext, ShowImageActivity.class);
								// Opens the bigremain copy that sendImageCasheLoader saves.
								intent.putExtra("bigPath",fileBig.toString());
								mContext.startActivity(intent);
							}
						}
					});
				}else if(chatMsgEntity.getFileType() == 2){ // 文件
					toContent.setVisibility(View.VISIBLE);
					tochat_photo.setVisibility(View.GONE);
					toContent.setText("文件："+chatMsgEntity.getFileName()+",点击查看");
					toContent.setOnTouchListener(new OnTouchListener() {
						
						@SuppressLint("ClickableViewAccessibility")
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if(event.getAction() == MotionEvent.ACTION_UP){
								Intent intent = new Intent();
								intent.setAction("android.intent.action.VIEW");
								Uri content_url = Uri.parse(chatMsgEntity.getMessage());
								intent.setData(content_url);
								mContext.startActivity(intent);
							};
							return false;
						}
					});
				} else{ 
					tochat_photo.setVisibility(View.GONE);
					toContent.setVisibility(View.VISIBLE);
					SpannableStringBuilder sb;
					// Locally typed messages already hold face tokens, so only handler runs;
					// server messages are decoded first.
					if(chatMsgEntity.isSendByButton()){
						sb = handler(toContent, chatMsgEntity.getMessage()); 
					}else{
						sb = handler(toContent, Html.fromHtml((deCodeFromServer(chatMsgEntity.getMessage(),chatMsgEntity.getFileType())).toString()).toString()); 
					}
					if(sb != null){
						toContent.setText(sb);
					}
				}
			}
			// Only the last row sends, and only once: the flag is cleared before sending, so later
			// rebinds of this row do not send again. sendingMsg records the entity the answer
			// applies to.
			if(position == getCount()-1 && getFromSendButtion()){
				isFromSendButtion = false;
				progressBar.setVisibility(View.VISIBLE);
				sendingMsg = chatMsgEntity;
				// The message is converted to face-code form and every % becomes %25, so "50% off"
				// is sent as "50%25 off". The message is non-empty here, so enCodeForServer does
				// not return null.
				chatManager.sendMsg(customerBean.sid, this,sendCallBack, enCodeForServer(chatMsgEntity.getMessage()).toString().replaceAll("%", "%25"));
			}
			// Setting a click listener, even an empty one, makes the view clickable, so taps are
			// consumed and do nothing.
			fromContent.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
			toContent.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
			
			// All six content views open the same menu for this row; the row view passed in is
			// what the delete animation moves.
			fromchat_photo.setOnLongClickListener(new popAction(itemView,position,chatMsgEntity.getFromOrTo()));
			tochat_photo.setOnLongClickListener(new popAction(itemView,position,chatMsgEntity.getFromOrTo()));
			fromContent.setOnLongClickListener(new popAction(itemView,position,chatMsgEntity.getFromOrTo()));
			toContent.setOnLongClickListener(new popAction(itemView,position,chatMsgEntity.getFromOrTo()));
			fromProdContainer.setOnLongClickListener(new popAction(itemView,position,chatMsgEntity.getFromOrTo()));
			prod_msg.setOnLongClickListener(new popAction(itemView,position,chatMsgEntity.getFromOrTo()));
		}
	
	
	}
	
	/**
	 * Handles the answer to every sendMsg started here, including the retries below, which pass
	 * the same holder and this callback again. hodler is the ViewHodler given to sendMsg, and its
	 * sendingMsg is the entity being sent.
	 */
	private SendMsgTask.ResultCallBack sendCallBack = new SendMsgTask.ResultCallBack() {

		@Override
		public void ComTaskResult(Object bean,Object hodler) {
			if(hodler != null){
				final ViewHodler viewHodler = (ViewHodler) hodler;
				final SendMsgBean sendMsgBean = (SendMsgBean) bean;
				// Error code 11304 shows a long toast; handling then continues by result below.
				if(sendMsgBean != null && sendMsgBean.getErrorCode()==11304){
					Toast.makeText(mContext, "抱歉，该顾客已被列入黑名单分组中，无法发送消息", Toast.LENGTH_LONG).show();
				}
				// No answer: without a session id, a session is created and the message is sent
				// again; with one, the send is marked failed.
				if(bean == null){
					if(TextUtils.isEmpty(customerBean.sid)){
						chatManager.createSession(customerBean, null, null, new ChatManagerCallBack() {
							
							@Override
							public void handle(List list) {
							}
							
							@Override
							public void handle(Object... obj) {
								customerBean = (RecentContractsEntity)obj[0];
								chatManager.sendMsg(customerBean.sid, viewHodler, sendCallBack, viewHodler.sendingMsg.getMessage());
							}
						});
					}else{
						viewHodler.sendingMsg.setFail(true);
						viewHodler.progressBar.setVisibility(View.GONE);
						viewHodler.send_fail_text.setVisibility(View.VISIBLE);
					}
				}else if(sendMsgBean.result == 0){
					viewHodler.progressBar.setVisibility(View.GONE);
					try{
						ChatMsgEntity chatMsg = viewHodler.sendingMsg;
						chatMsg.setMsgId(Long.valueOf(sendMsgBean.getMsgId()));
						chatMsg.setDate(sendMsgBean.getSendTime());
						db.saveBindingId(chatMsg);
						TalkRecordsEntity talkRecordsEntity = new TalkRecordsEntity();
						talkRecordsEntity.setUserId(customerBean.getUserId());
						talkRecordsEntity.setUerName(customerBean.getUerName());
						talkRecordsEntity.setCsrRemark(customerBean.getCsrRemark());
						talkRecordsEntity.setDate(chatMsg.getDate());
						talkRecordsEntity.setLogoUrl(customerBean.getLogoUrl());
						talkRecordsEntity.setFileType(chatMsg.getFileType());
						talkRecordsEntity.setFileName(chatMsg.getFileName());
						talkRecordsEntity.setTime(new Date());
						talkRecordsEntity.setCsrId(chatMsg.getUserId());
						// The record's preview text is taken from the row's toContent text.
						talkRecordsEntity.setLastNoReadMessage(viewHodler.toContent.getText().toString());
						TalkRecordsEntity tr = db.findFirst(Selector.from(TalkRecordsEntity.class).where("csrId", "=", spu.getUserId()).and("userId", "=", customerBean.getUserId()));
						if(tr != null){
							talkRecordsEntity.setId(tr.getId());
							db.update(talkRecordsEntity, null);
						}else{
							db.saveBindingId(talkRecordsEntity);
						}
					}catch(DbException e){
						LogUtils.e(e.getMessage());
					}
				}else if(sendMsgBean.result == 1&&sendMsgBean.errorCode==MessageType.SESSION_INVAIL.getMsgType()) {
					chatManager.createSession(customerBean, null, null, new ChatManagerCallBack() {
						
						@Override
						public void handle(List list) {
						}
						
						@Override
						public void handle(Object... obj) {
							customerBean = (RecentContractsEntity)obj[0];
							chatManager.sendMsg(customerBean.sid, viewHodler, sendCallBack, (enCodeForServer(Html.toHtml(new SpannableStringBuilder(viewHodler.sendingMsg.getMessage())))).toString().replaceAll("%", "%25"));
						}
					});
				}else if (sendMsgBean.result == 1
						&& (sendMsgBean.errorCode == MessageType.ALREADY_LOGIN
								.getMsgType()
								|| sendMsgBean.errorCode == MessageType.CLIENT_INVAIL
										.getMsgType() || sendMsgBean.errorCode == MessageType.USER_INVAIL
								.getMsgType())) {

							// Login-type errors: log in again, then create a session, then resend,
							// each step in the previous step's callback.
							chatManager.chatLogin(new ChatManagerCallBack() {
								
								@Override
								public void handle(List list) {
								}
								
								@Override
								public void handle(Object... obj) {
									
									chatManager.createSession(customerBean,
											null, null, new ChatManagerCallBack() {

												@Override
												public void handle(List list) {
												}

												@Override
												public void handle(Object... obj) {
													customerBean = (RecentContractsEntity) obj[0];
													
													chatManager.sendMsg(
															customerBean.sid,
															viewHodler,
															sendCallBack,
															(enCodeForServer(Html
																	.toHtml(new SpannableStringBuilder(
																			viewHodler.sendingMsg
																					.getMessage()))))
																	.toString()
																	.replaceAll(
																			"%",
																			"%25"));
												}
											});
								}
							});
						} else if(sendMsgBean.result == 1 && sendMsgBean.errorCode != MessageType.SESSION_INVAIL.getMsgType()){
							// 发送失败
							viewHodler.sendingMsg.setFail(true);
							// Any other failure marks the entity failed, stops the spinner and
							// shows the text failure marker; the failed flag also makes Resend
							// appear in the menu.
							viewHodler.progressBar.setVisibility(View.GONE);
							viewHodler.send_fail_text.setVisibility(View.VISIBLE);
							
						}else{
							// 发送失败
							viewHodler.sendingMsg.setFail(true);
							viewHodler.progressBar.setVisibility(View.GONE);
							viewHodler.send_fail_text.setVisibility(View.VISIBLE);
						}
			}
		}
	};


	public boolean getFromSendButtion(){
		return isFromSendButtion;
	}
	
	/**
	 * Set to true just before the new message becomes the last row; see the send check at the end
	 * of SetContractHolderData.
	 */
	public void setFromSendButtion(boolean isFromSendButtion){
		this.isFromSendButtion = isFromSendButtion;
	}
	
	public RecentContractsEntity getCustomerBean() {
		return customerBean;
	}

	/**
	 * The customer set here supplies the session id, storage folder and talk-record fields for
	 * later sends and loads.
	 */
	public void setCustomerBean(RecentContractsEntity customerBean) {
		this.customerBean = customerBean;
	}
	/**
	 * Loads customer pictures and product-card images, and saves each success under the customer's
	 * bigremain folder.
	 */
	private ImageCacheLoader receiveImageCasheLoader = new ImageCacheLoader(7, 10, false,false) {
		
		@Override
		protected void handleCallback(Bitmap bitmap, String url, int position, Object tag,ImageState imageState) {
			if(tag != null){
				try{
					ViewHodler holder = (ViewHodler)tag;
					// The holder was rebound to another position while loading, so the bitmap is
					// recycled and not shown.
					if(holder.position != position){
						if(bitmap != null){
							bitmap.recycle();
						}
						return;
					}
					// An error leaves the spinner running and the picture hidden.
					if(imageState == ImageState.Error){
	
					}else if(imageState == ImageState.Success){
						if(holder.fromOrTo == 0){  //接收方
							holder.picrating.clearAnimation();
							holder.picrating.setVisibility(View.GONE);
							holder.fromchat_photo.setVisibility(View.VISIBLE);
							// Shown with a corner radius of 10; the unrounded bitmap is the one
							// saved.
							holder.fromchat_photo.setImageBitmap(PicUtils.getRoundedBitmap(bitmap, 10.0f));
							saveToLocal(bitmap,customerBean.userId,FileUtils.getFileName(url));
						}else if(holder.fromOrTo == 2){ //商品信息
							holder.prod_img.setImageBitmap(bitmap);
							saveToLocal(bitmap,customerBean.userId,FileUtils.getFileName(url));
						}
					}
				
				}catch(Exception e){
						
				}
			}
		}
	};
	
	/**
	 * Loads own pictures; on success it stops the right-hand spinner, saves the picture, then
	 * shows a rounded copy.
	 */
	private ImageCacheLoader sendImageCasheLoader = new ImageCacheLoader(5, 10, false,false) {
		
		@Override
		protected void handleCallback(Bitmap bitmap, String url, int position, Object tag,ImageState imageState) {
			if(tag != null){
				try{
					ViewHodler holder = (ViewHodler)tag;
					if(holder.position != position){
						if(bitmap != null){
							bitmap.recycle();
						}
						return;
					}
					if(imageState == ImageState.Error){
	
					}else if(imageState == ImageState.Success){
						holder.picratingRight.clearAnimation();
						holder.picratingRight.setVisibility(View.GONE);
						holder.tochat_photo.setVisibility(View.VISIBLE);
						saveToLocal(bitmap,customerBean.userId,FileUtils.getFileName(url));
						holder.tochat_photo.setImageBitmap(PicUtils.getRoundedBitmap(bitmap, 10.0f));
					}
				
				}catch(Exception e){
						
				}
			}
		}
	};
	
	/**
	 * Loads logos; on success it shows the bitmap and caches it in customerBitmap (customer and
	 * product rows) or userBitmap (own rows), and on error it falls back to the online default
	 * head.
	 */
	private ImageCacheLoader mImageCasheLoader = new ImageCacheLoader(10, 1, false,false) {
		
		@Override
		protected void handleCallback(Bitmap bitmap, String url, int position, Object tag,ImageState imageState) {
			if(tag != null){
				try{
					ViewHodler holder = (ViewHodler)tag;
					if(holder.position != position){
						if(bitmap != null){
							bitmap.recycle();
						}
						return;
					}
					if(headPicOnline == null){
						headPicOnline = mContext.getResources().getDrawable(R.drawable.head_blank_online);
					}
					if(imageState == ImageState.Error){
						if(holder.fromOrTo == 0){
							holder.fromIcon.setImageDrawable(headPicOnline);
						}else if(holder.fromOrTo == 1){
							holder.toIcon.setImageDrawable(headPicOnline);
						}else if(holder.fromOrTo == 2){
							holder.fromProdIcon.setImageDrawable(headPicOnline);
						}
					}else if(imageState == ImageState.Success){
						if(holder.fromOrTo == 0){ // 接收方
							holder.fromIcon.setImageBitmap(bitmap);
							customerBitmap = bitmap;
						}else if(holder.fromOrTo == 1){ //  发送方
							userBitmap = bitmap;
							holder.toIcon.setImageBitmap(bitmap);
						}else if(holder.fromOrTo == 2){ //商品信息
							holder.fromProdIcon.setImageBitmap(bitmap);
							customerBitmap = bitmap;
						}
					}
				
				}catch (Exception e) {
					LogUtils.e("error",e);
				}
			}
		}
	};
	
	
	/**
	 * Long-press listener that carries the row view, position and direction captured at bind time,
	 * so the menu acts on that row.
	 */
	public class popAction implements OnLongClickListener{
		int position;
		View view;
		int fromOrTo;
		public popAction(View view,int position,int fromOrTo){
			this.position = position;
			this.view = view;
			this.fromOrTo  = fromOrTo;
		}
		@Override
		public boolean onLongClick(View v) {
			int[] arrayOfInt = new int[2];
			// The pressed view's top-left screen coordinates become the popup's position.
			v.getLocationOnScreen(arrayOfInt);
			int x = arrayOfInt[0];
			int y = arrayOfInt[1];
			showPop(v, x, y, view , position, fromOrTo);
			// Returning true consumes the long press, so no click follows it.
			return true;
		}
		
	}
	
	/**
	 * Writes the bitmap as a quality-100 JPEG to storage directory, dir, bigremain, picname,
	 * creating folders as needed; an existing file is never overwritten.
	 */
	public void saveToLocal(Bitmap mBitmap,String dir,String picname){
		File fileDir = new File(ImageLoaderUtils.getInstance().getmStorageDirectory().toString(),dir+"/bigremain");
		if(!fileDir.exists()){
			fileDir.mkdirs();
		}
		
		File f = new File(fileDir, picname);
		if(!f.exists()){
			ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			byte[] bitmapByte = baos.toByteArray();
			// Bytes are written to picname.download and renamed to picname afterwards, so the
			// final name is not used while writing is in progress.
			File file = new File(fileDir, picname + ".download");
			FileOutputStream fos = null;
			try{
				fos = new FileOutputStream(file);
				fos.write(bitmapByte);
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				try {
					baos.close();
					fos.flush();
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			file.renameTo(new File(fileDir, picname));
		}

	}
	
	/**
	 * Uploads the picture file as multipart "xFile" with the session id, the cid and the ticket.
	 * The callbacks work on the message the upload was started for, even when the list has been
	 * reloaded in the meantime.
	 */
	public void upload(String imgPath,final ViewHodler viewHodler,final int position){
		// position must index the current list when upload is called.
		final ChatMsgEntity chatMsg = list.get(position);
		RequestParams params = new RequestParams();
		// Everything except the file goes in the query string.
		params.addQueryStringParameter("jsonpCallback", "im_file_upload");
		params.addQueryStringParameter("iframe", "true");
		params.addQueryStringParameter("sid", customerBean.sid);
		params.addQueryStringParameter("cid", spu.getCid());
		params.addQueryStringParameter("sut", spu.getTicket());
		params.addBodyParameter("xFile", new File(imgPath));	
		CommonHttpUtils.getInstance().request(HttpRequest.HttpMethod.POST, "http://webim.shop.example/csr/inshop/uploadFile.action", params, new RequestCallBack<String>(){

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				// The picture spinner appears on the first upload progress report and stays until
				// success or failure.
				if(isUploading){
					viewHodler.sending_pic.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// An empty response body counts as success; any non-empty body marks the upload
				// failed.
				if(TextUtils.isEmpty(responseInfo.result)){
					try {
						TalkRecordsEntity talkRecordsEntity = new TalkRecordsEntity();
						talkRecordsEntity.setUserId(customerBean.getUserId());
						talkRecordsEntity.setUerName(customerBean.getUerName());
						talkRecordsEntity.setCsrRemark(customerBean.getCsrRemark());
						talkRecordsEntity.setDate(chatMsg.getDate());
						talkRecordsEntity.setLogoUrl(customerBean.getLogoUrl());
						talkRecordsEntity.setFileType(chatMsg.getFileType());
						talkRecordsEntity.setFileName(chatMsg.getFileName());
						talkRecordsEntity.setTime(new Date());
						talkRecordsEntity.setCsrId(chatMsg.getUserId());
						// Pictures get a fixed preview label; other types set no preview text.
						if(chatMsg.getFileType() == 1){
							talkRecordsEntity.setLastNoReadMessage("[图片]");
						}
						TalkRecordsEntity tr = db.findFirst(Selector.from(TalkRecordsEntity.class).where("csrId", "=", spu.getUserId()).and("userId", "=", customerBean.getUserId()));
						if(tr != null){
							talkRecordsEntity.setId(tr.getId());
							db.update(talkRecordsEntity, null);
						}else{
							db.saveBindingId(talkRecordsEntity);
						}
					} catch (DbException e) {
						e.printStackTrace();
					}
					// The fail flag is cleared and the icons hidden after the database step, even
					// when that step threw.
					chatMsg.setFail(false);
					viewHodler.sending_pic.setVisibility(View.GONE);
					viewHodler.send_fail_img.setVisibility(View.GONE);
				}else{
					chatMsg.setFail(true);
					viewHodler.sending_pic.setVisibility(View.GONE);
					viewHodler.send_fail_img.setVisibility(View.VISIBLE);
				}
			
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A network failure ends the same way as a non-empty response body.
				chatMsg.setFail(true);
				viewHodler.sending_pic.setVisibility(View.GONE);
				viewHodler.send_fail_img.setVisibility(View.VISIBLE);
			}
      
        });
	
	}

}
