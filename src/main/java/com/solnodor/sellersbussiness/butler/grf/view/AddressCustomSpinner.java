package com.solnodor.sellersbussiness.butler.grf.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;

import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.order.view.CustomSpinner;

/**
 * CustomSpinner over SendBackAddressAdapter rows (province, city or county). An empty list
 * clears the shown name, so a level emptied after a higher choice reads as not chosen.
 */
public class AddressCustomSpinner extends CustomSpinner {

	public AddressCustomSpinner(Context context, AttributeSet attrs) {
		// R.id.textViewName is the row child whose text the spinner shows.
		super(context, attrs, R.id.textViewName);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		if (adapter.getCount() == 0) {
			// A level with no entries shows blank instead of the previous choice.
			setText("");
		}
	}

	public interface OnItemSeletedListener2 extends OnItemSeletedListener {
	}
}
