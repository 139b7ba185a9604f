/*
 * Bulk selection screen. It receives an array of selectable notifications and a scroll position
 * from the list screen through its arguments, shows them with checkmarks, and lets the user toggle
 * rows or select and deselect all. The items array and the adapter's row maps share the same
 * objects, so flipping a selection flag and calling notifyDataSetChanged redraws the checks. After
 * each selection change, updateFooter enables mark-read only when some selected item is unread,
 * and delete whenever anything is selected. Mark-read and delete send the selected ids through
 * NoticeManager, each with its own callback.
 */
package com.solnodor.sellersbussiness.fragment;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.bean.notification.NotificationListSelectableItemVo;
import com.solnodor.sellersbussiness.control.ActionCallback;
import com.solnodor.sellersbussiness.control.NotificationSelectionFooter;
import com.solnodor.sellersbussiness.control.NotificationSelectionTitleBarView;
import com.solnodor.sellersbussiness.control.XListView;
import com.solnodor.sellersbussiness.parse.response.ResponseHandler;
import com.solnodor.sellersbussiness.request.notice.NoticeManager;
import com.solnodor.sellersbussiness.request.notice.RequestCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 *
 * 通知批量处理
 *
 */
public class NotificationListSelectionFragment extends Fragment implements AdapterView.OnItemClickListener,
        SimpleAdapter.ViewBinder, ActionCallback {

    @ViewInject(R.id.select_title_bar)
    NotificationSelectionTitleBarView titleBar;

    @ViewInject(R.id.select_toolbar)
    NotificationSelectionFooter footer;
    
    @ViewInject(R.id.list)
    XListView listView;
    
    SimpleAdapter adapter;

    /**
     * Filled by loadItems from the arguments, so it is null until onCreateView has run.
     */
    Parcelable[] items;
    
    protected SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",
                                                                 Locale.getDefault());
    
    /**
     * Same styling as the list screen: bold black when unread, blue when read. A CheckedTextView
     * also shows the item's selection flag as its check.
     */
    private void bindTitle(Object key, TextView view) {
        NotificationListSelectableItemVo item = (NotificationListSelectableItemVo) key;
        view.setText(item.getTitle());
        if (!item.hasRead()) {
            view.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            view.setTextColor(Color.BLACK);
        } else {
            view.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            view.setTextColor(getResources().getColor(R.color.blue));
        }
        if (view instanceof CheckedTextView) {
            ((CheckedTextView)view).setChecked(item.isSelected());
        }
    }

    RequestCallback<Void, ResponseHandler> deleteCallback = new NotificationSelectionDeleteCallback(this);

    RequestCallback<Void, ResponseHandler> markReadCallback = new NotificationSelectionMarkReadCallback(this);
    
    // returns used id parameters for selected items
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private Map<Object, Object> selectedParams() {
        // Keys are compared by identity, and each new String is a distinct key. So every selected
        // item adds its own "noticeIds" and "id" entries instead of overwriting: two selected
        // items give four entries. With nothing selected the map is empty.
        Map<Object, Object> params = new IdentityHashMap();
        for (Parcelable object : items) {
            NotificationListSelectableItemVo item = (NotificationListSelectableItemVo) object;
            if (item.isSelected()) {
                params.put(new String("noticeIds"), item.getInshopNoticeMerchantId());
                params.put(new String("id"), item.getId());
            }
        }
        return params;
    }

    // 0 - none selected, 1 - only read ones selected, 2 - some selected are unread
    private int selectionState() {
        // Returns at the first selected unread item. For selected [read, unread] the result
        // becomes 1 and then 2 is returned; with nothing selected it stays 0.
        int result = 0;
        for (Parcelable object : items) {
            NotificationListSelectableItemVo item = (NotificationListSelectableItemVo) object;
            if (item.isSelected()) {
                if (result == 0) {
                    result = 1;
                }
                if (!item.hasRead()) {
                    return 2;
                }
            }
        }
        return result;
    }

    protected List<Map<String, Object>> loadItems() {
        // Each row map below wraps the same item object taken from this array, which is what lets
        // selection flags changed later on items show up in the adapter.
        items = getArguments().getParcelableArray("notification_list");
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        for (Parcelable p : items) {
            NotificationListSelectableItemVo item = (NotificationListSelectableItemVo) p;
            Map<String, Object> listItem = new HashMap<String, Object>();
            listItem.put("info", item);
            listItem.put("effectTime", item.getEffectTime());
            data.add(listItem);
        }
        return data;
    }

    @Override
    public void onAction(String action, View sender, Object data) {
        // Action names are compared ignoring case. Select-all and deselect-all change the flags
        // and then refresh the footer.
        if ("selectall".equalsIgnoreCase(action)) {
            selectAll();
        } else if ("deselectall".equalsIgnoreCase(action)) {
            deselectAll();
        } else if ("markread".equalsIgnoreCase(action)) {
            // Sends whatever selectedParams collects, one pair of entries per selected item.
            Map<Object, Object> params = selectedParams();
            NoticeManager.getInstance().markRead(getActivity(), params, markReadCallback);
        } else if ("delete".equalsIgnoreCase(action)) {
            Map<Object, Object> params = selectedParams();
            NoticeManager.getInstance().delete(getActivity(), params, deleteCallback);
        }
    }

    protected void setAllSelected(boolean selected) {
        for (Parcelable p : items) {
            NotificationListSelectableItemVo item = (NotificationListSelectableItemVo) p;
            item.setSelected(selected);
        }
        // A single redraw after all the flags have changed.
        adapter.notifyDataSetChanged();
    }

    protected void updateFooter() {
        // 0 turns both buttons off. 1 (every selected item already read) enables delete only. 2
        // enables both.
        int state = selectionState();
        if (state == 0) {
            footer.setMarkReadBtnStatus(false);
            footer.setDeleteBtnStatus(false);
        } else if (state == 1) {
            footer.setMarkReadBtnStatus(false);
            footer.setDeleteBtnStatus(true);
        } else {
            footer.setMarkReadBtnStatus(true);
            footer.setDeleteBtnStatus(true);
        }
    }

    protected void selectAll() {
        setAllSelected(true);
        updateFooter();
    }

    protected void deselectAll() {
        setAllSelected(false);
        updateFooter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_notification_selection, container, false);
        ViewUtils.inject(this, view);
        // Both pull gestures are off; the list shows only the array that was passed in.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        adapter = new SimpleAdapter(
                getActivity(),
                loadItems(),
                R.layout.listview_item_notification_selectable,
                new String[] {"info", "effectTime"}, new int[] {
                        R.id.item_check_title, R.id.item_date });
        listView.setAdapter(adapter);
        adapter.setViewBinder(this);
        listView.setOnItemClickListener(this);
        // Scroll restore and the footer setup run only when there are items. getInt returns 0 for
        // a missing key, so absent values scroll to the top.
        if (this.items != null && this.items.length > 0) {
            int position = getArguments().getInt("listview_first_visible_position");
            int offset = getArguments().getInt("listview_top_offset");
            if (position > -1) {
                listView.setSelectionFromTop(position, offset);
            }
            updateFooter();
        }
        titleBar.setCallback(this);
        footer.setCallback(this);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        ((NotificationListSelectableItemVo) items[position - 1]).toggle();
        adapter.notifyDataSetChanged();
        updateFooter();
    }
    
    @Override
    public void onPause() {
    	Log.w("百度统计", "NotificationListSelectionFragment.onPause()");
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    public void onResume() {
    	Log.w("百度统计", "NotificationListSelectionFragment.onResume()");
    	super.onResume();
    	StatService.onResume(this);
    }
    
    @Override
    public boolean setViewValue(View view, Object input, String text) {
        // Same binding contract as the list screen: true means handled. The title view id differs
        // because the selectable row layout is used.
        TextView textView = (TextView) view;
        switch (view.getId()) {
        case R.id.item_date:
        	textView.setText((input instanceof Date) ? dateFormat.format(((Date)input)) : text);
        	return true;
        case R.id.item_check_title:
            bindTitle(input, textView);
            return true;
        }
		return false;
    }
}
