/*
 * Lists notifications in a pull-to-refresh XListView and fetches pages through the NoticeManager
 * singleton. Responses go to listCallback, and loading progress is shown by a ListRefreshHelper on
 * the footer view. The items list backs a SimpleAdapter, and setViewValue draws unread titles in
 * bold black and read ones in blue. A NotificationListState holds the active filter and the paging
 * values used to build each request. Tapping a row opens the detail activity, and a long press or
 * "doEdit" opens bulk selection. On resume, read-status changes and deleted ids reported by
 * NoticeManager are applied to the local rows.
 */
package com.solnodor.sellersbussiness.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.lidroid.xutils.view.annotation.event.OnItemLongClick;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.activity.NotificationDetailActivity;
import com.solnodor.sellersbussiness.activity.NotificationListSelectionActivity;
import com.solnodor.sellersbussiness.bean.notification.NotificationListItemVo;
import com.solnodor.sellersbussiness.bean.notification.NotificationListItemVoList;
import com.solnodor.sellersbussiness.bean.notification.NotificationListSelectableItemVo;
import com.solnodor.sellersbussiness.control.ActionCallback;
import com.solnodor.sellersbussiness.control.ListRefreshHelper;
import com.solnodor.sellersbussiness.control.NotificationTitleBarView;
import com.solnodor.sellersbussiness.control.XListView;
import com.solnodor.sellersbussiness.control.XListViewListener;
import com.solnodor.sellersbussiness.parse.response.ResponseHandler;
import com.solnodor.sellersbussiness.request.notice.NoticeManager;
import com.solnodor.sellersbussiness.request.notice.RequestCallback;
import com.solnodor.sellersbussiness.util.UserPrefs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * 消息中心 通知
 */
public class NotificationListFragment extends Fragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, SimpleAdapter.ViewBinder, XListViewListener, ActionCallback {
	
    @ViewInject(R.id.notification_message_list)
    protected XListView listView; // 通知服务
    
    @ViewInject(R.id.title_bar)
    protected NotificationTitleBarView titleBar; // 通知服务页面导航条
    
    @ViewInject(R.id.footer_loading)
    protected View footerView;
    
	protected SimpleAdapter adapter; // 通知服务
    
    /**
     * Each row map holds the NotificationListItemVo under "info" and its effect time under
     * "effectTime". The adapter reads this same list, so any change needs notifyDataSetChanged to
     * show.
     */
    protected List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
    
    protected boolean pending = false;
    
    ListRefreshHelper loader; // 底部刷新
    
    protected RequestCallback<NotificationListItemVoList, ResponseHandler> listCallback =
    		new NotificationListLoadCallback(this);

    /**
     * Built with this fragment and shared with the load callback and the loader listener, so
     * filter and paging values stay in one place.
     */
    NotificationListState state = new NotificationListState(this);
    
    // 时间格式化
    protected SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",
                                                                 Locale.getDefault());

    @Override
    public void onRefresh() {
        // Pull-down restarts from the first page with the current filter, without resetting the
        // manager's list.
        load(true);
    }

    /**
     * key is the row's "info" object. Unread items get a bold black title; read items get normal
     * weight in R.color.blue.
     */
    protected void bindTitle(Object key, TextView view) {
        NotificationListItemVo item = (NotificationListItemVo)key;
        if (!item.hasRead()) {
            view.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            view.setTextColor(Color.BLACK);
        } else {
            view.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            view.setTextColor(getResources().getColor(R.color.blue));
        }
        view.setText(item.getTitle());
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public void onAction(String action, View sender, Object data) {
        // Every action is ignored while the footer loader reports a request in progress.
        if (!loader.isLoading()) {
            if ("doEdit".equalsIgnoreCase(action)) {
                // Reuses the long-press path with position -1, so the selection screen opens with
                // no row preselected.
                onItemLongClick(null, null, -1, -1);
            } else if ("refresh".equalsIgnoreCase(action)) {
                // data must be a Map; it is stored so that later load-more pages keep the same
                // filter.
                state.filter = (Map<Object,Object>)data;
                requestList(true, true, state.filter);
            } else if ("noFilter".equalsIgnoreCase(action)) {
            	state.filter = null;
                requestList(true, true, state.filter);
            } else if ("back".equalsIgnoreCase(action)) {
            	// Back records the top category fragment as current in the "userinfo" prefs and
            	// swaps it into content_frame. commitAllowingStateLoss lets the swap commit even
            	// after the activity state has been saved.
            	UserPrefs prefs = new UserPrefs(getActivity(), "userinfo");
            	prefs.saveCurrentFragment("NotificationTopCateFragment");
            	FragmentManager fm = getActivity().getSupportFragmentManager();
            	FragmentTransaction transaction = fm.beginTransaction();
            	transaction.replace(R.id.content_frame, new NotificationTopCateFragment(), "MainActivity");
            	transaction.commitAllowingStateLoss();
            }
        }
    }
    
    /**
     * true requests the first page and false the next page. Neither resets the manager's list.
     */
    protected void load(boolean fromStart) {
        requestList(fromStart, false, state.filter);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    protected void requestList(boolean fromStart, boolean reset, Map<Object,Object> filter) {
        NoticeManager manager = NoticeManager.getInstance();
        if (reset) {
            manager.resetList();
        }
        if (fromStart) {
            // A null filter is passed on as null. Otherwise only recognised keys survive in a new
            // map, so paging keys left by earlier load-more calls are dropped: {noticeTypeCode: X,
            // inshopNoticeParamDto.start: 40} becomes {noticeTypeCode: X}.
            if (filter != null) {
                // keep only the filter keys
                if (filter.containsKey("noticeTypeCode")) {
                    Object code = filter.get("noticeTypeCode");
                    filter = new HashMap(1);
                    filter.put("noticeTypeCode", code);
                } else if (filter.containsKey("inshopNoticeParamDto.emergencyLevel")) {
                    Object key = filter.get("inshopNoticeParamDto.emergencyLevel");
                    Object limit = filter.get("inshopNoticeParamDto.limit");
                    filter = new HashMap(1);
                    filter.put("inshopNoticeParamDto.emergencyLevel", key);
                    if (limit != null) {
                        filter.put("inshopNoticeParamDto.limit", limit);
                    }
                } else {
                    // No recognised key means an empty map, which requests the unfiltered first
                    // page.
                    filter = new HashMap(0);
                }
            }
            manager.refreshList(getActivity(), filter, listCallback);
        } else {
            if (filter == null) {
                filter = new HashMap(0);
            }
            // Writes paging keys into the given map. Called from load(), that map is state.filter
            // itself, so the keys stay there until the next first-page request rebuilds it. Start
            // advances by one page: with start 20 and limit 20 the request asks for start 40.
            filter.put("inshopNoticeParamDto.limit", state.getLimit());
            filter.put("inshopNoticeParamDto.noticeTypeCode", state.getNoticeTypeCode());
            filter.put("inshopNoticeParamDto.start", state.getStart() + state.getLimit());
            filter.put("inshopNoticeParamDto.sort", state.getSort());
            filter.put("inshopNoticeParamDto.dir", state.getDir());
            manager.loadMoreList(getActivity(), filter, listCallback);
        }
    }
    
	@Override
	public void onLoadMore() {
        load(false);
	}

    /**
     * Static, so it outlives fragment instances. The manager cache is cleared on the first call in
     * the process and whenever the stored user key changes. A null key is stored as null, so the
     * next call clears again.
     */
    private static String lastUserKey;
    
    protected void resetIfUserChanged() {
    	UserPrefs prefs = new UserPrefs(getActivity(), "userinfo");
    	String key = prefs.getUserKey();
        if (lastUserKey == null || !lastUserKey.equals(key)) {
            NoticeManager.getInstance().clearAll();
            lastUserKey = key;
        }
    }
    
    /**
     * Resets the footer helper and shows its loading state before requesting the first page.
     */
    protected void reload() {
        loader.reset();
        loader.showLoading();
        load(true);
    }
    
    /**
     * Stops both the pull-down and the load-more indicators together, whichever request finished.
     */
    protected void finishRefresh(){
    	listView.stopRefresh();
    	listView.stopLoadMore();
    	listView.setRefreshTime(null);
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_notification_list, container, false);
        ViewUtils.inject(this, view);
        // "info" binds to the title view and "effectTime" to the date view. The ViewBinder set
        // next takes over the binding of both.
        adapter = new SimpleAdapter(getActivity(),
                                    items, 
                                    R.layout.listview_item_notification, 
                                    new String[]{"info", "effectTime"}, 
                                    new int[]{R.id.item_title, R.id.item_date});
        adapter.setViewBinder(this);
        listView.setAdapter(adapter);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        loader = new ListRefreshHelper(footerView);
        loader.setListener(new NotificationListLoaderListener(this));
        titleBar.setCallback(this);
        // Runs before reload so that a user switch clears the manager's cache before the first
        // page is requested.
        resetIfUserChanged();
        reload();
        return view;
    }
    
    @Override
    @OnItemClick(R.id.notification_message_list)
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
    	
    	Intent intent = new Intent(getActivity(), NotificationDetailActivity.class);
    	// List positions start one row before the data, so position 1 is items index 0. The item
    	// goes under the same key that the detail fragment reads from its arguments.
    	intent.putExtra("notification_single_item_details", (NotificationListItemVo) items.get(position - 1).get("info"));
    	getActivity().startActivity(intent);
    }
    
    @Override
    @OnItemLongClick(R.id.notification_message_list)
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
            long id) {
    	// Copies every row into a selectable array, and the pressed row starts selected. A long
    	// press at position 3 selects arr[2], while position -1 from "doEdit" leaves all rows
    	// unselected. count comes from the adapter, which wraps items.
    	Intent intent = new Intent(getActivity(), NotificationListSelectionActivity.class);
    	int count = adapter.getCount();
    	NotificationListSelectableItemVo[] arr = new NotificationListSelectableItemVo[count];
    	for (int i = 0; i < count; i++) {
    		NotificationListSelectableItemVo noticeToSelect = NotificationListSelectableItemVo.toSelectable((NotificationListItemVo) items.get(i).get("info"));
    		if (position > 0 && (position - 1 == i)) {
    			noticeToSelect.setSelected(true);
    		}
    		arr[i] = noticeToSelect;
    	}
    	intent.putExtra("notification_list", arr);
    	// Passes the first visible position and the top child's pixel offset so the selection
    	// screen can restore the same scroll. With no visible child the offset is 0.
    	intent.putExtra("listview_first_visible_position", listView.getFirstVisiblePosition());
    	View firstChild = listView.getChildAt(0);
    	int offset = firstChild == null ? 0 : firstChild.getTop();
    	intent.putExtra("listview_top_offset", offset);
    	getActivity().startActivity(intent);
        return true;
    }
    
	@Override
    public void onPause() {
    	Log.w("百度统计", "NotificationListFragment.onPause()");
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    public void onResume() {
        // A read-status change sets both flags, so rows redraw with their new bold or normal
        // titles and the title bar refreshes. Deleted ids only mark the rows dirty.
        boolean dirty = false;
        boolean filterChanged = false;
        NoticeManager manager = NoticeManager.getInstance(); // 通知管理类
        
        if (manager.isReadStatusChanged()) {
        	filterChanged = true;
        	dirty = true;
        }
        // drop items whose ids are in the deleted set
        if (manager.hasDeletedItems()) {
        	dirty = true;
        	Set<Long> set = manager.getDeletedIds();
        	// Rows must be removed through the iterator; removing from items directly inside this
        	// loop would throw ConcurrentModificationException.
        	for(Iterator<Map<String,Object>> iterator = items.iterator();iterator.hasNext();) {
        		Map<String,Object> item = iterator.next();
        		if (set.contains(((NotificationListItemVo)item.get("info")).getId())) {
        			iterator.remove();
        		}
        	}
        }
        if (dirty) {
            adapter.notifyDataSetChanged();
        }
        if (filterChanged) {
            titleBar.refreshTitle();
        }
    	Log.w("百度统计", "NotificationListFragment.onResume()");
        StatService.onResume(this);
        super.onResume();
        
    }

	@Override
	public boolean setViewValue(View view, Object input, String text) {
		TextView textView = (TextView) view;
        switch (view.getId()) {
        case R.id.item_date:
        	textView.setText((input instanceof Date) ? dateFormat.format(((Date)input)) : text);
        	return true;
        case R.id.item_title:
        	bindTitle(input, textView);
        	return true;
        }
		return false;
	}

}
