/*
 * Hosts the product list under a two-tab title bar, on sale and in store, plus a search box. Each
 * tab click disables its own button, enables the other and swaps a fresh ProductListFragment into
 * the content area with productStatus 4 or 5 and the current search text, so the disabled button
 * marks the active tab. The search text is kept in searchCondition by a TextWatcher, and
 * confirming a search re-clicks the active tab to rebuild its list with that text. Views are
 * injected in onCreateView and listeners are wired in onViewCreated, where the on-sale tab is then
 * clicked to load the first list.
 */
package com.solnodor.sellersbussiness.butler.productPreserve.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.platform.util.LogUtils;
import com.solnodor.sellersbussiness.platform.util.commons.StringUtils;

import java.lang.reflect.Field;

public class ProductPreserveListFragment extends Fragment {
    private static final String TAG = "ProductPreserveListFragment";
    Bundle arguments;

    @ViewInject(R.id.product_sale_store_list_title_bar) private ProductTitleBarView myTitleBar;
    @ViewInject(R.id.product_search_clear) private ImageView searchClear;
    @ViewInject(R.id.product_search_edit_text) private EditText searchConditionView;
    @ViewInject(R.id.product_search_img) private ImageView searchImg;
    @ViewInject(R.id.product_title_search) private LinearLayout searchConditionLo;
    @ViewInject(R.id.product_title_lo) private RelativeLayout productTitleLo;
    @ViewInject(R.id.product_search) private TextView productSearch;
    @ViewInject(R.id.product_search_cancel) private TextView productSearchCancel;

    /**
     * Latest text of the search box, updated on every edit; it is read only when a tab builds its
     * list fragment, so typing alone does not refresh the list.
     */
    private String searchCondition;
    private View baseView;
    private Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle bundle) {
        baseView = inflater.inflate(R.layout.product_sale_store_title_list, null);
        // Must run before onViewCreated, which uses the injected views.
        ViewUtils.inject(this, baseView);

        return baseView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // 初始化事件
        initEvent();
        // The first list is loaded by simulating a click on the on-sale tab, skipped when the host
        // is gone or finishing.
        FragmentActivity father = getActivity();
        if (father != null && !father.isFinishing()) {
            myTitleBar.getTitleLeft().performClick();
        }
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * 初始化事件
     * */
    private void initEvent() {
        // 在售事件
        myTitleBar.getTitleLeft().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Disabling the tapped button marks it as the current tab; productSearch relies on
                // this to know which tab to reload.
                myTitleBar.getTitleLeft().setEnabled(false);
                myTitleBar.getTitleRight().setEnabled(true);
                FragmentTransaction transaction = getChildFragmentManager()
                        .beginTransaction();
                ProductListFragment fr = new ProductListFragment();
                Bundle bundle = new Bundle();
                // Status 4 selects products on sale; an empty search text is left out so the child
                // shows the unfiltered list.
                bundle.putInt("productStatus", 4);
                if (!StringUtils.isEmpty(searchCondition)) {
                    bundle.putString("productSearch", searchCondition);
                }
                fr.setArguments(bundle);
                // replace removes the list already in the container, addToBackStack keeps the
                // previous one reachable with back, and commitAllowingStateLoss lets the swap run
                // even after state is saved, though the change can then be lost if the activity is
                // restored.
                transaction.replace(R.id.product_sale_store_list_content,
                        fr, "ProductPreserveListFragment");

                transaction.addToBackStack(null);
                transaction.commitAllowingStateLoss();
                // Counts one tap of the on-sale tab as a custom statistics event.
                StatService.onEvent(getActivity(), "ToolsProductAreaClick", "销售中PV", 1);
            }
        });
        // 仓库中事件
        myTitleBar.getTitleRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myTitleBar.getTitleRight().setEnabled(false);
                myTitleBar.getTitleLeft().setEnabled(true);
                FragmentTransaction transaction = getChildFragmentManager()
                        .beginTransaction();
                ProductListFragment fr = new ProductListFragment();
                Bundle bundle = new Bundle();
                // Same as the on-sale tab but with status 5 for products held in the warehouse.
                bundle.putInt("productStatus", 5);
                if (!StringUtils.isEmpty(searchCondition)) {
                    bundle.putString("productSearch", searchCondition);
                }
                fr.setArguments(bundle);
                transaction.replace(R.id.product_sale_store_list_content,
                        fr, "ProductPreserveListFragment");
                transaction.addToBackStack(null);
                transaction.commitAllowingStateLoss();
                StatService.onEvent(getActivity(), "ToolsProductAreaClick", "仓库中PV", 1);
            }
        });

        /**
         * 搜索框控件
         * */
        // 搜索按钮
        searchImg.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // 导航栏不可见，搜索框可见
                searchConditionLo.setVisibility(View.VISIBLE);
                productTitleLo.setVisibility(View.GONE);
                StatService.onEvent(getActivity(), "ToolsProductAreaClick", "销售中/仓库中-搜索",1);
            }
        });

        // 搜索条件输入框设置监听事件
        searchConditionView.addTextChangedListener(searchInputTextWatcherListener);
        // 搜索条件清空事件
        searchClear.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Clearing the text fires the TextWatcher, which empties searchCondition and hides
                // this clear icon.
                searchConditionView.setText("");
                searchConditionView.setFocusable(true);
            }
        });
        // 取消搜索事件
        productSearchCancel.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // 导航栏可见，搜索框所在的layout不可见
                searchConditionLo.setVisibility(View.GONE);
                productTitleLo.setVisibility(View.VISIBLE);
                // 清空搜索框文字
                searchClear.performClick();
                productSearch.performClick();
            }
        });

        // 确定搜索事件
        productSearch.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // The disabled tab button is the active one; it is re-enabled so its handler runs
                // normally, disables it again and builds a list with the current searchCondition.
                // If neither button is disabled, nothing is reloaded.
                if(!myTitleBar.getTitleLeft().isEnabled()){
                    myTitleBar.getTitleLeft().setEnabled(true);
                    myTitleBar.getTitleLeft().performClick();
                }
                if(!myTitleBar.getTitleRight().isEnabled()){
                    myTitleBar.getTitleRight().setEnabled(true);
                    myTitleBar.getTitleRight().performClick();
                }
            }
        });
    }

    /**
     * 搜索条件监听事件
     * */
    TextWatcher searchInputTextWatcherListener = new TextWatcher(){

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Reads the field rather than the callback arguments; the clear icon is shown only
            // while there is text, and afterTextChanged repeats the same update.
            searchCondition = searchConditionView.getText().toString();
            if (StringUtils.isEmpty(searchCondition)) {
                searchClear.setVisibility(View.INVISIBLE);
            } else {
                searchClear.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            searchCondition = searchConditionView.getText().toString();
            if (StringUtils.isEmpty(searchCondition)) {
                searchClear.setVisibility(View.INVISIBLE);
            } else {
                searchClear.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Sets the support Fragment's private child manager to null after detach, so a later
            // use of this instance gets a new child manager instead of one bound to the old host;
            // reflection failures, such as a differently named field, are only logged.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (IllegalArgumentException e) {
            LogUtils.e(e.getMessage(), e);
        } catch (NoSuchFieldException e) {
            LogUtils.e(e.getMessage(), e);
        } catch (IllegalAccessException e) {
            LogUtils.e(e.getMessage(), e);
        }
    }

    @Override
    public void onResume() {
        Log.w("百度统计","ProductPreserveListFragment.onResume()");
        super.onResume();
        // Page timing started here is closed by onPageEnd in onPause under the same name.
        StatService.onPageStart(getActivity(),"ProductPreserveListFragment");
    }

    @Override
    public void onPause() {
        Log.w("百度统计","ProductPreserveListFragment.onPause()");
        super.onPause();
        StatService.onPageEnd(getActivity(),"ProductPreserveListFragment");
    }
}
