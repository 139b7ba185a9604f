/*
 * The constructor looks up the overlay views once under parent, and every status change goes
 * through show(), which records the status and sets all three visibilities from it. The
 * no-argument statuesToInLoading and statuesToError read their default tips from string resources
 * and pass them to the String overloads. getStatus and isLoadingShow only read the recorded
 * status, and the tag is a plain string kept for callers.
 */
package com.solnodor.sellersbussiness.platform.views;

import android.view.View;
import android.widget.TextView;

import com.solnodor.sellersbussiness.platform.R;

/**
 * Loading/error overlay found inside the given view, whose layout includes
 * public_requestloading_web. Status: 0 normal (overlay hidden), 1 loading, 2 error; tapping the
 * error part calls the "again" listener.
 */
public class RequestLoadingWeb extends IRequestLoading {

    private static final int STATUS_NORMAL = 0;
    private static final int STATUS_LOADING = 1;
    private static final int STATUS_ERROR = 2;

    private final View layout;
    private final View loadingView;
    private final TextView loadingText;
    private final View errorView;
    private final TextView errorText;
    private int status = STATUS_NORMAL;
    private String tag;

    /**
     * parent must contain RequestLoadingLayout, or layout is null and the next lookup throws.
     * Visibility is left untouched here, so status starts as normal whatever the XML shows.
     */
    public RequestLoadingWeb(View parent) {
        layout = parent.findViewById(R.id.RequestLoadingLayout);
        loadingView = layout.findViewById(R.id.RequestInLoading);
        loadingText = (TextView) layout.findViewById(R.id.RequestLoadingProgressText);
        errorView = layout.findViewById(R.id.RequestError);
        errorText = (TextView) layout.findViewById(R.id.RequestLoadingErrorText);
    }

    @Override
    public void statuesToInLoading() {
        // The default tip is read from resources on every call, through the overlay's context.
        statuesToInLoading(layout.getContext().getString(R.string.request_loading_info));
    }

    @Override
    public void statuesToInLoading(String tip) {
        loadingText.setText(tip);
        show(STATUS_LOADING);
    }

    @Override
    public void statuesToError() {
        statuesToError(layout.getContext().getString(R.string.request_loading_fail));
    }

    @Override
    public void statuesToError(String tip) {
        errorText.setText(tip);
        show(STATUS_ERROR);
    }

    @Override
    public void statuesToNormal() {
        show(STATUS_NORMAL);
    }

    /**
     * Visibility follows from newStatus alone: for the error status the overlay and error part
     * become VISIBLE and the loading part GONE, so at most one part shows.
     */
    private void show(int newStatus) {
        status = newStatus;
        layout.setVisibility(newStatus == STATUS_NORMAL ? View.GONE : View.VISIBLE);
        loadingView.setVisibility(newStatus == STATUS_LOADING ? View.VISIBLE : View.GONE);
        errorView.setVisibility(newStatus == STATUS_ERROR ? View.VISIBLE : View.GONE);
    }

    /** True while the overlay covers the content, loading or showing an error. */
    public boolean isLoadingShow() {
        return status != STATUS_NORMAL;
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public void setAgainListener(View.OnClickListener listener) {
        // The listener stays set across status changes; it only receives taps while the error part
        // is visible.
        errorView.setOnClickListener(listener);
    }

    @Override
    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public String getTag() {
        return tag;
    }
}
