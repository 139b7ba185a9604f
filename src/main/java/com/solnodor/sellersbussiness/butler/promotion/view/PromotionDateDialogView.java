/*
 * Shows a month calendar in a title-less dialog. Picking a day writes it as text, hands it to the
 * promotion list adapter as the end date, reloads the list when asked, then closes the dialog. The
 * adapter arrives as the list listener type and is matched against the three promotion adapters to
 * reach their setter.
 */
package com.solnodor.sellersbussiness.butler.promotion.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.TextView;

import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.promotion.adapter.PromotionDiscountListAdapter;
import com.solnodor.sellersbussiness.butler.promotion.adapter.PromotionGiftListAdapter;
import com.solnodor.sellersbussiness.butler.promotion.adapter.PromotionMljListAdapter;
import com.solnodor.sellersbussiness.platform.views.CalendarGridView;
import com.solnodor.sellersbussiness.platform.views.XListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Picks the end date that filters a promotion list: the day (yyyy-MM-dd) is shown in queryData,
 * given to the list's adapter as its promotion end date and, with refresh, the list reloads.
 */
public class PromotionDateDialogView extends Dialog {

	public PromotionDateDialogView(Activity activity, final TextView queryData,
			final XListView.IXListViewListener adapter, final boolean refresh) {
		super(activity);
		// Must come before setContentView, since Android rejects window features once content is
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.promotion_calender_data);
		((CalendarGridView) findViewById(R.id.promotion_calendar)).bind(
				(TextView) findViewById(R.id.promotion_calendarCenter),
				findViewById(R.id.promotion_calendarLeft), findViewById(R.id.promotion_calendarRight),
				new CalendarGridView.OnDayPickedListener() {
					@Override
					public void onDayPicked(Date day) {
						// Four-digit year, two-digit month and day, separated by hyphens, used for
						// both the query text and the adapter.
						String endDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(day);
						queryData.setText(endDate);
						// Any other listener type gets only the text and, if asked, a refresh with
						// its old date.
						if (adapter instanceof PromotionDiscountListAdapter) {
							((PromotionDiscountListAdapter) adapter).setPromotionEndDate(endDate);
						} else if (adapter instanceof PromotionMljListAdapter) {
							((PromotionMljListAdapter) adapter).setPromotionEndDate(endDate);
						} else if (adapter instanceof PromotionGiftListAdapter) {
							((PromotionGiftListAdapter) adapter).setPromotionEndDate(endDate);
						}
						if (refresh) {
							adapter.onRefresh();
						}
						dismiss();
					}
				});
	}
}
