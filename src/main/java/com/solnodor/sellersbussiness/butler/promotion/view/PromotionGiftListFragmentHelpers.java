package com.solnodor.sellersbussiness.butler.promotion.view;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.solnodor.sellersbussiness.butler.promotion.bean.vo.FullGiftDetail;

/** Listeners and tasks of PromotionGiftListFragment; each gets the fragment it serves. */
final class PromotionGiftListFragmentHelpers {

	private PromotionGiftListFragmentHelpers() {
	}

	/** Shows the clear icon only while there is a keyword. */
	static class GiftSearchWatcher implements TextWatcher {
		private final PromotionGiftListFragment fragment;

		GiftSearchWatcher(PromotionGiftListFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// INVISIBLE, not GONE, so the icon keeps its room in the layout and the field does not
			// change width while typing.
			fragment.clearIcon.setVisibility(s.length() == 0 ? View.INVISIBLE : View.VISIBLE);
		}
	}

	/** "Again" on the loading overlay: load the first page anew. */
	static class GiftRefreshListener implements View.OnClickListener {
		private final PromotionGiftListFragment fragment;

		GiftRefreshListener(PromotionGiftListFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			fragment.adapter.onRefresh();
		}
	}

	/** Replaces GiftRefreshListener once the first load has started; does the same. */
	static class GiftLoadListener implements View.OnClickListener {
		private final PromotionGiftListFragment fragment;

		GiftLoadListener(PromotionGiftListFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			fragment.adapter.onRefresh();
		}
	}

	/** Opens the gift promotion's detail (promType 1); the list's header row takes position 0. */
	static class GiftItemClickListener implements AdapterView.OnItemClickListener {
		private final PromotionGiftListFragment fragment;

		GiftItemClickListener(PromotionGiftListFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Position 0 is the header row, so adapter item n sits at list position n + 1.
			FullGiftDetail gift = fragment.adapter.getItem(position - 1);
			Intent intent = new Intent(fragment.activity, PromotionMljGiftDetailActivity.class);
			intent.putExtra("promId", gift.getId());
			// promType 1 marks a gift promotion for the detail screen, and fullType passes on the
			// gift's full-gift type.
			intent.putExtra("promType", 1);
			intent.putExtra("fullType", gift.getFullGiftType());
			fragment.startActivity(intent);
		}
	}

	/** The date filter: the picked end date narrows the list. */
	static class GiftSortClickListener implements View.OnClickListener {
		private final PromotionGiftListFragment fragment;

		GiftSortClickListener(PromotionGiftListFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			new PromotionDateDialogView(fragment.activity, fragment.sortText, fragment.adapter, true).show();
		}
	}

	/** Leaves the search: hides the search bar and lists without a keyword again. */
	static class GiftClearClickListener implements View.OnClickListener {
		private final PromotionGiftListFragment fragment;

		GiftClearClickListener(PromotionGiftListFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			// Setting the text also runs GiftSearchWatcher, which hides the clear icon.
			fragment.keywordEdit.setText("");
			fragment.searchBar.setVisibility(View.GONE);
			// The condition is emptied before onRefresh so the reload lists without a keyword.
			fragment.adapter.setCondition("");
			fragment.adapter.onRefresh();
		}
	}

	/** A touch on the search field opens the search bar instead of typing there. */
	static class GiftSearchTouchListener implements View.OnTouchListener {
		private final PromotionGiftListFragment fragment;

		GiftSearchTouchListener(PromotionGiftListFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			fragment.searchBar.setVisibility(View.VISIBLE);
			fragment.keywordEdit.requestFocus();
			// Returning true consumes the touch, so the field does not handle it itself; focus is
			// requested here instead.
			return true;
		}
	}

	/** Empties the keyword field; the list keeps its keyword until confirmed. */
	static class GiftClearIconClickListener implements View.OnClickListener {
		private final PromotionGiftListFragment fragment;

		GiftClearIconClickListener(PromotionGiftListFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			fragment.keywordEdit.setText("");
		}
	}

	/** Searches for the keyword. */
	static class GiftConfirmClickListener implements View.OnClickListener {
		private final PromotionGiftListFragment fragment;

		GiftConfirmClickListener(PromotionGiftListFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			// The keyword is set before onRefresh so that refresh uses it; it is taken as typed,
			// without trimming.
			fragment.adapter.setCondition(fragment.keywordEdit.getText().toString());
			fragment.adapter.onRefresh();
		}
	}
}
