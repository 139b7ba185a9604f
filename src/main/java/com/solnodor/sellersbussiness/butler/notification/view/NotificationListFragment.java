/*
 * Shows a paged, pull-to-refresh list of notifications, opening a detail screen on tap and a
 * multi-select screen on long press. onCreateView builds the adapter over mData and measures one
 * row and the title bar to work out how many rows fill the screen (num). It then asks
 * NotificationBusinessDelegate for the first page. Every response, latest or more, comes back
 * through postUpater, which replaces the rows, copies paging fields into viewInfo and stops the
 * pull indicators. The title bar drives filtering, editing and going back through doCommand.
 * onResume applies read and delete changes the delegate recorded while this screen was hidden.
 */
package com.solnodor.sellersbussiness.butler.notification.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.ArrayMap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.lidroid.xutils.view.annotation.event.OnItemLongClick;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.view.NotificationTitleBarView;
import com.solnodor.sellersbussiness.butler.notification.bean.vo.NotificationListItemVo;
import com.solnodor.sellersbussiness.butler.notification.bean.vo.NotificationListItemVoList;
import com.solnodor.sellersbussiness.butler.notification.bean.vo.NotificationListSelectableItemVo;
import com.solnodor.sellersbussiness.butler.notification.parser.AbstractNotificaionParser.Failure;
import com.solnodor.sellersbussiness.butler.notification.provider.INotificationCallback;
import com.solnodor.sellersbussiness.butler.notification.provider.INotificationPostUpdater;
import com.solnodor.sellersbussiness.butler.notification.provider.NotificationBusinessDelegate;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;
import com.solnodor.sellersbussiness.platform.util.commons.ToastUtils;
import com.solnodor.sellersbussiness.platform.views.RequestLoadingWeb;
import com.solnodor.sellersbussiness.platform.views.XListView;
import com.solnodor.sellersbussiness.platform.views.XListView.IXListViewListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * 通知动态列表
 */
public class NotificationListFragment extends Fragment implements
		SimpleAdapter.ViewBinder, IXListViewListener, OnItemClickListener,
		OnItemLongClickListener, INotificationCallback {

	@ViewInject(R.id.notification_listview)
	protected XListView mListView;
	protected SimpleAdapter mAdapter;
	/**
	 * Backing rows for mAdapter; each map holds the item under "info" and its effect time under
	 * "effectTime", the two keys the adapter binds to the title and date views.
	 */
	protected List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();

	protected boolean mNoRepeatFlag = false;

	@ViewInject(R.id.notification_xlist_view)
	protected View mListWrapperView;
	@ViewInject(R.id.notification_list_title_bar)
	protected NotificationTitleBarView titleBar;

	private RequestLoadingWeb mLoadingDialog;
	/**
	 * Static, so it outlives this fragment instance; clearCacheIfNecessary compares it with the
	 * stored user id to tell whether the delegate's cache was filled for another user.
	 */
	private static String mCurrentUser = null;

	private Activity mContext;
	/**
	 * Both heights are measured in onCreateView and only read by getMaxNum.
	 */
	private int itemHeight;
	private int titleHeight;

	/**
	 * Shared callback for both the latest and more requests. A null list only resets the loading
	 * overlay and leaves the rows and pull indicators as they are.
	 */
	protected INotificationPostUpdater<NotificationListItemVoList, Failure> postUpater = 
			new INotificationPostUpdater<NotificationListItemVoList, Failure>() {

		@Override
		public void succeed(NotificationListItemVoList latestVoList) {
			// The overlay is shown only by refreshListDataAtBeginning, so pull-to-refresh and
			// load-more responses skip this step.
			if (mLoadingDialog.isLoadingShow()) {
				mLoadingDialog.statuesToNormal();
			}
			if (latestVoList != null) {
				titleBar.notifyNotificationTypesIsReady(false);
				// Clearing before refilling makes the list show exactly the rows of this response,
				// so a load-more response replaces the rows rather than appending to them.
				mData.clear();
				for (NotificationListItemVo vo : latestVoList) {
					Map<String, Object> map = new ArrayMap<String, Object>();
					map.put("info", vo);
					map.put("effectTime", vo.getEffectTime());
					mData.add(map);
				}
				boolean emptyTrue=false;
				if (mData.isEmpty()) {
					// 显示是否有消息
					mListView.bindEmptyListView(
							R.drawable.empty_backendnotification,
							R.string.nonotification);
					emptyTrue=true;
				}
				// The edit button is hidden when the response is empty, since there is nothing to
				// select.
				titleBar.hideEditButton(emptyTrue);
				// These values are read back by refreshListData(false) to build the next page
				// request.
				viewInfo.limit = latestVoList.getLimit();
				viewInfo.start = latestVoList.getStart();
				viewInfo.end = latestVoList.getEnd();
				viewInfo.totalCount = latestVoList.getTotalCount();
				viewInfo.noticeTypeCode = latestVoList.getNotficeType();
				viewInfo.sort = latestVoList.getSort();
				viewInfo.dir = latestVoList.getDir();
				mAdapter.notifyDataSetChanged();
				onLoad();
			}
		}

		@Override
		public void fail(Failure f) {
			if (mLoadingDialog.isLoadingShow()) {
				// The error state offers retry, which runs the again listener set in onCreateView
				// and so calls refreshListDataAtBeginning.
				mLoadingDialog.statuesToError();
			}
			if (f != null) {
				ToastUtils.showShortToast(mContext, mContext.getString(R.string.request_failed, f.getMessage()));
			}
			onLoad();
		}

	};

	private ViewInfo viewInfo = new ViewInfo();
	protected SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(
			"yyyy-MM-dd", Locale.getDefault());

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.notification_list_view,
				container, false);
		// Injection fills mListView, titleBar and mListWrapperView, so it must run before any of
		// them is used below.
		ViewUtils.inject(this, rootView);
		mContext = getActivity();
		rootView.findViewById(R.id.notification_listview)
				.findViewById(R.id.notification_list_item);
		mAdapter = new SimpleAdapter(getActivity(), mData,
				R.layout.notification_list_item, new String[] { "info",
						"effectTime" }, new int[] {
						R.id.notlist_item_title, R.id.notlist_item_date });

		LayoutInflater mlayout = LayoutInflater.from(mContext);
		View convertView = mlayout.inflate(R.layout.notification_list_item,
				null);
		// measure(0, 0) passes UNSPECIFIED specs, so the row reports its natural height; getMaxNum
		// later divides by this value.
		convertView.measure(0, 0);
		itemHeight = convertView.getMeasuredHeight();

		mAdapter.setViewBinder(this);
		mListView.setAdapter(mAdapter);

		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);

		View titleView = mlayout.inflate(R.layout.notification_list_title_bar,
				null);
		titleView.measure(0, 0);
		titleHeight = titleView.getMeasuredHeight();

		mLoadingDialog = new RequestLoadingWeb(mListWrapperView);
		mLoadingDialog.setAgainListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				refreshListDataAtBeginning();
			}
		});

		titleBar.setCallback(this);

		// Order matters: the cache check runs before any request, and getMaxNum must set num
		// before refreshListDataAtBeginning puts it into the request as the limit.
		clearCacheIfNecessary();
		getMaxNum();
		
		refreshListDataAtBeginning();
		return rootView;
	}

	private void clearCacheIfNecessary() {
		SharePreferenceUtil spu = new SharePreferenceUtil(getActivity(),
				"userinfo");
		String userId = spu.getUserId();
		// mCurrentUser is null on the first call in the process, and the ids differ after another
		// user logs in; either way the cached notifications are dropped.
		if (mCurrentUser == null || !mCurrentUser.equals(userId)) {
			NotificationBusinessDelegate.getInstance().clearAllCache();
			mCurrentUser = userId;
		}
	}

	public int getScreenHeight() {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	/**
	 * Returns the top edge of the window's visible frame, which getMaxNum uses as the status bar
	 * height.
	 */
	public int getTopBarHeight(Activity activity) {
		Rect fram = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(fram);
		return fram.top;
	}

	private int num;

	/**
	 * Rounds up so a partly visible last row still counts. Example: screen 1920, status bar 60,
	 * title 140 gives dValue 1720; with itemHeight 150, 1720 / 150 is 11 remainder 70, so num is
	 * 12.
	 */
	private int getMaxNum() {
		int screenHeight = getScreenHeight();
		int statusBarHeight = getTopBarHeight(mContext);
		int dValue = screenHeight - statusBarHeight - titleHeight;
		if (dValue % itemHeight == 0) {
			num = dValue / itemHeight;
		} else {
			num = dValue / itemHeight + 1;
		}
		return num;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	protected void refreshListDataAtBeginning() {
		// Going through the normal state first resets the overlay when it is still showing an
		// error from an earlier attempt.
		mLoadingDialog.statuesToNormal();
		mLoadingDialog.statuesToInLoading();
		refreshListData(true);
	}

	/**
	 * 刷新数据
	 * 
	 * @param renew
	 *            表示是否是刷新最新的数据
	 */
	protected void refreshListData(boolean renew) {
		// Reuses the filter map last chosen in the title bar, or null when no filter is set.
		refreshListData(renew, false, viewInfo.currentSelectionType);
	}

	/**
	 * For renew, the first page is requested with limit num. The map is rebuilt so that it holds
	 * one filter key plus the limit, with noticeTypeCode taking precedence over emergencyLevel.
	 * This drops start, sort and other keys that an earlier load-more wrote into the same map.
	 * fromTypeChanged also clears the delegate's list cache so rows of the previous filter are not
	 * reused.
	 */
	protected void refreshListData(boolean renew, boolean fromTypeChanged,
			Map<Object, Object> mapParams) {
		NotificationBusinessDelegate delegate = NotificationBusinessDelegate
				.getInstance();
		if (fromTypeChanged) {
			delegate.clearListCache();
		}
		if (renew) {
			//保存限制条目最大少
			if (mapParams != null) {
				// This also writes the limit into the caller's map, which can be
				// viewInfo.currentSelectionType, before the local reference is replaced.
				mapParams.put("inshopNoticeParamDto.limit", num);
				if(mapParams.containsKey("noticeTypeCode")){
					Object noticeTypeCode = mapParams.get("noticeTypeCode");
					mapParams = new ArrayMap<Object, Object>();
					mapParams.put("noticeTypeCode", noticeTypeCode);
                    mapParams.put("inshopNoticeParamDto.limit", num);
				}else if(mapParams.containsKey("inshopNoticeParamDto.emergencyLevel")){
					Object emergencyLevel = mapParams.get("inshopNoticeParamDto.emergencyLevel");
					mapParams = new ArrayMap<Object, Object>();
					mapParams.put("inshopNoticeParamDto.emergencyLevel", emergencyLevel);
                    mapParams.put("inshopNoticeParamDto.limit", num);
                    Object limit = mapParams.get("inshopNoticeParamDto.limit");
                    if (limit != null) {
                        mapParams.put("inshopNoticeParamDto.limit", limit);
                    }

				}else{
					mapParams = new ArrayMap<Object, Object>();
					mapParams.put("inshopNoticeParamDto.limit", num);
				}
			} else {
				mapParams = new ArrayMap<Object, Object>();
				mapParams.put("inshopNoticeParamDto.limit", num);
			}
			
			delegate.requestLatestNotifications(getActivity(), mapParams,
					postUpater);
			
		} else {
			// Load-more asks for the page after the last one received: with start 0 and limit 12
			// it requests start 12. When a filter is set, these keys are written into
			// viewInfo.currentSelectionType itself.
			if (mapParams == null) {
				mapParams = new ArrayMap<Object, Object>();
			}
			mapParams.put("inshopNoticeParamDto.limit", viewInfo.getLimit());
				mapParams.put("inshopNoticeParamDto.noticeTypeCode",
						viewInfo.getNoticeTypeCode());
			mapParams.put("inshopNoticeParamDto.start",
					viewInfo.getStart() + viewInfo.getLimit());
			mapParams.put("inshopNoticeParamDto.sort", viewInfo.getSort());
			mapParams.put("inshopNoticeParamDto.dir", viewInfo.getDir());
			delegate.requestMoreNotifications(getActivity(), mapParams,
					postUpater);

		}
	}

	@Override
	public void onRefresh() {
		refreshListData(true);
	}

	@Override
	public void onLoadMore() {
		refreshListData(false);
	}

	protected void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		// Passing null clears the displayed refresh time.
		mListView.setRefreshTime(null);
	}

	/**
	 * Paging state copied from the last successful response, plus currentSelectionType, the filter
	 * map from the title bar; null means no filter.
	 */
	public class ViewInfo {
		private int limit;
		private int start;
		private int end;
		private int totalCount;
		private String noticeTypeCode;
		private String sort;
		private String dir;
		private Map<Object, Object> currentSelectionType;

		public ViewInfo() {
			totalCount = 0;
			currentSelectionType = null;
		}

		public int getLimit() {
			return limit;
		}

		public int getStart() {
			return start;
		}

		public String getNoticeTypeCode() {
			return noticeTypeCode;
		}

		public String getSort() {
			return sort;
		}

		public String getDir() {
			return dir;
		}
	}

	/**
	 * Returning true for the two bound ids tells SimpleAdapter the view is already filled, so its
	 * default text binding is skipped. The date column is formatted yyyy-MM-dd when the value is a
	 * Date and falls back to the adapter's text otherwise.
	 */
	@Override
	public boolean setViewValue(View view, Object data,
			String textRepresentation) {
		boolean result = false;
		TextView textView = (TextView) view;
		switch (view.getId()) {
		case R.id.notlist_item_title:
			renderTitleText(data, textView);
			result = true;
			break;
		case R.id.notlist_item_date:
			result = true;
			textView.setText(data instanceof Date ? mSimpleDateFormat
					.format((Date) data) : textRepresentation);
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * Both branches set typeface and color because row views are reused, so a read row must undo
	 * the bold black style of an unread one.
	 */
	protected void renderTitleText(Object data, TextView textView) {
		NotificationListItemVo obj = (NotificationListItemVo) data;
		if (!obj.hasRead()) {
			textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			textView.setTextColor(Color.BLACK);
		} else {
			textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			textView.setTextColor(getResources().getColor(R.color.grays));
		}
		textView.setText(obj.getTitle());
	}

	/**
	 * The delegate's flags record marks and deletions made in other screens; getAndReset consumes
	 * them, so each change is applied once. Rows are removed through the iterator so mData can be
	 * changed while it is walked. Title bar counts are refreshed only after read marks.
	 */
	@Override
	public void onResume() {
		NotificationBusinessDelegate delegate = NotificationBusinessDelegate
				.getInstance();
		boolean needNotifyChanged = false;
		boolean hasMarkedRead = false;
		if (delegate.getAndResetHasMarkedRead()) {
			needNotifyChanged = true;
			hasMarkedRead = true;
		}
		if (delegate.getAndResetHasDeleted()) {
			Set<Long> deletedIds = delegate.getDeletedIds();
			Iterator<Map<String, Object>> iterator = mData.iterator();
			while (iterator.hasNext()) {
				Map<String, Object> data = iterator.next();
				NotificationListItemVo vo = (NotificationListItemVo) data
						.get("info");
				if (deletedIds.contains(vo.getId())) {
					iterator.remove();
				}
			}
			needNotifyChanged = true;
		}

		if (needNotifyChanged) {
			mAdapter.notifyDataSetChanged();
		}

		if (hasMarkedRead) {
			titleBar.updateNotificationTypeNumbers();
		}

		Log.w("百度统计", "NotificationListFragment.onResume()");
		StatService.onResume(this);
		super.onResume();
	}

	/**
	 * The list's header row takes position 0, so the data index is position - 1.
	 */
	@Override
	@OnItemClick(R.id.notification_listview)
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent detailIntent = new Intent(getActivity(),
				NotificationDetailActivity.class);
		NotificationListItemVo selectedVo = (NotificationListItemVo) mData.get(
				position - 1).get("info");
		detailIntent.putExtra("notification_single_item_details", selectedVo);
		getActivity().startActivity(detailIntent);
	}

	/**
	 * Copies every row into a selectable array and marks the pressed row selected. When doCommand
	 * passes -1, no row is preselected. The first visible position and the first child's top
	 * offset go along as extras; the offset is 0 when no child is laid out.
	 */
	@Override
	@OnItemLongClick(R.id.notification_listview)
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		Intent detailIntent = new Intent(getActivity(),
				NotificationListSelectionActivity.class);

		int count = mAdapter.getCount();
		NotificationListSelectableItemVo[] selectableVo = new NotificationListSelectableItemVo[count];

		for (int i = 0; i < count; i++) {
			NotificationListItemVo item = (NotificationListItemVo) mData.get(i)
					.get("info");
			NotificationListSelectableItemVo selectableItem = NotificationListSelectableItemVo
					.toSelectable(item);
			if (position > 0 && (position - 1 == i)) {
				selectableItem.setSelected(true);
			}
			selectableVo[i] = selectableItem;
		}
		detailIntent.putExtra("notification_list", selectableVo);
		detailIntent.putExtra("listview_first_visible_position",
				mListView.getFirstVisiblePosition());
		detailIntent.putExtra("listview_top_offset", mListView.getChildAt(0) == null ? 0 : mListView.getChildAt(0).getTop());
		getActivity().startActivity(detailIntent);
		return true;
	}

	/**
	 * Every command is ignored while the loading overlay is shown. For "refresh", data is the
	 * filter map, kept in viewInfo so later load-more and pull-to-refresh reuse it. "back" records
	 * the category fragment as current and swaps it into the container.
	 */
	@Override
	public void doCommand(String command, View view, Object data) {
		if (!mLoadingDialog.isLoadingShow()) {
			// 当窗口正在装载时，任何的操作都是禁止的。
			if ("doEdit".equalsIgnoreCase(command)) {
				this.onItemLongClick(null, null, -1, -1);
			} else if ("refresh".equalsIgnoreCase(command)) {
				viewInfo.currentSelectionType = (Map<Object, Object>) data;
				refreshListData(true, true, viewInfo.currentSelectionType);
			} else if ("noFilter".equalsIgnoreCase(command)) {
				viewInfo.currentSelectionType = null;
				refreshListData(true, true, viewInfo.currentSelectionType);
			} else if ("back".equalsIgnoreCase(command)) {
				SharePreferenceUtil spu = new SharePreferenceUtil(getActivity(), "userinfo");
				spu.setCurrentFragment("NotificationTopCateFragment");
				FragmentManager fm = getActivity().getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				NotificationTopCateFragment nf = new NotificationTopCateFragment();
				ft.replace(R.id.fl_content , nf,"MainActivity");
				ft.commitAllowingStateLoss();
			}
		}
	}

	@Override
	public void onPause() {
		Log.w("百度统计", "NotificationListFragment.onPause()");
		super.onPause();
		StatService.onPause(this);
		// The empty-list view is hidden on pause; a later empty response binds it again.
		mListView.hideEmptyListView();
	}

}
