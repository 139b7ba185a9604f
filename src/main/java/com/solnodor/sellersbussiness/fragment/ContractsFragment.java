/*
 * Recent-contacts tab whose rows live in the application-wide list and adapter held by
 * MyApplication. onRefresh cancels any running history request, clears that shared list and starts
 * an HttpRequestTask to the history endpoint, with results going to ContractsHistoryCallback.
 * onLoadMore instead pages older contacts out of the local database, using lastTime as the cursor.
 * onResume resets the list to a loading state and reattaches the shared adapter, and onPause
 * cancels the pending request.
 */
package com.solnodor.sellersbussiness.fragment;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.application.MyApplication;
import com.solnodor.sellersbussiness.control.ListRefreshHelper;
import com.solnodor.sellersbussiness.control.XListView;
import com.solnodor.sellersbussiness.control.XListViewListener;
import com.solnodor.sellersbussiness.entities.RecentContractsEntity;
import com.solnodor.sellersbussiness.parse.bean.BeanResponseParser;
import com.solnodor.sellersbussiness.task.HttpRequestTask;
import com.solnodor.sellersbussiness.util.LogUtil;
import com.solnodor.sellersbussiness.util.UserPrefs;
import com.solnodor.sellersbussiness.util.commons.RequestCanceller;
import com.solnodor.sellersbussiness.util.commons.ToastUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContractsFragment extends Fragment implements XListViewListener {

    XListView contactList;
    /**
     * Paging cursor: each non-empty page from onLoadMore moves it to the time of that page's last
     * row.
     */
    Date lastTime = null;
    List<RecentContractsEntity> recentContacts = null;
    UserPrefs userPrefs;
    DbUtils dbManager;
    ListRefreshHelper listRefreshHelper;
    TextView headerText;
    int pageCount;
    private Context context;
    private Handler handler = new Handler();
    private HttpRequestTask historyRequest;
    MyApplication app;

    private void initViews(View layout) {
        dbManager = DbUtils.create(this.context);
        dbManager.b(true);
        dbManager.a(false);
        headerText = (TextView) getActivity().findViewById(R.id.top_title_tv);
        userPrefs = new UserPrefs(getActivity(), "userinfo");

        contactList = (XListView) layout.findViewById(R.id.RecentContact_list);
        contactList.setXListViewListener(this);
        contactList.setPullLoadEnable(true);
        contactList.setDivider(null);

        listRefreshHelper = new ListRefreshHelper(layout);
        // A transparent selector, so pressed rows show no highlight.
        contactList.setSelector(new ColorDrawable(0x00000000));
    }

    private void bindListeners() {
        // The user id is read once, at bind time, and kept by the item listener.
        final String realId = userPrefs.getUserId();
        contactList.setOnItemClickListener(new ContractsItemClickListener(this, realId));
        listRefreshHelper.setOnRetryListener(new ContractsRetryListener(this));
    }

    /**
     * Logs a failure. If cancel throws, historyRequest stays set, because the null assignment is
     * skipped.
     */
    private void cancelRequest() {
        try {
            if (historyRequest != null) {
                RequestCanceller.cancel(historyRequest);
                historyRequest = null;
            }
        } catch (Exception e) {
            LogUtil.error(e.getMessage(), e);
        }
    }

    final void finishRefresh() {
        contactList.stopRefresh();
        contactList.stopLoadMore();
        // Ends both pull animations so no spinner is left running.
        contactList.setRefreshTime(null);
    }

    /**
     * Same as cancelRequest, but failures are dropped without logging.
     */
    private void cancelRequestQuietly() {
        try {
            if (historyRequest != null) {
                RequestCanceller.cancel(historyRequest);
                historyRequest = null;
            }
        } catch (Exception ignored) {}
    }

    @Override public void onRefresh() {
        // 下拉刷新
        try {
            cancelRequest();
            // The shared list is emptied before the request starts, and the adapter is not
            // notified here.
            app.getRecentContacts().clear();
            Map<Object, Object> params = new HashMap<Object, Object>();
            params.put("jsonpCallback", "");
            params.put("sut", this.userPrefs.getSut());
            final String realId = this.userPrefs.getUserId();
            historyRequest = new HttpRequestTask(getActivity(), "http://webim.shop.example/csr/inshop/history.action", params,
                new BeanResponseParser(), (new ContractsHistoryCallback(this, realId)));
            // Any exception while building or starting the task is caught below and only logged,
            // which leaves the shared list empty.
            historyRequest.start(new String[0]);
        } catch (Exception e) {
            LogUtil.error(e.getMessage(), e);
        }
    }

    @Override public void onLoadMore() {
        List<RecentContractsEntity> recentContacts = null;
        try {
            // Results are ordered by time with the descending flag, so the last row returned is
            // the oldest and becomes the next cursor.
            recentContacts = dbManager.b(Selector.from(RecentContractsEntity.class).a("time", "<", lastTime)
                .b("csrId", "=", this.userPrefs.getUserId()).orderBy("time", true).a(20));
        } catch (DbException e) {
            // On a database error recentContacts stays null, which leads to the "no more contacts"
            // toast below.
            LogUtil.error(e.getMessage());
        }
        if (recentContacts != null && recentContacts.size() > 0) {
            // For example, a page whose rows have times 500, 300 and 100 sets lastTime to 100 for
            // the next call.
            lastTime = recentContacts.get(recentContacts.size() - 1).getTime();
            app.getRecentContacts().addAll(recentContacts);
            app.getRecentContactsAdapter().notifyDataSetChanged();
        } else {
            // Shown both when the page is empty and when the query failed.
            ToastUtils.show(getActivity(), "没有更多联系人了", "i");
        }
        // Called on every path so the load-more footer always stops.
        finishRefresh();
    }

    public void refreshView() {
        try {
            finishRefresh();
            listRefreshHelper.reset();
            listRefreshHelper.showLoading();
            // The list is hidden while the helper shows loading. Pull-to-refresh is turned off,
            // and load-more stays on.
            contactList.setVisibility(View.GONE);
            contactList.setPullRefreshEnable(false);
            contactList.setPullLoadEnable(true);
            // The same application-wide adapter is reattached on each resume, so rows kept in
            // MyApplication survive view recreation.
            contactList.setAdapter(app.getRecentContactsAdapter());
        }catch (Exception ex)
        {
            LogUtil.error(ex.getMessage(), ex);
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.context = this.getActivity();
        // This sets a static prefix, so it changes the tag of all xUtils LogUtils output in the
        // process.
        LogUtils.customTagPrefix = "ContractsFragment";
        View v = inflater.inflate(R.layout.tab_fragment_contacts, null);
        app = ((MyApplication) context.getApplicationContext());
        initViews(v);
        // bindListeners reads userPrefs and listRefreshHelper, so it must follow initViews.
        bindListeners();
        // The first load is deferred by 100 ms through this fragment's handler, after the view has
        // been returned.
        handler.postDelayed(new ContractsLoadRunnable(this), 100);
        return v;
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
    }

    @Override public void onPause() {
        Log.w("百度统计", "ContractsFragment.onPause()");
        super.onPause();
        // An in-flight history request is dropped when the tab pauses, and any failure to cancel
        // is ignored.
        cancelRequestQuietly();
        StatService.onPause(this);
    }

    @Override public void onResume() {
        Log.w("百度统计", "ContractsFragment.onResume()");
        super.onResume();
        // Resets the list and its loading state on every resume, the first one included.
        this.refreshView();
        StatService.onResume(this);
    }

}
