/*
 * Footer row for XListView, with a hint text and a progress view inside a content view. XListView
 * reads and sets the content's bottom margin to track how far the list has been pulled up. It
 * calls setState to show the hint or the progress view, and uses hide and show to collapse or
 * restore the content when load-more is switched off or on.
 */
package com.solnodor.sellersbussiness.platform.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnodor.sellersbussiness.platform.R;

/**
 * 自定义ListView底部布局
 */
public class XListViewFooter extends LinearLayout {
    private View contentView;
    private View loadingView;
    private TextView hintView;
    private Context context;

    /**
     * Sets the content height to 0, so the footer row stays in the list but takes no visible
     * space.
     */
    public void hide() {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.contentView
                .getLayoutParams();
        layoutParams.height = 0;
        this.contentView.setLayoutParams(layoutParams);
    }

    /**
     * The layout is inflated without a parent and gets explicit full-width, wrap-height parameters
     * once it has been added to this view.
     */
    private void initView(Context context) {
        this.context = context;
        LinearLayout footerLayout = (LinearLayout) LayoutInflater.from(
                this.context).inflate(R.layout.xlistview_footer, null);
        addView(footerLayout);
        footerLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // The margin and height changes made elsewhere apply to this inner content view, not to
        // the footer itself.
        this.contentView = footerLayout.findViewById(R.id.xlistview_footer_content);
        this.loadingView = footerLayout
                .findViewById(R.id.xlistview_footer_progressbar);
        this.hintView = ((TextView) footerLayout
                .findViewById(R.id.xlistview_footer_hint_textview));

    }

    /**
     * XListView treats this margin as the current pull-up distance; 0 means the footer is at rest.
     */
    public int getBottomMargin() {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.contentView.getLayoutParams();
        return layoutParams.bottomMargin;
    }

    /**
     * A negative value is ignored and leaves the old margin unchanged; it is not clamped to 0. For
     * example, a current margin of 10 stays 10 when setBottomMargin(-5) is called.
     */
    public void setBottomMargin(int bottomMargin) {
        if (bottomMargin < 0)
            return;
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.contentView.getLayoutParams();
        layoutParams.bottomMargin = bottomMargin;
        this.contentView.setLayoutParams(layoutParams);
    }

    public XListViewFooter(Context context) {
        super(context);
        initView(context);
    }

    public XListViewFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public void setState(int state) {
        // Hint and progress start hidden and each state turns on only its own view. Other states
        // show the hint with the normal text.
        this.hintView.setVisibility(View.INVISIBLE);
        this.loadingView.setVisibility(View.INVISIBLE);
        this.hintView.setVisibility(View.INVISIBLE);
        if (state == 1) {
            this.hintView.setVisibility(View.VISIBLE);
            this.hintView.setText(R.string.xlistview_footer_hint_ready);
        } else if (state == 2) {
            this.loadingView.setVisibility(View.VISIBLE);
        } else {
            this.hintView.setVisibility(View.VISIBLE);
            this.hintView.setText(R.string.xlistview_footer_hint_normal);
        }
    }

    /**
     * Restores the content to its wrapped height without touching its bottom margin.
     */
    public void show() {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.contentView.getLayoutParams();
        // Undoes hide().
        layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        this.contentView.setLayoutParams(layoutParams);
    }
}
