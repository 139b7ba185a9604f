package com.solnodor.sellersbussiness.butler.im.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.sys.Constants;
import com.solnodor.sellersbussiness.butler.common.sys.MyApplication;
import com.solnodor.sellersbussiness.butler.im.bean.entity.TalkRecordsEntity;
import com.solnodor.sellersbussiness.platform.gif.AnimatedGifDrawable;
import com.solnodor.sellersbussiness.platform.gif.AnimatedImageSpan;
import com.solnodor.sellersbussiness.platform.loader.ImageCacheLoader;
import com.solnodor.sellersbussiness.platform.util.DateUtils;
import com.solnodor.sellersbussiness.platform.util.LogUtils;
import com.solnodor.sellersbussiness.platform.util.commons.LOGGER;
import com.solnodor.sellersbussiness.platform.util.commons.StringUtils;
import com.solnodor.sellersbussiness.platform.views.RoundImageView;

import java.io.InputStream;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Adapter for the conversation list; each row shows avatar, unread count, name, last message and
 * time.
 */
public class TalkListAdapter extends BaseAdapter {
	public List<TalkRecordsEntity> talkRecordsList = null;
	private final LayoutInflater mInflater;
	private Context mContext;
	private ChatLVAdapter chatLVAdapter = new ChatLVAdapter();
	private Drawable headPicOnline;

	private ImageCacheLoader mImageCasheLoader = new ImageCacheLoader(10,
			1, false, false) {
		// The tag must be a TalkRecordsItemHolder; imageId carries the row position the load was
		// started for.
		protected void handleCallback(Bitmap bitmap, String url,
									  int imageId, Object tag, ImageState imageState) {
			if (tag == null) {
				return;
			}
			try {
				TalkRecordsItemHolder holder = (TalkRecordsItemHolder) tag;
				// The row was reused for another position; the stale bitmap is recycled so it is
				// neither shown nor left in memory.
				if (holder.position != imageId) {// 异步图片的回调不对应
					if (bitmap != null) {
						bitmap.recycle();
						bitmap = null;
					}
					return;
				}

				if (imageState == ImageState.Error) {

				} else if (imageState == ImageState.Success) {
					holder.customerimg.setImageBitmap(bitmap);
				}

			} catch (Exception e) {
				LOGGER.e("e", e.getMessage());
			}

		}

	};

	public TalkListAdapter(Context context,
						   List<TalkRecordsEntity> talkRecordsList) {
		this.mContext = context;
		mInflater = LayoutInflater.from(mContext);
		this.talkRecordsList = talkRecordsList;
		headPicOnline = context.getResources().getDrawable(R.drawable.head_blank_online);
	}

	public void addTalkRecord(TalkRecordsEntity talkRecordsEntity) {
		talkRecordsList.add(talkRecordsEntity);

	}

	@Override
	public int getCount() {
		return talkRecordsList.size();
	}

	public List<TalkRecordsEntity> getJsonList() {
		return talkRecordsList;
	}

	@Override
	public Object getItem(int position) {
		// Returns null only for an empty or null list; an out-of-range position still throws.
		return talkRecordsList == null || talkRecordsList.size() == 0 ? null
				: talkRecordsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void remove(TalkRecordsEntity talkRecord) {
		talkRecordsList.remove(talkRecord);
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// Failures while binding are printed and the row is returned as is, so a bad record shows
		// stale or blank content instead of crashing.
		try {
			TalkRecordsItemHolder holder = null;
			if (view == null) {
				view = mInflater.inflate(R.layout.talkrecords_item, null);
				holder = new TalkRecordsItemHolder(view, position);
				view.setTag(holder);
			} else {
				holder = (TalkRecordsItemHolder) view.getTag();
			}
			TalkRecordsEntity talkRecordsEntity = talkRecordsList.get(position);
			holder.SetContractHolderData(talkRecordsEntity, position);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	/**
	 * 表情转化成gif图.
	 *
	 * @param gifTextView
	 *            显示表情的view.
	 * @param content
	 *            文本内容.
	 * @return
	 */
	public SpannableStringBuilder handler(final TextView gifTextView,
			String content) {
		if (TextUtils.isEmpty(content)) {// 空内容
			return null;
		}
		SpannableStringBuilder sb = new SpannableStringBuilder(content);

		// Matches tokens of the form "#[" + FACE_PATH + two digits + ".gif]#"; the unescaped dot
		// matches any character.
		String regex = "(\\#\\[" + Constants.FACE_PATH + ")\\d{2}(.gif\\]\\#)";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(content);
		while (m.find()) {

			String tempText = m.group();
			try {
				String start = "#[" + Constants.FACE_PATH;
				// Strips the fixed prefix and the ".gif]#" suffix, leaving the two digits, e.g.
				// "07" becomes FACE_PATH + "07.gif" in assets.
				String num = tempText.substring(start.length(),
						tempText.length()
						- ".gif]#".length());
				String gif = Constants.FACE_PATH + num + ".gif";

				// 对符合条件的字符创建一个gif的动画对象
				// 这里是从资源文件中获取gif动画图
				InputStream is = mContext.getAssets().open(gif);

				// The span covers exactly the matched token, so the token text is replaced by the
				// animation; the listener redraws the view each frame.
				sb.setSpan(new AnimatedImageSpan(new AnimatedGifDrawable(is,
						new AnimatedGifDrawable.UpdateListener() {
					@Override
					public void update() {
						if (gifTextView != null) {
							gifTextView.postInvalidate();
						}
					}
				})), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				is.close();

			} catch (Exception e) {
				// A missing asset only skips that token; the other matches are still converted.
				LogUtils.e(e.getMessage(), e);
			}
		}

		return sb;

	}

	private class TalkRecordsItemHolder {
		private RoundImageView customerimg;
		private TextView customername;
		private TextView nomsgnum;
		private TextView lastmessage;
		private TextView lastmsgtime;
		private TextView customerId;
		private int position;

		public TalkRecordsItemHolder(View view, int position) {
			this.position = position;
			customerimg = (RoundImageView) view.findViewById(R.id.customerimg);
			nomsgnum = (TextView) view.findViewById(R.id.nomsgnum);
			customername = (TextView) view.findViewById(R.id.customername);
			lastmessage = (TextView) view.findViewById(R.id.lastmessage);
			lastmsgtime = (TextView) view.findViewById(R.id.lastmsgtime);
			customerId = (TextView) view.findViewById(R.id.customerId);
		}

		public void SetContractHolderData(TalkRecordsEntity talkRecordsEntity,
				int indexpostion) {
			try {
				// The position is refreshed on every bind so late image callbacks for the old
				// position are dropped.
				position = indexpostion;
				if(!StringUtils.isEmpty(talkRecordsEntity.getLogoUrl())) {
					MyApplication.getInstance().getBitmapUtils().display( customerimg,talkRecordsEntity.getLogoUrl());
				} else {
					customerimg.setImageDrawable(headPicOnline);
				}

				if (talkRecordsEntity.getNoReadNum() > 0) {
					nomsgnum.setText("" + talkRecordsEntity.getNoReadNum());
					nomsgnum.setVisibility(View.VISIBLE);
				} else {
					nomsgnum.setVisibility(View.GONE);
				}
				// A non-empty remark takes precedence over the user name.
				if (talkRecordsEntity.getCsrRemark() == null
						|| "".equals(talkRecordsEntity.getCsrRemark())) {
					customername.setText(talkRecordsEntity.getUerName());
				} else {
					customername.setText(talkRecordsEntity.getCsrRemark());
				}
				if (!TextUtils.isEmpty(talkRecordsEntity
						.getLastNoReadMessage())) {//显示最新消息内容
					// The text is decoded for its file type, then HTML is stripped before emoticon
					// tokens are turned into spans.
					SpannableStringBuilder sb = handler(
							lastmessage,
							Html.fromHtml(
									chatLVAdapter.deCodeFromServer(
											talkRecordsEntity
													.getLastNoReadMessage(),
											talkRecordsEntity.getFileType())
											.toString()).toString());

					// Text messages need a non-null result; types 1 and 2 show fixed labels and
					// other types leave the previous text.
					if (sb != null && talkRecordsEntity.getFileType() == 0) {
						lastmessage.setText(sb);

					} else if (talkRecordsEntity.getFileType() == 1) {
						
						lastmessage.setText("[图片]");
					} else if (talkRecordsEntity.getFileType() == 2) {
						
						
						lastmessage.setText("[其他]" + talkRecordsEntity.getFileName());
					} 
					
				}
				String today = DateUtils.getToday();
				if (!TextUtils.isEmpty(talkRecordsEntity.getDate())) {
					// Expects a "yyyy-MM-dd HH:mm" prefix, e.g. "2000-01-02 13:45": today shows
					// "13:45", other days "2000-01-02". Shorter strings throw.
					if (today.equals(talkRecordsEntity.getDate().substring(0,
							10))) {
						lastmsgtime.setText(talkRecordsEntity.getDate()
								.substring(11, 16));
					} else {
						lastmsgtime.setText(talkRecordsEntity.getDate()
								.substring(0, 10));
					}

				}
				customerId.setText(talkRecordsEntity.getUserId());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
}
