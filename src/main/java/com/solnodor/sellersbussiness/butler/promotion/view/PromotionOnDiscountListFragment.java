/*
 * Lists the promotions that are currently discounted, with a date filter and a keyword search, and
 * opens a discount detail screen for a tapped row. onCreateView inflates the layout, binds views
 * in initView and wires everything in addListener; it reads no arguments.
 * PromotionDiscountListAdapter holds the rows and performs each load. The fragment only sets its
 * search condition and calls onRefresh, and the adapter also serves as the list's pull listener. A
 * touch on the plain search field swaps it for a condition bar with cancel, clear and search
 * actions, and cancel swaps back and reloads the list unfiltered.
 */
package com.solnodor.sellersbussiness.butler.promotion.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.promotion.adapter.PromotionDiscountListAdapter;
import com.solnodor.sellersbussiness.butler.promotion.bean.vo.InshopPromPriceVo;
import com.solnodor.sellersbussiness.butler.promotion.tracker.PromotionTracker;
import com.solnodor.sellersbussiness.platform.util.commons.StringUtils;
import com.solnodor.sellersbussiness.platform.views.RequestLoadingWeb;
import com.solnodor.sellersbussiness.platform.views.XListView;

/**
 * 正在打折fragment
 */
public class PromotionOnDiscountListFragment extends Fragment{
    /**
     * Stored in onAttach and used as the context for the detail Intent and the date dialog, both
     * created from click handlers after attach.
     */
    private Activity activity;
    private View baseView;
    //正在打折列表
    private XListView listView;
    private PromotionDiscountListAdapter adapter;
    private TextView queryData;
    /**
     * The whole date area is the tap target; the label inside it is passed to the dialog.
     */
    private LinearLayout queryDateLo;
    /**
     * Default search bar, shown until the entry field is touched; it and searchConditionLo_2 are
     * never visible together.
     */
    private RelativeLayout searchConditionLo_1;
    private LinearLayout searchConditionLo_2;
    private TextView searchCancel;
    private TextView search;
    private ImageView searchClear;
    private EditText searchConditionEditText;
    private EditText searchEditText;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null root, so nothing is attached here; the fragment framework places
        // the returned view.
        baseView = inflater.inflate(R.layout.promotion_discount_list, null);
        initView();
        // initView runs first because addListener reads the bound view fields.
        addListener();
        return baseView;
    }

    private void initView() {
        listView = (XListView) baseView.findViewById(R.id.promotion_discount_list);
        queryData = (TextView) baseView.findViewById(R.id.query_data);
        queryDateLo = (LinearLayout) baseView.findViewById(R.id.query_date_lo);
        searchEditText = (EditText) baseView.findViewById(R.id.search_edit_text);
        searchConditionEditText = (EditText) baseView.findViewById(R.id.search_condition_edit_text);
        searchConditionLo_1 = (RelativeLayout) baseView.findViewById(R.id.search_condition_lo_1);
        searchConditionLo_2 = (LinearLayout) baseView.findViewById(R.id.search_condition_lo_2);
        searchCancel = (TextView) baseView.findViewById(R.id.search_cancel);
        search = (TextView) baseView.findViewById(R.id.search);
        searchClear = (ImageView) baseView.findViewById(R.id.search_clear);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void addListener() {
        adapter = new PromotionDiscountListAdapter(getActivity(),listView);
        View view = baseView;
        // Wraps the root view and is handed to the adapter, which controls its states; its retry
        // action reloads through onRefresh.
        RequestLoadingWeb showErrorDialog = new RequestLoadingWeb(view);
        showErrorDialog.setAgainListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.onRefresh();
            }
        });

        adapter.setShowErrorDialog(showErrorDialog);
        // Shows loading before the first onRefresh, so the initial request has a visible progress
        // state.
        showErrorDialog.statuesToInLoading();
        showErrorDialog.setAgainListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.onRefresh();
            }
        });

        // The initial load starts before the list is given its adapter.
        adapter.onRefresh();
        // The xUtils PauseOnScrollListener stops image loading during a fling but not during a
        // slow scroll, as its last two arguments are false and true. It uses the adapter's static
        // bitmapUtils.
        listView.setOnScrollListener(new PauseOnScrollListener(PromotionDiscountListAdapter.bitmapUtils, false, true));
        listView.setAdapter(adapter);
        listView.setXListViewListener(adapter);
        // Turns on loading more rows from a pull, handled through the adapter set as the XListView
        // listener.
        listView.setPullLoadEnable(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Bundle bundle = new Bundle();
                // Positions are shifted by one before indexing, so list position 1 is adapter item
                // 0, the first data row.
                InshopPromPriceVo promotion = adapter.getItem(position - 1);
                bundle.putString("productCname", promotion.getProductName());
                bundle.putLong("promId", promotion.getPromId());
                Intent intent = new Intent(activity, PromotionDiscountDetailActivity.class);
                intent.putExtras(bundle);
                // Request code 0 identifies this launch if a result comes back to the fragment.
                startActivityForResult(intent,0);
            }

        });

        View.OnClickListener selectDate = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PromotionDateDialogView(activity,PromotionOnDiscountListFragment.this.queryData, adapter,true).show();
            }
        };
        // Only the surrounding layout gets the listener, so a tap anywhere in the date area opens
        // the dialog.
        queryDateLo.setOnClickListener(selectDate);

        searchCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                searchConditionLo_1.setVisibility(View.VISIBLE);
                searchConditionLo_2.setVisibility(View.GONE);
                // Clearing first makes setCondition receive an empty string, so onRefresh reloads
                // the full list. setText also triggers the TextWatcher, which hides the clear
                // icon.
                searchConditionEditText.setText("");
                adapter.setCondition(searchConditionEditText.getText().toString());
                adapter.onRefresh();
            }
        });

        searchEditText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Hides the plain field and shows the condition bar. Returning true consumes the
                // event, so the plain field itself never reacts to the touch.
                searchConditionLo_1.setVisibility(View.GONE);
                searchConditionLo_2.setVisibility(View.VISIBLE);
                searchConditionEditText.setFocusable(true);
                return true;
            }
        });

        searchConditionEditText.addTextChangedListener(searchInputTextWatcherListener);
        searchClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The box is only emptied here; the adapter's condition stays as it was until
                // search or cancel is tapped.
                searchConditionEditText.setText("");
                searchConditionEditText.setFocusable(true);
            }
        });

        search.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Text goes to the adapter exactly as entered, so an empty box means an empty
                // condition.
                adapter.setCondition(searchConditionEditText.getText().toString());
                adapter.onRefresh();

            }
        });
    }

    /**
     * Makes the clear icon visible only when the condition box has text. Both change callbacks run
     * the same check, and INVISIBLE keeps the icon's space so the bar does not shift.
     */
    TextWatcher searchInputTextWatcherListener  = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String searchCondition = searchConditionEditText.getText().toString();
            if(StringUtils.isEmpty(searchCondition)){
                searchClear.setVisibility(View.INVISIBLE);
            }else{
                searchClear.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String searchCondition = searchConditionEditText.getText().toString();
            if(StringUtils.isEmpty(searchCondition)){
                searchClear.setVisibility(View.INVISIBLE);
            }else{
                searchClear.setVisibility(View.VISIBLE);
            }

        }
    };
    @Override
    public void onAttach(Activity activity) {
        // The field is set before the super call, but it is read only later from click handlers.
        this.activity = activity;
        super.onAttach(activity);
    }


    @Override
    public void onResume() {
        // Tracks the page before super.onResume. onPageStart here and onPageEnd in onPause use the
        // same page name, which the statistics service needs in order to pair them.
        PromotionTracker.trackDiscountPage();
        Log.w("百度统计", "PromotionOnDiscountListFragment.onResume()");
        super.onResume();
        StatService.onPageStart(this.getActivity(), "PromotionOnDiscountListFragment");
    }
    @Override
    public void onPause() {
        Log.w("百度统计", "PromotionOnDiscountListFragment.onPause()");
        super.onPause();
        StatService.onPageEnd(this.getActivity(), "PromotionOnDiscountListFragment");
    }
}
