/*
 * Drags with the list at its top grow the header's visible height, and drags at its end grow the
 * footer's bottom margin, both scaled down by DAMPING. On release a header taller than
 * headerHeight starts a refresh and a footer margin over PULL_LOAD_MARGIN starts a load, each
 * calling the listener; then the shared Scroller animates the header or footer back, with
 * computeScroll applying each step. The refreshing and loadingMore flags block repeat calls until
 * stopRefresh or stopLoadMore clears them. The empty view lives inside the header and is shown or
 * hidden in layoutChildren.
 */
package com.solnodor.sellersbussiness.platform.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.Scroller;
import android.widget.TextView;

import com.solnodor.sellersbussiness.platform.R;

/**
 * ExpandableListView with XListView's pull-down refresh header, pull-up load-more footer and
 * empty-list view (same header/footer views and states: 0 normal, 1 ready, 2 loading).
 */
public class XExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

    /**
     * Finger travel is divided by this: a 90 px drag adds 50 px of header height.
     */
    private static final float DAMPING = 1.8F;
    /**
     * Footer margin in pixels beyond which a release loads more and the footer shows state 1.
     */
    private static final int PULL_LOAD_MARGIN = 50;

    /**
     * -1 means no previous position; it is reset on release or cancel, so the next event starts a
     * new drag.
     */
    private float lastY = -1.0F;
    private final Scroller scroller;
    private IXListViewListener listener;
    private final XListViewHeader headerView;
    private final View headerContentLayout;
    private final TextView headerTimeView;
    /**
     * Stays 0 until the first global layout measures the header content; until then any pulled
     * height exceeds it.
     */
    private int headerHeight;
    private final XListViewFooter footerView;
    /**
     * Count reported by onScroll, header and footer included, so totalItemCount - 1 is the
     * footer's position.
     */
    private int totalItemCount;
    private boolean pullLoadEnabled;
    private boolean refreshing;
    private boolean loadingMore;
    private boolean footerAdded;
    // true while the scroller animates the footer margin, false for the header height
    private boolean scrollFooter;
    private View emptyView;
    private boolean emptyBound;

    public XExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context, new DecelerateInterpolator());
        setOnScrollListener(this);
        headerView = new XListViewHeader(context);
        headerContentLayout = headerView.findViewById(R.id.xlistview_header_content);
        headerTimeView = (TextView) headerView.findViewById(R.id.xlistview_header_time);
        addHeaderView(headerView);
        footerView = new XListViewFooter(context);
        // The height is measured once and the listener removed after it runs, so later size
        // changes of the header content are not picked up.
        headerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                headerHeight = headerContentLayout.getHeight();
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        // The footer is added only on the first call, before the adapter is set, so a later
        // setAdapter does not add it twice.
        if (!footerAdded) {
            footerAdded = true;
            addFooterView(footerView);
        }
        super.setAdapter(adapter);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnabled = enable;
        // When disabled the footer is hidden and unclickable, and updateFooter stops changing its
        // state.
        if (!enable) {
            footerView.hide();
            footerView.setOnClickListener(null);
        } else {
            // Enabling also clears loadingMore, dropping any load still marked as running.
            loadingMore = false;
            footerView.show();
            footerView.setState(0);
            footerView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLoadMore();
                }
            });
        }
    }

    /** true also opens the header to its full height; both call onRefresh unless already refreshing. */
    public void startRefresh(boolean expandHeader) {
        // Returns without calling onRefresh again while a refresh is running.
        if (refreshing)
            return;
        // updateHeader adds headerHeight to the current visible height, so a closed header opens
        // to exactly headerHeight.
        if (expandHeader)
            updateHeader(headerHeight);
        refreshing = true;
        headerView.setState(2);
        if (listener != null)
            listener.onRefresh();
        // With refreshing set, resetHeader only shrinks a header taller than headerHeight; one
        // just opened to headerHeight stays open until stopRefresh.
        if (expandHeader)
            resetHeader();
    }

    /**
     * Once refreshing is false, resetHeader animates the header from its current height down to 0.
     */
    public void stopRefresh() {
        if (refreshing) {
            refreshing = false;
            resetHeader();
        }
    }

    /**
     * Only the footer state is reset; its margin is animated back by resetFooter on release.
     */
    public void stopLoadMore() {
        if (loadingMore) {
            loadingMore = false;
            footerView.setState(0);
        }
    }

    public void setRefreshTime(String time) {
        if (time != null)
            headerTimeView.setText(time);
    }

    /** Shows the image and text in the header whenever the adapter has no groups, until hideEmptyListView. */
    public void bindEmptyListView(int imageRes, int textRes) {
        // The empty view is inflated and added to the header only once; later calls just replace
        // its image and text.
        if (emptyView == null) {
            emptyView = LayoutInflater.from(getContext()).inflate(R.layout.xlistview_empty_view, headerView, false);
            headerView.setOrientation(LinearLayout.VERTICAL);
            headerView.addView(emptyView);
        }
        ((ImageView) emptyView.findViewById(R.id.empty_list_img)).setImageResource(imageRes);
        ((TextView) emptyView.findViewById(R.id.empty_list_text)).setText(textRes);
        emptyBound = true;
        // A new layout makes layoutChildren re-check the adapter and set the empty view's
        // visibility.
        requestLayout();
    }

    public void hideEmptyListView() {
        emptyBound = false;
        if (emptyView != null)
            emptyView.setVisibility(View.GONE);
    }

    @Override
    protected void layoutChildren() {
        // The empty view shows only while it is bound and the adapter is missing or reports empty;
        // every layout pass re-checks this as items change.
        if (emptyView != null) {
            ListAdapter adapter = getAdapter();
            emptyView.setVisibility(emptyBound && (adapter == null || adapter.isEmpty()) ? View.VISIBLE : View.GONE);
        }
        super.layoutChildren();
    }

    private void startLoadMore() {
        loadingMore = true;
        footerView.setState(2);
        if (listener != null)
            listener.onLoadMore();
    }

    /**
     * Grows or shrinks the header by delta pixels; outside a refresh it shows state 1 once taller
     * than headerHeight and 0 otherwise, and setSelection(0) keeps the list pinned at the top
     * while it grows.
     */
    private void updateHeader(float delta) {
        headerView.setVisiableHeight((int) delta + headerView.getVisiableHeight());
        if (!refreshing)
            headerView.setState(headerView.getVisiableHeight() > headerHeight ? 1 : 0);
        setSelection(0);
    }

    private void updateFooter(float delta) {
        // For example a margin of 40 plus a 15 px pull gives 55, over 50, so the footer shows
        // state 1 unless loading is disabled or running.
        int margin = (int) delta + footerView.getBottomMargin();
        if (pullLoadEnabled && !loadingMore)
            footerView.setState(margin > PULL_LOAD_MARGIN ? 1 : 0);
        footerView.setBottomMargin(margin);
    }

    private void resetHeader() {
        int height = headerView.getVisiableHeight();
        // No animation when the header is already closed, or when a refresh is running and the
        // header is no taller than headerHeight.
        if (height == 0 || (refreshing && height <= headerHeight))
            return;
        // Refreshing with height 180 and headerHeight 120 animates from 180 by -60 over 400 ms;
        // otherwise it animates to 0.
        int target = refreshing ? headerHeight : 0;
        // One Scroller serves both views, so this flag tells computeScroll which one to move, and
        // a new animation takes over from the previous one.
        scrollFooter = false;
        scroller.startScroll(0, height, 0, target - height, 400);
        invalidate();
    }

    private void resetFooter() {
        int margin = footerView.getBottomMargin();
        if (margin > 0) {
            scrollFooter = true;
            // Animates the margin from its current value to 0 over 400 ms.
            scroller.startScroll(0, margin, 0, -margin, 400);
            invalidate();
        }
    }

    @Override
    public void computeScroll() {
        // Each frame applies the scroller's current value and asks for another frame until the
        // animation ends.
        if (scroller.computeScrollOffset()) {
            if (scrollFooter)
                footerView.setBottomMargin(scroller.getCurrY());
            else
                headerView.setVisiableHeight(scroller.getCurrY());
            postInvalidate();
        }
        super.computeScroll();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An event arriving with no stored position records it, so the first move gives a delta of
        // 0.
        if (lastY == -1.0F)
            lastY = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = event.getRawY() - lastY;
                lastY = event.getRawY();
                // The header is checked first: it moves only if already visible or the finger is
                // moving down; the footer uses -deltaY so an upward drag grows its margin.
                if (getFirstVisiblePosition() == 0 && (headerView.getVisiableHeight() > 0 || deltaY > 0))
                    updateHeader(deltaY / DAMPING);
                else if (getLastVisiblePosition() == totalItemCount - 1
                        && (footerView.getBottomMargin() > 0 || deltaY < 0))
                    updateFooter(-deltaY / DAMPING);
                break;
            // Covers release, cancel and any other action: the drag ends here.
            default:
                lastY = -1.0F;
                if (getFirstVisiblePosition() == 0) {
                    // With headerHeight 120 and a visible height of 150, release starts a refresh
                    // and resetHeader then animates the header to 120.
                    if (!refreshing && headerView.getVisiableHeight() > headerHeight) {
                        refreshing = true;
                        headerView.setState(2);
                        if (listener != null)
                            listener.onRefresh();
                    }
                    resetHeader();
                }
                if (getLastVisiblePosition() == totalItemCount - 1) {
                    // A load starts only when enabled, not already loading and pulled past
                    // PULL_LOAD_MARGIN; the margin is animated back to 0 in every case.
                    if (pullLoadEnabled && !loadingMore && footerView.getBottomMargin() > PULL_LOAD_MARGIN)
                        startLoadMore();
                    resetFooter();
                }
                break;
        }
        // The event still reaches ExpandableListView so normal scrolling and item clicks keep
        // working.
        return super.onTouchEvent(event);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Kept for onTouchEvent, which compares the last visible position with totalItemCount - 1.
        this.totalItemCount = totalItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Both methods are called synchronously from touch handling, startRefresh or a footer tap; the
     * caller ends them with stopRefresh or stopLoadMore.
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
