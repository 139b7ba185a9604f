/*
 * Lets the user tick notifications from a list passed in as fragment arguments, then mark the
 * ticked ones read or delete them. The parcelable array under "notification_list" backs the
 * adapter rows and also holds the live selection state. Row clicks and select-all change flags on
 * its items, redraw the adapter and recompute the footer buttons. Title bar and footer report
 * actions through doCommand, which builds an id map from the selected items and passes it to
 * NotificationBusinessDelegate with one of two result updaters.
 */
package com.solnodor.sellersbussiness.butler.notification.view;

import static com.solnodor.sellersbussiness.platform.util.commons.ToastUtils.showShortToast;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.ArrayMap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckedTextView;
import android.widget.SimpleAdapter;
import android.widget.SimpleAdapter.ViewBinder;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.notification.bean.vo.NotificationListSelectableItemVo;
import com.solnodor.sellersbussiness.butler.notification.parser.AbstractNotificaionParser.Failure;
import com.solnodor.sellersbussiness.butler.notification.provider.INotificationCallback;
import com.solnodor.sellersbussiness.butler.notification.provider.INotificationPostUpdater;
import com.solnodor.sellersbussiness.butler.notification.provider.NotificationBusinessDelegate;
import com.solnodor.sellersbussiness.platform.views.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class NotificationListSelectionFragment extends Fragment implements
		ViewBinder, OnItemClickListener, INotificationCallback {
	@ViewInject(R.id.notification_list_selection_title_bar)
	NotificationSelectionTitleBarView mTitleBarView;
	@ViewInject(R.id.notification_list_selection_footer)
	NotificationSelectionFooter mFooter;
	@ViewInject(R.id.notification_selected_listview)
	XListView mListView;

	/**
	 * Day precision only: the time of day in effectTime is dropped from the row text.
	 */
	protected SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(
			"yyyy-MM-dd", Locale.getDefault());

	/**
	 * Filled by getSelectableItems; the same item objects sit in the adapter maps, so a flag
	 * changed here shows on the next redraw.
	 */
	Parcelable[] mSelectableItemArray;
	SimpleAdapter mAdapter;

	/**
	 * On success it shows a toast and calls onBackPressed to leave the selection screen; on
	 * failure it stays here and puts the Failure message into the toast.
	 */
	INotificationPostUpdater<Void, Failure> postDeletionUpater = new INotificationPostUpdater<Void, Failure>() {
		@Override
		public void succeed(Void model) {
			FragmentActivity activity = getActivity();
			showShortToast(activity, activity.getResources().getString(
					R.string.deletion_success));
			activity.onBackPressed();
		}

		@Override
		public void fail(Failure error) {
			showShortToast(getActivity(), getActivity().getResources()
					.getString(R.string.deletion_failed, error.getMessage()));
		}
	};

	/**
	 * Same shape as the deletion updater, using the mark-read strings.
	 */
	INotificationPostUpdater<Void, Failure> postMarkReadUpdater = new INotificationPostUpdater<Void, Failure>() {
		@Override
		public void succeed(Void model) {
			FragmentActivity activity = getActivity();
			showShortToast(activity, activity.getResources().getString(
					R.string.mark_read_success));
			activity.onBackPressed();
		}

		@Override
		public void fail(Failure error) {
			FragmentActivity activity = getActivity();
			showShortToast(activity, activity.getResources().getString(
					R.string.mark_read_failed, error.getMessage()));
		};
	};

	@SuppressWarnings("unchecked")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.notification_list_selection_view, container, false);
		ViewUtils.inject(this, rootView);

		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(false);

		// getSelectableItems() runs as a constructor argument, so mSelectableItemArray is set
		// before the check below. "info" maps to the item object itself, which setViewValue binds
		// instead of plain text.
		mAdapter = new SimpleAdapter(
				getActivity(),
				getSelectableItems(),
				R.layout.notification_list_selected_item,
				new String[] { "info", "effectTime" },
				new int[] { R.id.notlist_item_selected_title,
						R.id.notlist_item_date });
		mListView.setAdapter(mAdapter);
		mAdapter.setViewBinder(this);
		mListView.setOnItemClickListener(this);
		// Restores the scroll position the caller passed in. Bundle.getInt returns 0 for a missing
		// key, so without saved values the list starts at row 0, which passes the > -1 test.
		if (mSelectableItemArray != null && mSelectableItemArray.length > 0) {
			int position = getArguments().getInt(
					"listview_first_visible_position");
			int offset = getArguments().getInt("listview_top_offset");

			if (position > -1) {
				this.mListView.setSelectionFromTop(position, offset);
			}
			this.updateFooterButtonsStatus();
		}

		// Both views call back into doCommand, since this fragment implements
		// INotificationCallback.
		mTitleBarView.setCallback(this);
		mFooter.setCallback(this);
		return rootView;
	}

	protected List<Map<String, Object>> getSelectableItems() {
		mSelectableItemArray = this.getArguments().getParcelableArray(
				"notification_list");

		List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();

		// One row map per item in array order, so adapter row n and array index n are the same
		// item.
		for (Parcelable vo : this.mSelectableItemArray) {
			NotificationListSelectableItemVo item = (NotificationListSelectableItemVo) vo;
			Map<String, Object> map = new ArrayMap<String, Object>();
			map.put("info", item);
			map.put("effectTime", item.getEffectTime());
			listData.add(map);
		}

		return listData;
	}

	/**
	 * Returning true tells SimpleAdapter the view was bound here; false for other view ids lets
	 * its default binding run.
	 */
	@Override
	public boolean setViewValue(View view, Object data, String textRepresentation) {
		boolean result = false;
		TextView textView = (TextView) view;
		switch (view.getId()) {
			case R.id.notlist_item_selected_title: {
				renderTitleText(data, textView);
				result = true;
			}
				break;
			case R.id.notlist_item_date: {
				// Falls back to the adapter's string form when effectTime is not a Date.
				String date = data instanceof Date ? mSimpleDateFormat
						.format((Date) data) : textRepresentation;
				textView.setText(date);
				result = true;
			}

				break;
		}
		return result;
	}

	/**
	 * data is the item stored under "info". Unread items are bold black and read ones use the
	 * grays colour; the check mark only applies when the layout uses a CheckedTextView.
	 */
	private void renderTitleText(Object data, TextView textView) {
		NotificationListSelectableItemVo obj = (NotificationListSelectableItemVo) data;
		textView.setText(obj.getTitle());

		if (!obj.hasRead()) {
			textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			textView.setTextColor(Color.BLACK);
		} else {
			textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			textView.setTextColor(this.getResources().getColor(R.color.grays));
		}

		if (textView instanceof CheckedTextView) {
			((CheckedTextView) textView).setChecked(obj.isSelected());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		//		-1 for header 
		((NotificationListSelectableItemVo) mSelectableItemArray[position - 1]).toggle();
		// Redraws so the check mark follows the toggled flag, then recomputes the footer.
		mAdapter.notifyDataSetChanged();
		this.updateFooterButtonsStatus();
	}

	/**
	 * Status 0 disables both buttons, and 1 (every selected item already read) enables only
	 * delete. 2 enables both; for example one selected unread item gives 2, so mark-read is on.
	 */
	protected void updateFooterButtonsStatus() {
		int selectionStatus = getCurrentSelectionStatus();
		if (selectionStatus == 0) {
			mFooter.setMarkReadBtnStatus(false);
			mFooter.setDeleteBtnStatus(false);
		} else if (selectionStatus == 1) {//全部已读了
			mFooter.setMarkReadBtnStatus(false);
			mFooter.setDeleteBtnStatus(true);
		} else {
			mFooter.setMarkReadBtnStatus(true);
			mFooter.setDeleteBtnStatus(true);
		}

	}

	/**
	 * Commands match case-insensitively, and an unknown one does nothing. Mark-read and delete
	 * both send the id map built from the current selection.
	 */
	@Override
	public void doCommand(String command, View view, Object data) {
		if ("selectall".equalsIgnoreCase(command)) {
			doSelectaAll();
		} else if ("deselectall".equalsIgnoreCase(command)) {
			doDeselectaAll();
		} else if ("markread".equalsIgnoreCase(command)) {
			Map<Object, Object> mapParam = getSelectedIdsMap();
			NotificationBusinessDelegate.getInstance().markNotification2Read(
					getActivity(), mapParam, postMarkReadUpdater);
		} else if ("delete".equalsIgnoreCase(command)) {
			Map<Object, Object> mapParam = getSelectedIdsMap();
			NotificationBusinessDelegate.getInstance().deleteNotifications(
					getActivity(), mapParam, postDeletionUpater);
		}
	}

	private Map<Object, Object> getSelectedIdsMap() {
		// IdentityHashMap compares keys by reference, so each new String key is its own entry even
		// with equal text. Two selected items give four entries, two "noticeIds" and two "id";
		// with nothing selected the map is empty.
		Map<Object, Object> mapParam = new IdentityHashMap<Object, Object>();
		for (Parcelable par : this.mSelectableItemArray) {
			NotificationListSelectableItemVo item = (NotificationListSelectableItemVo) par;
			if (item.isSelected()) {
				mapParam.put(new String("noticeIds"), item.getInshopNoticeMerchantId());
				mapParam.put(new String("id"), item.getId());
			}
		}
		return mapParam;
	}

	private int getCurrentSelectionStatus() {
		//		0 未选择
		//		1 全是已读
		//		2 有未读
		int defaultStatus = 0;
		// The first selected item raises the status to 1, and any selected unread item returns 2
		// at once. Example: [selected read, unselected unread, selected unread] is 1 after the
		// first, skips the second and returns 2 at the third.
		for (Parcelable par : this.mSelectableItemArray) {
			NotificationListSelectableItemVo item = (NotificationListSelectableItemVo) par;
			if (item.isSelected()) {
				if (defaultStatus == 0) {
					defaultStatus = 1;
				}
				if (!item.hasRead())
					return 2;
			}
		}
		return defaultStatus;
	}

	protected void doSelectaAll() {
		changeSelectionStatus(true);
		this.updateFooterButtonsStatus();
	}

	protected void doDeselectaAll() {
		changeSelectionStatus(false);
		this.updateFooterButtonsStatus();
	}

	/**
	 * Sets the flag on every item, read or not, and redraws; callers refresh the footer
	 * afterwards.
	 */
	protected void changeSelectionStatus(boolean selected) {
		for (Parcelable item : this.mSelectableItemArray) {
			((NotificationListSelectableItemVo) item).setSelected(selected);
		}
		mAdapter.notifyDataSetChanged();
	}
	
	
	/**
	 * StatService.onResume and onPause are paired so the analytics service can time this screen.
	 */
	@Override
    public void onResume() {
		Log.w("百度统计","NotificationListSelectionFragment.onResume()");
            super.onResume();
            //统计时长
            StatService.onResume(this);
    }
    
    @Override
    public void onPause() {
    	Log.w("百度统计","NotificationListSelectionFragment.onPause()");
            super.onPause();
          //统计时长
            StatService.onPause(this);
    }
}
