/*
 * Backs the delivery-tracking screen. TrackLoadThread posts requestTrack to the UI thread.
 * DeliveryTrackCallback then reads the reply, fills the activity's status, time and location views
 * and swaps in its tracks array. TrackAdapter draws that array straight from the activity field,
 * so notifying the adapter is enough to show new steps. The remaining listeners close the message
 * dialog or finish the activity.
 */
package com.solnodor.sellersbussiness.butler.order.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solnodor.sellersbussiness.butler.common.http.BaseTask;
import com.solnodor.sellersbussiness.platform.bean.model.CommonBean;
import com.solnodor.sellersbussiness.platform.util.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/** Listeners and tasks of OrderDeliveryInfoActivity; each gets the activity it serves. */
final class OrderDeliveryInfoActivityHelpers {

    private OrderDeliveryInfoActivityHelpers() {
    }

    /** One row per tracking step: its text over its time. */
    static class TrackAdapter extends BaseAdapter {
        private final LayoutInflater inflater;
        private final OrderDeliveryInfoActivity activity;

        TrackAdapter(Context context, OrderDeliveryInfoActivity activity) {
            this.inflater = LayoutInflater.from(context);
            this.activity = activity;
        }

        @Override
        public int getCount() {
            // Reads activity.tracks on every call, so that field must hold an array, even an empty
            // one, before the list first asks for its size.
            return activity.tracks.length();
        }

        @Override
        public JSONObject getItem(int position) {
            return activity.tracks.optJSONObject(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // The platform two-line layout supplies text1 and text2; a recycled row is reused
                // and only its texts are overwritten.
                convertView = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
            }
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(getItem(position).optString("info"));
            ((TextView) convertView.findViewById(android.R.id.text2)).setText(getItem(position).optString("time"));
            return convertView;
        }
    }

    /** Starts the request on the main thread, where BaseTask has to start. */
    static class TrackLoadThread extends Thread {
        private final OrderDeliveryInfoActivity activity;

        TrackLoadThread(OrderDeliveryInfoActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // The thread only hands the call to the main thread; the request itself is started
            // there.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.requestTrack();
                }
            });
        }
    }

    static class DeliveryDialogClickListener implements View.OnClickListener {
        private final OrderDeliveryInfoActivity activity;

        DeliveryDialogClickListener(OrderDeliveryInfoActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Only closes the dialog; the activity stays open.
            activity.messageDialog.dismiss();
        }
    }

    /**
     * The back icon and the back button both just finish the activity.
     */
    static class DeliveryBackIconClickListener implements View.OnClickListener {
        private final OrderDeliveryInfoActivity activity;

        DeliveryBackIconClickListener(OrderDeliveryInfoActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.finish();
        }
    }

    static class DeliveryBackButtonClickListener implements View.OnClickListener {
        private final OrderDeliveryInfoActivity activity;

        DeliveryBackButtonClickListener(OrderDeliveryInfoActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.finish();
        }
    }

    /**
     * Reads {code, result: {status, time, location, tracks: [{time, info}]}}; code 0 fills the
     * page, anything else says the tracking could not be loaded.
     */
    static class DeliveryTrackCallback implements BaseTask.ResultCallBack {
        private final OrderDeliveryInfoActivity activity;

        DeliveryTrackCallback(OrderDeliveryInfoActivity activity) {
            this.activity = activity;
        }

        @Override
        public void ComTaskResult(Object result) {
            // The loading dialog is closed first, whatever the reply holds.
            activity.loadingDialog.dismiss();
            activity.containerLayout.setBackgroundColor(0xFFEEEEEE);
            try {
                JSONObject answer = new JSONObject(((CommonBean) result).getShttpResult());
                // getInt throws when "code" is missing or not a number, and getJSONObject throws
                // when "result" is missing; both end in the catch and then the failure dialog.
                if (answer.getInt("code") == 0) {
                    JSONObject track = answer.getJSONObject("result");
                    activity.statusText.setText(track.optString("status"));
                    activity.timeText.setText(track.optString("time"));
                    activity.locationText.setText(track.optString("location"));
                    // A reply without "tracks" gives an empty array, so the list shows no rows
                    // rather than the old steps.
                    activity.tracks = track.optJSONArray("tracks") != null ? track.getJSONArray("tracks") : new JSONArray();
                    activity.trackAdapter.notifyDataSetChanged();
                    // Returning here is the only way to skip the failure dialog below.
                    return;
                }
            } catch (Exception e) {
                LogUtils.e(e.getMessage(), e);
            }
            // Reached for a non-zero code or for any exception while reading the reply.
            activity.showMessageDialog("提示", "物流信息查询失败，请稍后再试！");
        }
    }
}
