package com.solnodor.sellersbussiness.platform.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.solnodor.sellersbussiness.platform.R;

/**
 * ListView that loads older rows when the user scrolls up to its top: the header row (position 0)
 * shows a spinner and OnRefreshListenerHeader.onRefresh runs once, until onRefreshCompleteHeader.
 */
public class DropdownListView extends ListView implements AbsListView.OnScrollListener {

    private final View loadingView;
    private OnRefreshListenerHeader refreshListener;
    /**
     * Set when onRefresh runs and cleared only by onRefreshCompleteHeader. If that is never
     * called, no further loads start.
     */
    private boolean refreshing;
    private int scrollState = SCROLL_STATE_IDLE;

    public DropdownListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View headView = LayoutInflater.from(context).inflate(R.layout.dropdown_lv_head, this, false);
        loadingView = headView.findViewById(R.id.loading);
        loadingView.setVisibility(View.GONE);
        // The header is not selectable and is added before any adapter is set. It takes list
        // position 0, so firstVisibleItem 0 means it is on screen.
        addHeaderView(headView, null, false);
        setOnScrollListener(this);
    }

    public void setOnRefreshListenerHead(OnRefreshListenerHeader listener) {
        this.refreshListener = listener;
    }

    public void onRefreshCompleteHeader() {
        refreshing = false;
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Kept here because onScroll gets no scroll state of its own.
        this.scrollState = scrollState;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only a user scroll reaching the top loads more, not the first layout of the list.
        if (firstVisibleItem == 0 && scrollState != SCROLL_STATE_IDLE && !refreshing && refreshListener != null) {
            refreshing = true;
            loadingView.setVisibility(View.VISIBLE);
            refreshListener.onRefresh();
        }
    }

    public interface OnRefreshListenerHeader {
        void onRefresh();
    }
}
