/*
 * Header row for XListView, whose content layout starts at height 0 and grows as the user pulls
 * down. XListView sets and reads that height through setVisiableHeight and getVisiableHeight. It
 * calls setState with 0, 1 or 2. State 2 replaces the arrow with a progress bar. Moves between 0
 * and 1 rotate the arrow, and each state shows its own hint text.
 */
package com.solnodor.sellersbussiness.platform.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solnodor.sellersbussiness.platform.R;

/**
 * 自定义ListView头部布局
 */
public class XListViewHeader extends LinearLayout {
    private ImageView arrowImageView;
    private LinearLayout contentLayout;
    private ProgressBar progressBar;
    private TextView hintTextView;
    /**
     * Starts at 0, so a first setState(0) is ignored and the hint keeps its layout text.
     */
    private int state = 0;
    private Animation rotateUpAnimation;
    private Animation rotateDownAnimation;
    /**
     * Length in milliseconds of each arrow rotation.
     */
    private final int rotateDuration = 180;

    /**
     * Negative heights become 0; for example, a pull that works out to -20 leaves the header
     * closed.
     */
    public void setVisiableHeight(int height) {
        if (height < 0)
            height = 0;
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.contentLayout
                .getLayoutParams();
        layoutParams.height = height;
        this.contentLayout.setLayoutParams(layoutParams);
    }

    /**
     * Returns the measured height from the last layout, so it catches up with setVisiableHeight
     * only after the next layout pass.
     */
    public int getVisiableHeight() {
        return this.contentLayout.getHeight();
    }

    public XListViewHeader(Context context) {
        super(context);
        initView(context);
    }

    public XListViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * The content starts with a height of 0, so the header stays hidden until it is pulled.
     */
    private void initView(Context context) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0);
        this.contentLayout = (LinearLayout) LayoutInflater.from(context)
                .inflate(R.layout.xlistview_header, null);

        addView(this.contentLayout, layoutParams);

        // The content stays at the bottom of the header as it grows.
        setGravity(Gravity.BOTTOM);
        // These lookups go through the newly added content, which is why they come after addView.
        this.arrowImageView = ((ImageView) findViewById(R.id.xlistview_header_arrow));
        this.hintTextView = ((TextView) findViewById(R.id.xlistview_header_hint_textview));
        this.progressBar = ((ProgressBar) findViewById(R.id.xlistview_header_progressbar));
        // The arrow rotates about its own center.
        // setFillAfter keeps it at the end angle once the animation finishes.
        this.rotateUpAnimation = new RotateAnimation(0.0F, -180.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF,
                0.5F);
        this.rotateUpAnimation.setDuration(rotateDuration);
        this.rotateUpAnimation.setFillAfter(true);
        this.rotateDownAnimation = new RotateAnimation(-180.0F, 0.0F, Animation.RELATIVE_TO_SELF,0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        this.rotateDownAnimation.setDuration(rotateDuration);
        this.rotateDownAnimation.setFillAfter(true);
    }

    /**
     * Repeating the current state does nothing, which avoids restarting the arrow animation on
     * every drag step.
     */
    public void setState(int newState) {
        if (newState == this.state)
            return;

        // While loading, the arrow's animation is cleared and the arrow hidden, and the progress
        // bar shows instead; every other state shows the arrow.
        if (newState == 2) {
            this.arrowImageView.clearAnimation();
            this.arrowImageView.setVisibility(View.INVISIBLE);
            this.progressBar.setVisibility(View.VISIBLE);
        } else {
            this.arrowImageView.setVisibility(View.VISIBLE);
            this.progressBar.setVisibility(View.INVISIBLE);
        }

        switch (newState) {
            // A state other than 0, 1 or 2 only toggles the arrow and progress bar and is
            // recorded, without changing the hint.
            default:
                this.state = newState;
                return;
            case 0:
                // Coming back from ready rotates the arrow back down; coming from loading just
                // clears its rotation.
                if (this.state == 1)
                    this.arrowImageView.startAnimation(this.rotateDownAnimation);
                if (this.state == 2)
                    this.arrowImageView.clearAnimation();
                this.hintTextView.setText(R.string.xlistview_header_hint_normal);
                break;
            case 1:
                // Turns the arrow up with rotateUpAnimation and switches to the ready hint.
                if (this.state != 1) {
                    this.arrowImageView.clearAnimation();
                    this.arrowImageView
                            .startAnimation(this.rotateUpAnimation);
                    this.hintTextView
                            .setText(R.string.xlistview_header_hint_ready);
                }
                break;
            case 2:
                this.hintTextView
                        .setText(R.string.xlistview_header_hint_loading);
                break;
        }
        // Recorded last, so the branches above can compare against the previous state.
        this.state = newState;
    }
}
