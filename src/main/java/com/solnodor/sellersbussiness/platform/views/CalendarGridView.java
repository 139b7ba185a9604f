package com.solnodor.sellersbussiness.platform.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * One month as a grid of days (weeks start on Sunday), with a month title and previous/next
 * month buttons; a tap on a day hands that day to the listener.
 */
public class CalendarGridView extends GridView {

	public interface OnDayPickedListener {
		void onDayPicked(Date day);
	}

	/**
	 * Only its year and month are used. showMonth works on a clone and leaves this one unchanged.
	 */
	private final Calendar month = Calendar.getInstance();
	/** The cells of the month shown; null for the blank cells before day 1. */
	private final List<Date> days = new ArrayList<Date>();
	private TextView title;

	private final BaseAdapter dayAdapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return days.size();
		}

		@Override
		public Object getItem(int position) {
			return days.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			// Blank cells are disabled, so taps on them don't reach onItemClick and the listener
			// gets no null day.
			return days.get(position) != null;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView cell = convertView == null ? new TextView(getContext()) : (TextView) convertView;
			cell.setGravity(Gravity.CENTER);
			// This padding is in pixels, not dp.
			cell.setPadding(0, 20, 0, 20);
			Date day = days.get(position);
			cell.setText(day == null ? "" : new SimpleDateFormat("d", Locale.getDefault()).format(day));
			return cell;
		}
	};

	public CalendarGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setNumColumns(7);
		setAdapter(dayAdapter);
	}

	/**
	 * Shows the current month in title, lets previous/next change the month, and reports picked
	 * days to listener.
	 */
	public void bind(TextView title, View previous, View next, final OnDayPickedListener listener) {
		// showMonth writes to title, so bind must run before the grid shows any month.
		this.title = title;
		previous.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				month.add(Calendar.MONTH, -1);
				showMonth();
			}
		});
		next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				month.add(Calendar.MONTH, 1);
				showMonth();
			}
		});
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listener.onDayPicked(days.get(position));
			}
		});
		showMonth();
	}

	private void showMonth() {
		days.clear();
		Calendar day = (Calendar) month.clone();
		day.set(Calendar.DAY_OF_MONTH, 1);
		// Adds one blank per weekday before day 1, with Sunday as column 0 whatever the locale. A
		// month starting on a Wednesday (4) gets three blanks.
		for (int i = Calendar.SUNDAY; i < day.get(Calendar.DAY_OF_WEEK); i++) {
			days.add(null);
		}
		int lastDay = day.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int d = 1; d <= lastDay; d++) {
			day.set(Calendar.DAY_OF_MONTH, d);
			// getTime returns a new Date each time, so every cell holds its own value.
			days.add(day.getTime());
		}
		title.setText(new SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(month.getTime()));
		dayAdapter.notifyDataSetChanged();
	}
}
