/*
 * Shows a dropdown list under this text view and copies the picked row's name into it. The
 * ListView is built once and reused. The PopupWindow holding it is made on the first click and
 * kept. A row click copies the text, closes the popup, then calls the listener.
 */
package com.solnodor.sellersbussiness.butler.order.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solnodor.sellersbussiness.R;

/**
 * Spinner-like text: a click drops down the adapter's rows, and picking one shows that row's name
 * here and tells the listener. Used for the courier list (rows of delivery_company_list).
 */
public class CustomSpinner extends TextView {

	private final ListView listView;
	/**
	 * Id of the TextView inside each adapter row whose text becomes this view's text; a row
	 * without it fails in the click handler.
	 */
	private final int nameViewId;
	private PopupWindow popup;
	private OnItemSeletedListener listener;

	public CustomSpinner(Context context, AttributeSet attrs) {
		this(context, attrs, R.id.deliveryCmp_name);
	}

	/**
	 * Lets a subclass name a row label view other than deliveryCmp_name.
	 */
	protected CustomSpinner(Context context, AttributeSet attrs, int nameViewId) {
		super(context, attrs);
		this.nameViewId = nameViewId;
		listView = new ListView(context);
		listView.setBackgroundColor(Color.WHITE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setText(((TextView) view.findViewById(CustomSpinner.this.nameViewId)).getText());
				popup.dismiss();
				if (listener != null) {
					listener.onItemSeleted(parent, view, position, id);
				}
			}
		});
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popup == null) {
					// The popup width is taken from this view at the first click and is not
					// updated later; focusable plus outside-touchable with a background lets a tap
					// outside or the back key close it.
					popup = new PopupWindow(listView, getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
					popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
					popup.setOutsideTouchable(true);
				}
				popup.showAsDropDown(CustomSpinner.this);
			}
		});
	}

	public void setAdapter(ListAdapter adapter) {
		listView.setAdapter(adapter);
	}

	public void setOnItemSeletedListener(OnItemSeletedListener listener) {
		this.listener = listener;
	}

	public interface OnItemSeletedListener {
		void onItemSeleted(AdapterView<?> parent, View view, int position, long id);
	}
}
