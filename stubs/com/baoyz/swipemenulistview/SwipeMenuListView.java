// Stand-in for SwipeMenuListView (com.baoyz.swipemenulistview), written from the app's callers: only the members the app uses.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

/**
 * A ListView whose rows, once a menu creator is set, carry a menu to the right of the row's own
 * view: swiping a row left drags the menu into sight, and releasing leaves it open if more than
 * half of it shows. A click on a menu item calls the OnMenuItemClickListener with the row's
 * adapter position (headers not counted), then closes the menu unless the listener returns true.
 * Opening another row or touching another row closes the open one.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private OnSwipeListener onSwipeListener;
    /** The app's adapter, as given to setAdapter. */
    private ListAdapter adapter;
    private final int touchSlop;
    private float downX;
    private float downY;
    private int downScrollX;
    private boolean swiping;
    private MenuRow touchRow;
    private MenuRow openRow;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Rows are built with the creator's menu from now on, also for an adapter set earlier. */
    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
        if (adapter != null) super.setAdapter(wrap(adapter));
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    public void setOnSwipeListener(OnSwipeListener onSwipeListener) {
        this.onSwipeListener = onSwipeListener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        super.setAdapter(wrap(adapter));
    }

    private ListAdapter wrap(ListAdapter adapter) {
        // like the library, the adapter is wrapped whatever the order of setAdapter and setMenuCreator
        return adapter == null ? adapter : new MenuAdapter(adapter);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                View child = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
                touchRow = child instanceof MenuRow ? (MenuRow) child : null;
                if (openRow != null && openRow != touchRow) close(openRow);
                downScrollX = touchRow == null ? 0 : touchRow.getScrollX();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (!swiping && touchRow != null && touchRow.menuView.getWidth() > 0
                        && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    swiping = true;
                    if (onSwipeListener != null) onSwipeListener.onSwipeStart(touchRow.position);
                    // the list and the row stop handling this gesture (no click, no scroll)
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    int menuWidth = touchRow.menuView.getWidth();
                    touchRow.scrollTo(Math.max(0, Math.min(menuWidth, downScrollX - (int) dx)), 0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    int menuWidth = touchRow.menuView.getWidth();
                    // Only the scrolled distance decides, and the row snaps at once; the library
                    // also opens on a fast fling and animates the menu open or shut with a
                    // scroller. For example, with a 300 px menu, 151 px scrolled opens it and 150
                    // px closes it.
                    if (touchRow.getScrollX() > menuWidth / 2) {
                        touchRow.scrollTo(menuWidth, 0);
                        openRow = touchRow;
                    } else {
                        close(touchRow);
                    }
                    if (onSwipeListener != null) onSwipeListener.onSwipeEnd(touchRow.position);
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void close(MenuRow row) {
        row.scrollTo(0, 0);
        if (openRow == row) openRow = null;
    }

    private void onMenuItemClick(MenuRow row, int index) {
        boolean keepOpen = onMenuItemClickListener != null
                && onMenuItemClickListener.onMenuItemClick(row.position, row.menu, index);
        if (!keepOpen) close(row);
    }

    /** A list row: the adapter's view filling the row width, the menu laid out just right of it. */
    private static class MenuRow extends FrameLayout {
        final LinearLayout menuView;
        View content;
        SwipeMenu menu;
        int position;

        MenuRow(Context context) {
            super(context);
            menuView = new LinearLayout(context);
            addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }

        void setContent(View view) {
            if (view == content) return;
            if (content != null) removeView(content);
            if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            content = view;
            addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, params == null ? LayoutParams.WRAP_CONTENT : params.height));
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            int width = right - left;
            content.layout(0, 0, width, content.getMeasuredHeight());
            menuView.layout(width, 0, width + menuView.getMeasuredWidth(), menuView.getMeasuredHeight());
        }
    }

    /** Wraps the app's adapter: each row is a MenuRow around the app's view, with the creator's menu. */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter inner;

        MenuAdapter(ListAdapter inner) {
            this.inner = inner;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuRow row = convertView instanceof MenuRow ? (MenuRow) convertView : new MenuRow(getContext());
            row.setContent(inner.getView(position, row.content, parent));
            if (row.menu == null && menuCreator != null) {
                row.menu = new SwipeMenu(getContext());
                menuCreator.create(row.menu);
                for (int i = 0; i < row.menu.getMenuItems().size(); i++) {
                    row.menuView.addView(itemView(row, i));
                }
            }
            row.position = position;
            close(row);
            return row;
        }

        private View itemView(final MenuRow row, final int index) {
            SwipeMenuItem item = row.menu.getMenuItems().get(index);
            // Each item shows only its title text; the library's item view also shows the item's
            // icon when one is set.
            TextView view = new TextView(getContext());
            view.setLayoutParams(new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
            view.setGravity(Gravity.CENTER);
            view.setBackground(item.getBackground());
            view.setText(item.getTitle());
            if (item.getTitleSize() > 0) view.setTextSize(item.getTitleSize());
            view.setTextColor(item.getTitleColor());
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMenuItemClick(row, index);
                }
            });
            return view;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return inner;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return inner.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return inner.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            inner.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            inner.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return inner.getCount();
        }

        @Override
        public Object getItem(int position) {
            return inner.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return inner.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return inner.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return inner.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return inner.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return inner.isEmpty();
        }
    }
}
