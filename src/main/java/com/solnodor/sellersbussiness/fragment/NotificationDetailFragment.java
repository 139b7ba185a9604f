/*
 * Shows one notification's detail. The header (title plus effect time) comes from a list item,
 * taken either from the fragment arguments or from NoticeManager's cache by id, while the body is
 * requested through NoticeManager and delivered to detailCallback. A NotificationDetailState built
 * with this fragment is shared with the callbacks and the loader listener, and it holds the
 * current, loaded, previous and next ids, the read flag and the merchant notice id. Title-bar
 * actions "prev", "next" and "delete" arrive through onAction. Navigation shows cached header data
 * at once and then reloads, and delete goes ahead only when both merchantNoticeId and loadedId are
 * set.
 */
package com.solnodor.sellersbussiness.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.bean.notification.NotificationListItemVo;
import com.solnodor.sellersbussiness.bean.notification.NotificationVo;
import com.solnodor.sellersbussiness.control.ActionCallback;
import com.solnodor.sellersbussiness.control.ImageOnDemandHtmlTextView;
import com.solnodor.sellersbussiness.control.ListRefreshHelper;
import com.solnodor.sellersbussiness.control.NotificationDetailTitleBarView;
import com.solnodor.sellersbussiness.parse.response.ResponseHandler;
import com.solnodor.sellersbussiness.request.notice.NoticeManager;
import com.solnodor.sellersbussiness.request.notice.RequestCallback;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 通知详情页面
 */
public class NotificationDetailFragment extends Fragment implements ActionCallback {
    
    @ViewInject(R.id.notification_title)
    TextView titleText; //  通知标题
    
    @ViewInject(R.id.content)
    ImageOnDemandHtmlTextView contentView; // 通知内容
    
    @ViewInject(R.id.title_bar)
    NotificationDetailTitleBarView titleBar; // 导航条
    
    @ViewInject(R.id.detail_loading)
    View loadingView;
    
    ListRefreshHelper loader;
    /**
     * Used only by showHeader, which puts the formatted time on a second line under the title.
     */
    protected SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    
    /**
     * Built with this fragment so the callback can reach back into its views and state when the
     * detail response arrives.
     */
    protected RequestCallback<NotificationVo, ResponseHandler> detailCallback =
            new NotificationDetailLoadCallback(this);
    
    RequestCallback<Void, ResponseHandler> deleteCallback = new NotificationDetailDeleteCallback(this);

    /**
     * Shared with the callbacks and the loader listener created with this fragment, so every one
     * of them reads and writes the same ids and read flag.
     */
    NotificationDetailState state = new NotificationDetailState(this);
    
    /**
     * Counterpart of hideButtons: re-enables both title-bar buttons that loadDetail disables.
     */
    final void showButtons() {
        titleBar.setNavigationButtonStatus(true);
        titleBar.setDeleteButtonStatus(true);
    }

    /**
     * The buttons stay disabled for the whole request. loader is created in onCreateView, so this
     * must not run before that point.
     */
    private void loadDetail(long id) {
        hideButtons();
        loader.reset();
        loader.showLoading();
        NoticeManager.getInstance().requestDetail(id, getActivity(), detailCallback);
    }
    
    private void loadDetailFrom(NotificationListItemVo item) {
        NotificationDetailFragment.this.loadDetail(item.getId());
    }
    
    /**
     * A null id means there is no neighbour in that direction, so only the toast shows and nothing
     * loads. On a cache hit the header and read flag update immediately and the old body is
     * cleared. The detail request is sent whether or not the cache had the item.
     */
    private void onNavigate(Long id, String toastMessage) {
        if (id != null) {
            NoticeManager manager = NoticeManager.getInstance();
            NotificationListItemVo item = manager.findItem(id);
            if (item != null) {
                showHeader(item);
                contentView.setText("");
                state.read = item.hasRead();
            }
            loadDetail(id);
        } else {
            Toast.makeText(getActivity(), toastMessage, Toast.LENGTH_SHORT).show();
        }
    }

    // disable navigation and delete buttons while loading
    final void hideButtons() {
        titleBar.setNavigationButtonStatus(false);
        titleBar.setDeleteButtonStatus(false);
    }
    
    /**
     * Also records the item's id as state.currentId, so every header change moves the current id
     * with it.
     */
    final void showHeader(NotificationListItemVo item) {
        titleText.setText(item.getTitle() + "\n" +
                          dateFormat.format(item.getEffectTime()));
        state.currentId = item.getId();
    }
    
    @Override
    public void onAction(String action, View sender, Object data) {
        // Action names are compared ignoring case, so "PREV" also navigates back.
        if ("prev".equalsIgnoreCase(action)) {
            onNavigate(state.previousId, getResources().getString(R.string.last_notification_note));
        } else if ("next".equalsIgnoreCase(action)) {
            onNavigate(state.nextId, getResources().getString(R.string.first_notification_note));
        } else if ("delete".equalsIgnoreCase(action)) {
            // Deletion needs both ids from a completed load; otherwise nothing is sent and only a
            // debug log line records it.
            if (state.merchantNoticeId != null && state.loadedId != null) {
                Map<Object, Object> map = new HashMap<Object, Object>();
                map.put(new String("noticeIds"), state.merchantNoticeId);
                map.put(new String("id"), state.loadedId);
                NoticeManager.getInstance().delete(getActivity(), map, deleteCallback);
            } else {
                LogUtils.d("Current id is not loaded, deletion aborted");
            }
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_notification_detail, container, false);
        // Injection must come before any use of the annotated views below, such as titleBar on the
        // next line.
        ViewUtils.inject(this, view);
        titleBar.setCallback(this);
        // The list screen passes the tapped item under this key. The code below assumes it is
        // present and non-null.
        NotificationListItemVo item = getArguments().getParcelable(
                "notification_single_item_details");
        showHeader(item);
        // Lets links inside the HTML body respond to taps.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        // The loader has to exist before loadDetailFrom, because loadDetail calls loader.reset()
        // and showLoading().
        loader = new ListRefreshHelper(loadingView);
        loader.setListener(new NotificationDetailLoaderListener(this));
        state.read = item.hasRead();
        loadDetailFrom(item);
        return view;
    }
    
    @Override
    public void onPause() {
    	Log.w("百度统计", "NotificationDetailFragment.onPause()");
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    public void onResume() {
    	Log.w("百度统计", "NotificationDetailFragment.onResume()");
    	super.onResume();
    	StatService.onResume(this);
    }
}
