/*
 * Swipe-menu list with a pull-down-to-refresh header and a pull-up-to-load-more footer, both
 * driven by raw touch movement in onTouchEvent. A drag grows the header's visible height or the
 * footer's bottom margin, damped by a divisor of 1.8. Releasing past a threshold starts a refresh
 * or a load and calls IXListViewListener. The threshold is the header content height, measured
 * once by HeaderLayoutListener, for the header, and 50 pixels for the footer. A Scroller then
 * animates the header or footer back, and computeScroll applies each step to the part that
 * scrollTarget selects. Callers end each operation with stopRefresh or stopLoadMore. The footer
 * joins the list on the first setAdapter, and an optional empty-state view lives inside the
 * header.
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
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.solnodor.sellersbussiness.platform.R;
import com.solnodor.sellersbussiness.platform.util.commons.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 下拉 上拉 控件(通过获取手势判断)
 */
public class XListView extends SwipeMenuListView implements OnScrollListener {

    /**
     * -1 means there is no previous touch position; the next event then becomes the reference
     * point.
     */
    private float lastY = -1.0F;
    private Scroller scroller;
    /**
     * The caller's listener. This list registers itself with the superclass and forwards each
     * callback here.
     */
    private OnScrollListener scrollListener;
    private IXListViewListener xListViewListener;
    private XListViewHeader headerView;
    RelativeLayout headerContentLayout;
    private TextView headerTimeView;
    /**
     * Pull distance the header must exceed before release starts a refresh; it stays 0 until the
     * first layout.
     */
    int headerHeight;
    XListViewFooter footerView;
    /**
     * Last row count seen by onScroll, header and footer rows included; the touch code uses it to
     * detect the bottom of the list.
     */
    private int totalItemCount;
    private boolean pullRefreshEnabled = true;
    /**
     * Load-more starts off and has to be turned on through setPullLoadEnable.
     */
    private boolean pullLoadEnabled;
    private boolean refreshing = false;
    private boolean loadingMore;
    private boolean footerAdded = false;
    // 0：回弹头部，1：回弹底部
    private int scrollTarget;
    // Shown in the header whenever the adapter has no rows, from bindEmptyListView until hideEmptyListView.
    private View emptyView;
    /**
     * Set by bindEmptyListView and cleared by hideEmptyListView; layoutChildren shows the empty
     * view only while this is true.
     */
    private boolean emptyBound;

    public XListView(Context context) {
        super(context);
        initView(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public XListView(Context context, AttributeSet attrs,
                     int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Adds the drag delta to the header's current height. For example, with a visible height of
     * 40, a delta of 30 and a threshold of 60, the header grows to 70 and switches to the ready
     * state 1; at 50 it would get state 0. The state is left alone while a refresh runs or refresh
     * is disabled. setSelection(0) keeps the list pinned to the top so the growing header stays in
     * view.
     */
    private void updateHeader(float delta) {
        int height = (int) delta + this.headerView.getVisiableHeight();
        this.headerView.setVisiableHeight(height);
        if ((this.pullRefreshEnabled) && (!this.refreshing)) {
            if (this.headerView.getVisiableHeight() > this.headerHeight) {
                this.headerView.setState(1);
            } else {
                this.headerView.setState(0);
            }
        }
        setSelection(0);
    }

    /**
     * Builds the scroller, header and footer and hooks up the listeners.
     */
    private void initView(Context context) {
        this.scroller = new Scroller(context, new DecelerateInterpolator());
        // Calls super directly, because this class's own setOnScrollListener only stores the
        // caller's listener.
        super.setOnScrollListener(this);
        this.headerView = new XListViewHeader(context);
        this.headerContentLayout = ((RelativeLayout) this.headerView
                .findViewById(R.id.xlistview_header_content));
        this.headerTimeView = ((TextView) this.headerView
                .findViewById(R.id.xlistview_header_time));
        // The header is added at construction time, while the footer waits for setAdapter.
        addHeaderView(this.headerView);
        this.footerView = new XListViewFooter(context);
        // The header content has no height until it is laid out, so the threshold is read later,
        // on the first global layout.
        this.headerView.getViewTreeObserver().addOnGlobalLayoutListener(
                new HeaderLayoutListener(this));
    }

    /**
     * The bottom margin acts as the pull-up distance, and 50 pixels is the load threshold: a
     * margin of 60 shows state 1 and 30 shows state 0. A negative result is handed on but ignored
     * by setBottomMargin.
     */
    private void updateFooter(float delta) {
        int margin = (int) delta + this.footerView.getBottomMargin();
        if ((this.pullLoadEnabled) && (!this.loadingMore)) {
            if (margin > 50)
                this.footerView.setState(1);
            else {
                this.footerView.setState(0);
            }
        }
        this.footerView.setBottomMargin(margin);
    }

    /**
     * Only listeners that also implement XListViewScrollCallback hear about header and footer
     * movement.
     */
    private void notifyScrollListener() {
        if ((this.scrollListener instanceof XListViewScrollCallback))
            ((XListViewScrollCallback) this.scrollListener).onScrolling(this);
    }

    /**
     * Does nothing when the header is closed, or when it is refreshing and no taller than the
     * threshold. While refreshing, a taller header animates back to the threshold so the loading
     * state stays visible; otherwise it collapses to 0. For example, refreshing at a height of 90
     * with a threshold of 60 scrolls from 90 by -30 over 400 ms.
     */
    private void resetHeader() {
        int height = this.headerView.getVisiableHeight();
        if ((height != 0) && ((!this.refreshing) || (height > this.headerHeight))) {
            int target = 0;
            if ((this.refreshing) && (height > this.headerHeight))
                target = this.headerHeight;
            this.scrollTarget = 0;
            // scrollTarget is set to 0 before starting, so that computeScroll writes each step
            // into the header height.
            this.scroller.startScroll(0, height, 0, target - height, 400);
            invalidate();
        }
    }

    /**
     * Animates the footer margin back to 0 over 400 ms whenever it is open; scrollTarget 1 routes
     * the steps to the footer.
     */
    private void resetFooter() {
        int margin = this.footerView.getBottomMargin();
        if (margin > 0) {
            this.scrollTarget = 1;
            this.scroller.startScroll(0, margin, 0, -margin, 400);
            invalidate();
        }
    }

    /**
     * Shared by release past the footer threshold and by a footer click; it shows the loading
     * state and then asks the listener for more data.
     */
    final void startLoadMore() {
        this.loadingMore = true;
        this.footerView.setState(2);
        if (this.xListViewListener != null)
            this.xListViewListener.onLoadMore();
    }

    /**
     * Only acts during a refresh. Because refreshing is cleared first, resetHeader then collapses
     * the header fully to 0.
     */
    public void stopRefresh() {
        if (this.refreshing) {
            this.refreshing = false;
            resetHeader();
        }
    }

    /**
     * true expands the header and refreshes through startRefresh. false marks a refresh and
     * notifies the listener without changing the header's height. A call during a refresh does
     * nothing in either case.
     */
    public void setRefreshing(Boolean expandHeader) {
        if (expandHeader.booleanValue()) {
            startRefresh();
        } else {
            if (this.refreshing)
                return;

            this.refreshing = true;
            this.headerView.setState(2);
            if (this.xListViewListener != null)
                this.xListViewListener.onRefresh();
        }
    }

    /**
     * The footer is re-enabled even when no load was running.
     */
    public void stopLoadMore() {
        if (this.loadingMore) {
            this.loadingMore = false;
            this.footerView.setState(0);
        }
        this.footerView.setEnabled(true);
    }

    /**
     * updateHeader runs while refreshing is still false, so the height grows by exactly the
     * threshold. From a closed header that is 0 + 60 = 60, which is not above 60, so it gets state
     * 0 before being set to 2, and resetHeader finds nothing to animate. If the threshold is still
     * 0 before the first layout, the header does not open.
     */
    public void startRefresh() {
        if (this.refreshing)
            return;

        updateHeader(this.headerHeight);
        this.refreshing = true;
        this.headerView.setState(2);
        if (this.xListViewListener != null)
            this.xListViewListener.onRefresh();
        resetHeader();
    }

    /**
     * Same as setRefreshing; true opens the header.
     */
    public void startRefresh(boolean expandHeader) {
        setRefreshing(expandHeader);
    }

    /**
     * Also only forwards to setRefreshing; no footer loading is involved.
     */
    public void setLoading(boolean expandHeader) {
        setRefreshing(expandHeader);
    }

    /**
     * The empty view is inflated once, with the header as its layout parent but not attached, and
     * then added below the header content. The vertical orientation stacks it there. Later calls
     * only change its image and text. requestLayout makes layoutChildren decide its visibility
     * again.
     */
    public void bindEmptyListView(int imageRes, int textRes) {
        if (this.emptyView == null) {
            this.emptyView = LayoutInflater.from(getContext()).inflate(R.layout.xlistview_empty_view, this.headerView, false);
            this.headerView.setOrientation(LinearLayout.VERTICAL);
            this.headerView.addView(this.emptyView);
        }
        ((ImageView) this.emptyView.findViewById(R.id.empty_list_img)).setImageResource(imageRes);
        ((TextView) this.emptyView.findViewById(R.id.empty_list_text)).setText(textRes);
        this.emptyBound = true;
        requestLayout();
    }

    /**
     * The view is kept for reuse; only the flag and the visibility change.
     */
    public void hideEmptyListView() {
        this.emptyBound = false;
        if (this.emptyView != null)
            this.emptyView.setVisibility(View.GONE);
    }

    /**
     * Before each layout pass, the empty view is shown only when it is bound and the list adapter
     * is missing or empty.
     */
    @Override
    protected void layoutChildren() {
        if (this.emptyView != null)
            this.emptyView.setVisibility(this.emptyBound && (getAdapter() == null || getAdapter().isEmpty()) ? View.VISIBLE : View.GONE);
        super.layoutChildren();
    }

    /**
     * Each step of the Scroller is written into the header height or the footer margin, depending
     * on scrollTarget. postInvalidate asks for the next frame until the animation ends.
     */
    @Override
    public void computeScroll() {
        if (this.scroller.computeScrollOffset()) {
            if (this.scrollTarget == 0)
                this.headerView.setVisiableHeight(this.scroller.getCurrY());
            else {
                this.footerView.setBottomMargin(this.scroller.getCurrY());
            }
            postInvalidate();
            notifyScrollListener();
        }
        super.computeScroll();
    }

    /**
     * The stored count lets the touch handling check whether the last row is visible.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        this.totalItemCount = totalItemCount;
        if (this.scrollListener != null)
            this.scrollListener.onScroll(view, firstVisibleItem,
                    visibleItemCount, totalItemCount);
    }

    @Override
    public void onScrollStateChanged(AbsListView view,
                                     int scrollState) {
        if (this.scrollListener != null)
            this.scrollListener.onScrollStateChanged(view, scrollState);
    }

    /**
     * Handles pull gestures before passing every event on to the normal list touch handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Covers a gesture whose DOWN event never got here, so the first delta is not measured
        // from -1.
        if (this.lastY == -1.0F) {
            this.lastY = event.getRawY();
        }
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                this.lastY = event.getRawY();
                break;

            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves down. lastY is updated at once, so each MOVE only
                // adds its own small step.
                float deltaY = event.getRawY() - this.lastY;
                this.lastY = event.getRawY();
                System.out.println("数据监测：" + getFirstVisiblePosition() + "---->"
                        + getLastVisiblePosition());
                // At the top, the header takes the drag when it is already open or the finger
                // moves down. The 1.8 divisor damps it, so a 90-pixel drag opens the header by 50.
                if ((getFirstVisiblePosition() == 0)
                        && ((this.headerView.getVisiableHeight() > 0) || (deltaY > 0.0F))) {
                    updateHeader(deltaY / 1.8F);
                    notifyScrollListener();
                } else if ((getLastVisiblePosition() == this.totalItemCount - 1)
                        && ((this.footerView.getBottomMargin() > 0) || (deltaY < 0.0F)))
                    updateFooter(-deltaY / 1.8F);
                break;

            // Release, cancel and any other action end the gesture, decide whether to start work,
            // and spring the header or footer back.
            default:
                this.lastY = -1.0F;

                // Refresh starts only when refresh is enabled, none is running and the header is
                // taller than the threshold; resetHeader then shrinks it to the threshold or to 0.
                if (getFirstVisiblePosition() == 0) {
                    if ((this.pullRefreshEnabled) && (!this.refreshing)
                            && (this.headerView.getVisiableHeight() > this.headerHeight)) {
                        this.refreshing = true;
                        this.headerView.setState(2);
                        if (this.xListViewListener != null)
                            this.xListViewListener.onRefresh();
                    }
                    this.resetHeader();
                }

                // Load starts only when load is enabled, none is running and the margin exceeds
                // 50; resetFooter then animates the margin back to 0.
                if (getLastVisiblePosition() == this.totalItemCount - 1) {
                    if ((this.pullLoadEnabled) && (!this.loadingMore)
                            && (this.footerView.getBottomMargin() > 50))
                        this.startLoadMore();
                    resetFooter();
                }
                break;
        }

        // The superclass still receives every event, so normal scrolling and the swipe menu keep
        // working during pulls.
        return super.onTouchEvent(event);
    }

    /**
     * The flag keeps the footer from being added twice when the adapter is replaced; it is added
     * before the adapter is set.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        if (!this.footerAdded) {
            this.footerAdded = true;
            addFooterView(this.footerView);
        }
        super.setAdapter(adapter);
    }

    /**
     * Only stored; the superclass keeps this list as its scroll listener and forwards each
     * callback to the stored one.
     */
    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        this.scrollListener = listener;
    }

    /**
     * When disabled, the footer content collapses and clicks do nothing. When enabled, any loading
     * flag is cleared, the content is shown in the normal state, and a click starts a load.
     */
    public void setPullLoadEnable(boolean enable) {
        this.pullLoadEnabled = enable;
        if (!this.pullLoadEnabled) {
            this.footerView.hide();
            this.footerView.setOnClickListener(null);
        } else {
            this.loadingMore = false;
            this.footerView.show();
            this.footerView.setState(0);
            this.footerView.setOnClickListener(new FooterClickListener(this));
        }
    }

    public void setPullRefreshEnable(boolean enable) {
        this.pullRefreshEnabled = enable;
        // Invisible content still takes up space, and the header can still be pulled while refresh
        // is off.
        if (!this.pullRefreshEnabled)
            this.headerContentLayout.setVisibility(View.INVISIBLE);
        else
            this.headerContentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The argument only decides whether the label changes; the text shown is the current time,
     * formatted for the Chinese locale.
     */
    public void setRefreshTime(String time) {
        if (StringUtils.isNotEmpty(time))
            this.headerTimeView.setText(new SimpleDateFormat(
                    "yyyy年MM月dd日 HH:mm", Locale.CHINA).format(new Date()));
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.xListViewListener = listener;
    }

    /**
     * onRefresh is called when a refresh starts and onLoadMore when a load starts; the listener
     * answers with stopRefresh or stopLoadMore.
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /** A scroll listener that is also told about every header/footer animation step. */
    public interface XListViewScrollCallback extends OnScrollListener {
        /**
         * Called on each header pull step and on each header or footer animation frame, with this
         * list as the argument.
         */
        void onScrolling(View view);
    }

    /** Takes the header content's height once it is first laid out; it is the pull threshold. */
    static class HeaderLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private final XListView listView;

        HeaderLayoutListener(XListView listView) {
            this.listView = listView;
        }

        /**
         * Removes itself after the first call, so the threshold stays at the content height from
         * the first layout.
         */
        @Override
        public void onGlobalLayout() {
            this.listView.headerHeight = this.listView.headerContentLayout.getHeight();
            this.listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

    static class FooterClickListener implements View.OnClickListener {
        private final XListView listView;

        FooterClickListener(XListView listView) {
            this.listView = listView;
        }

        @Override
        public void onClick(View v) {
            // Uses the same path as a pull past the threshold, so the footer shows the loading
            // state and the listener is asked for more.
            this.listView.startLoadMore();
        }
    }

}
