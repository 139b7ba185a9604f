/*
 * A TextView that acts as a drop-down selector: tapping it opens a PopupWindow holding a list, and
 * picking a row copies that row's 'info' value into the text, closes the popup and notifies the
 * OnItemSeletedListener. Adapter items must be Maps with an 'info' entry. Arrow size, popup width
 * and offset are scaled from a 1080x1920 layout to the real screen by getProperPixel, and
 * setAdapter and forceUpdateAdapter keep the shown text in step with the list.
 */
package com.solnodor.sellersbussiness.butler.notification.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.platform.util.AppUtils;

import java.util.Map;

/**
 * 顶部消息提醒 view,支持弹出式显示提示框
 */
public class NotificationCustomSpinner extends TextView {

    private NotificationCustomSpinner topButton;
    /**
     * Called on every row click without a null check, so it must be set before the list can be
     * clicked or before forceUpdateAdapter runs with items.
     */
    private OnItemSeletedListener changListener;
    protected PopupWindow popup = null;
    protected CornerListView mListView;
    private Context mContext;


    public NotificationCustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        topButton = this;
        initView(mContext);
    }

    /**
     * Scales design pixels from a 1080x1920 layout: on a 720x1280 screen, (80, 60) gives
     * 720*80/1080 = 53 (truncated) and 1280*60/1920 = 40.
     */
    private int[] getProperPixel(int w, int h) {
        int[] rt = new int[2];
        rt[0] = (int) (AppUtils.getScreenWidth(mContext) * (w / 1080.0));
        rt[1] = (int) (AppUtils.getScreenHeight(mContext) * (h / 1920.0));
        return rt;
    }

    @SuppressLint("NewApi")
    private void initView(final Context context) {

        int[] properSize = getProperPixel(80, 60); // 箭头大小
        Drawable nav_down = getResources().getDrawable(R.drawable.back_down);
        nav_down.setBounds(0, 0, properSize[0], properSize[1]);
        topButton.setCompoundDrawables(null, null, nav_down, null);

        // Each tap reports the event to StatService, even while the popup is already showing.
        topButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                initPopupWindow(context);
                StatService.onEvent(mContext, "BackgroundSwitchNotification", "后台通知-切换通知", 1);
            }
        });

        // 定义下拉列表
        mListView = new CornerListView(context);

        // The list is built once here and later becomes the popup's content view.
        mListView.setScrollbarFadingEnabled(true);
        mListView.setBackgroundColor(mContext.getResources().getColor(R.color.gray));
        mListView.setBackgroundResource(R.drawable.shape_bg_notification_listview);
        mListView.setCacheColorHint(238238238); // shape定义的颜色值

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                @SuppressWarnings("unchecked")
                Map<?, ?> map = (Map<?, ?>) parent.getItemAtPosition(position);
                topButton.setText(String.valueOf(map.get("info")));
                // The popup closes before the listener runs, so the listener already sees the new
                // text.
                dismiss();
                changListener.onItemSeleted(parent, view, position, id);
            }

        });

    }

    @SuppressLint("NewApi")
    protected void initPopupWindow(Context context) {
        // Created on the first tap and then reused; its width is 500/1080 of the screen width, and
        // the background drawable together with outside touchable lets taps outside close it.
        if (popup == null) {
            popup = new PopupWindow(mContext);

            int[] properSize = getProperPixel(500, 0);
            popup.setWidth(properSize[0]);
            popup.setBackgroundDrawable(new BitmapDrawable());
            popup.setFocusable(true);
            popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popup.setOutsideTouchable(true);
            popup.setContentView(mListView);
        }

        // Prevents a second showAsDropDown while the popup is visible.
        if (popup.isShowing() == false) {
            int[] properOffset = getProperPixel(120, 30); // 弹出框偏移量
            popup.showAsDropDown(topButton, properOffset[0], properOffset[1]);
        }
    }

    protected void dismiss() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    /**
     * On each touch-down it picks a row selector by position so the pressed highlight matches the
     * rounded corners: with 3 rows, row 0 gets the top shape, row 2 the bottom shape and row 1 the
     * plain shape; a single row gets the fully rounded one. Touches off any row change nothing,
     * and interception itself is left to ListView.
     */
    private final class CornerListView extends ListView {
        public CornerListView(Context context) {
            super(context);
        }

        public CornerListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public CornerListView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    int x = (int) ev.getX();
                    int y = (int) ev.getY();
                    int itemnum = pointToPosition(x, y);
                    if (itemnum == AdapterView.INVALID_POSITION)
                        break;
                    else {
                        if (itemnum == 0) {
                            if (itemnum == (getAdapter().getCount() - 1))
                                // 只有一项
                                setSelector(R.drawable.app_list_corner_round);
                            else
                                // 第一项
                                setSelector(R.drawable.app_list_corner_round_top);
                        } else if (itemnum == (getAdapter().getCount() - 1))
                            // 最后一项
                            setSelector(R.drawable.app_list_corner_round_bottom);
                        else
                            // 中间项
                            setSelector(R.drawable.app_list_corner_shape);
                    }
            }
            return super.onInterceptTouchEvent(ev);
        }
    }

    /**
     * An empty adapter clears the text; otherwise the first item's 'info' is shown only while the
     * text is still empty, so a current selection is kept. A null adapter throws
     * NullPointerException.
     */
    private void setTopText(ListAdapter adapter) {
        ListAdapter mAdapter = adapter;
        if (mAdapter.getCount() <= 0)
            topButton.setText("");
        else if (topButton.getText().toString().equals("")) {
            Map<?, ?> map = (Map<?, ?>) mAdapter.getItem(0);
            topButton.setText(String.valueOf(map.get("info")));
        }
    }

    /**
     * 手动适配器更新
     */
    public void forceUpdateAdapter() {
        // Simulates a click on row 0 when the adapter has items, which also fires the listener;
        // a missing adapter fails here.
        if (mListView.getAdapter().getCount() > 0)
            mListView.performItemClick(mListView.getAdapter().getView(0, null, null),
                    0, mListView.getItemIdAtPosition(0));
        // After the simulated click has set row 0's text, this call leaves it alone since the text
        // is no longer empty; for an empty adapter it clears the text.
        setTopText(mListView.getAdapter());
        if (mListView.getAdapter() instanceof BaseAdapter)
            ((BaseAdapter) mListView.getAdapter()).notifyDataSetChanged();

    }

    /**
     * 为下拉列表设置adapter，并设置顶部显示的文本
     */
    public void setAdapter(ListAdapter adapter) {
        if (mListView == null)
            throw new NullPointerException("Listview null");
        else
            mListView.setAdapter(adapter);
        // Runs after the list receives the adapter, so the top text takes the first item only when
        // nothing was shown before.
        setTopText(adapter);
    }

    /**
     * 设置选项选中监听器
     */
    public void setOnItemSeletedListener(OnItemSeletedListener changListener) {
        this.changListener = changListener;
    }

    /**
     * 变化监听器
     *
     */
    public interface OnItemSeletedListener {
        /**
         * Receives the same arguments as AdapterView.OnItemClickListener, after the text has been
         * updated and the popup closed.
         */
        public void onItemSeleted(AdapterView<?> parent, View view,
                                  int position, long id);
    }

}
