/*
 * Wires a CalendarGridView in the cry_data layout to the report screen. In single mode one picked
 * day fills crystal_data_1 and reloads. In range mode the first pick is kept in start, and the
 * second fills crystal_data_s and crystal_data_e and reloads. Each reload refreshes both table and
 * chart for the merchant and closes the dialog.
 */
package com.solnodor.sellersbussiness.butler.crystal.view;

import android.app.Dialog;
import android.widget.TextView;

import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.platform.views.CalendarGridView;

import java.util.Date;

/**
 * Picks the report dates of CrystalActivity: one day (single), or a start and then an end day.
 * The picked dates go into the screen's date fields and the report is loaded again for them.
 */
public class CrystalDateDialogView extends Dialog {

	/**
	 * First day of a range, null until the first pick and kept until the second pick arrives.
	 */
	private Date start;

	public CrystalDateDialogView(final CrystalActivity activity, final boolean single, final String merchantId) {
		super(activity);
		setTitle(single ? "选择日期" : "选择开始日期");
		setContentView(R.layout.cry_data);
		((CalendarGridView) findViewById(R.id.calendar)).bind((TextView) findViewById(R.id.calendarCenter),
				findViewById(R.id.calendarLeft), findViewById(R.id.calendarRight),
				new CalendarGridView.OnDayPickedListener() {
					@Override
					public void onDayPicked(Date day) {
						if (single) {
							String date = CrystalActivity.formatDate(day);
							((TextView) activity.findViewById(R.id.crystal_data_1)).setText(date);
							load(activity, merchantId, date, date);
						} else if (start == null) {
							start = day;
							setTitle("选择结束日期");
						} else {
							Date end = day;
							// Picks made in reverse order are swapped, e.g. picking the 10th and
							// then the 3rd gives the range 3rd to 10th.
							if (end.before(start)) {
								end = start;
								start = day;
							}
							String startDate = CrystalActivity.formatDate(start);
							String endDate = CrystalActivity.formatDate(end);
							((TextView) activity.findViewById(R.id.crystal_data_s)).setText(startDate);
							((TextView) activity.findViewById(R.id.crystal_data_e)).setText(endDate);
							load(activity, merchantId, startDate, endDate);
						}
					}
				});
	}

	private void load(CrystalActivity activity, String merchantId, String startDate, String endDate) {
		activity.initDateForTable(merchantId, startDate, endDate);
		activity.initDateForChart(merchantId, startDate, endDate);
		dismiss();
	}
}
