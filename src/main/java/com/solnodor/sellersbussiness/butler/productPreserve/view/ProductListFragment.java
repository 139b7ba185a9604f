/*
 * Shows one page of the seller's products in a pull-to-refresh list whose loading and paging are
 * handed to ProductPreserveListAdapter, which also shares the RequestLoadingWeb loading/error view
 * with this fragment. The arguments bundle supplies the product status, an optional search text
 * and whether the list runs in recommend mode. onCreateView must build the views, then the
 * recommend button, then the listeners, since each step uses what the earlier one set up. Tapping
 * a row opens ProductPreserveDetailActivity with the product's fields, while in recommend mode a
 * button posts the selected item's link as a chat message and closes the activity. onResume
 * rebuilds the list once whenever the application-wide product refresh flag is set.
 */
package com.solnodor.sellersbussiness.butler.productPreserve.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.sys.MyApplication;
import com.solnodor.sellersbussiness.butler.im.view.ChatActivity;
import com.solnodor.sellersbussiness.butler.productPreserve.adapter.ProductPreserveListAdapter;
import com.solnodor.sellersbussiness.butler.productPreserve.bean.vo.ProductForApp;
import com.solnodor.sellersbussiness.butler.productPreserve.tracker.ProductPreserveTracker;
import com.solnodor.sellersbussiness.platform.util.LogUtils;
import com.solnodor.sellersbussiness.platform.util.commons.StringUtils;
import com.solnodor.sellersbussiness.platform.views.RequestLoadingWeb;
import com.solnodor.sellersbussiness.platform.views.XListView;

import de.greenrobot.event.EventBus;

public class ProductListFragment extends Fragment {

    /**
     * Root inflated in onCreateView; every findViewById in this fragment searches inside it.
     */
    private View baseView;
    private XListView listView;
    private ProductPreserveListAdapter adapter;
    /** 显示错误信息界面 */
    private RequestLoadingWeb showErrorDialog;

    /**
     * Host captured in onAttach and used as the Context for the detail Intent.
     */
    private Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle bundle) {
       // With a null parent the inflater does not apply the layout params of the root XML element.
       baseView = inflater.inflate(R.layout.product_preserve_list, null);
        // 初始化控件
        initView();
        // 初始化推荐商品视图
        initRecommendProductView();
        // 加载数据
        addListener();
        return baseView;
    }

    /**
     * 初始化控件
     * */
    private void initView() {
        listView = (XListView) baseView.findViewById(R.id.product_list);
        // Built before initRecommendProductView and addListener, both of which configure it; it is
        // given the list view as well as the activity.
        adapter = new ProductPreserveListAdapter(getActivity(), listView);
    }

    private void initRecommendProductView() {
        Bundle args = getArguments();
        // Recommend mode is turned on only when the arguments exist and hold
        // is_recommend_product_view set to true; otherwise the normal list is shown and the button
        // stays hidden.
        if (args != null && args.getBoolean("is_recommend_product_view")) {
            adapter.setRecommendProductView(true);
            baseView.findViewById(R.id.product_recommend_btn_view).setVisibility(View.VISIBLE);
            Button btnRecommendProduct = (Button) baseView.findViewById(R.id.btn_product_recommend);
            // The button is shared with the adapter, which keeps the current selection that the
            // click handler below reads.
            adapter.setBtnRecommendProduct(btnRecommendProduct);
            btnRecommendProduct.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //监听判断推荐商品按钮
                    ProductForApp selectedItem = adapter.getSelectedItem();
                    //商品pmInfoId
                    Long pmInfoId = selectedItem.getPmInfoId();
                    //拼接商品链接
                    ChatActivity.ChatMsgEvent chatMsgEvent = new ChatActivity.ChatMsgEvent("http://item.shop.example/item/" + pmInfoId);
                    //发送消息事件并关闭当前页面
                    EventBus.getDefault().post(chatMsgEvent);
                    // The event is posted before finish so it is sent while this activity is still
                    // open; EventBus hands it to whatever ChatMsgEvent subscriber is registered.
                    getActivity().finish();
                }
            });
        }
    }

    /**
     * 加载数据
     * */
    private void addListener() {
        View baseView = this.baseView;
        // The view starts in the loading state and its retry button re-runs adapter.onRefresh; the
        // adapter gets the same instance, so both sides drive one status view.
        showErrorDialog = new RequestLoadingWeb(baseView);
        showErrorDialog.setAgainListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.onRefresh();
            }
        });
        adapter.setShowErrorDialog(showErrorDialog);
        /**
         * 设置错误界面状态为加载中状态
         * */
        showErrorDialog.statuesToInLoading();

        // productStatus and productSearch are written by ProductPreserveListFragment; a blank or
        // absent search text leaves the adapter's condition unset.
        Bundle arguments = getArguments();
        // 搜索条件
        String condition = arguments.getString("productSearch");
        if (!StringUtils.isEmpty(condition)) {
            adapter.setSearchCondition(condition);
        }

        XListView listView = this.listView;
        ProductPreserveListAdapter adapter = this.adapter;
        BitmapUtils bitmapUtils = ProductPreserveListAdapter.bitmapUtils;
        // Uses the adapter's shared static BitmapUtils; with the flags false, true image loading
        // pauses during flings but not during slow scrolls.
        PauseOnScrollListener pauseOnScrollListener1 = new PauseOnScrollListener(bitmapUtils, false, true);
        listView.setOnScrollListener(pauseOnScrollListener1);  // 滚动时暂停加载图片

        // Status must be set before onRefresh so the first request asks for the right group: 4 for
        // on sale, 5 for in store, and 0 from getInt when the key is missing.
        adapter.setProductPreserveStatus(arguments.getInt("productStatus"));
        adapter.onRefresh();
        // The adapter is both the data source and the XListView listener, so pull-down and
        // load-more gestures call back into it; load-more is switched on last.
        listView.setAdapter(adapter);
        listView.setXListViewListener(adapter);
        listView.setPullLoadEnable(true);

        // 点击item
        clickListItem();
    }

    /** 点击item */
    public void clickListItem() {

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Bundle bundle = new Bundle();
                // List positions run one ahead of adapter indexes, so row n shows adapter item n -
                // 1.
                ProductForApp product = adapter.getItem(position -1);
                //商品id
                bundle.putLong("tempProductId", product.getProductId());
                //商品品类
                bundle.putLong("categoryId", product.getCategoryId());
                //商品名称
                bundle.putString("mainTitle", product.getProductName());
                //商品品牌
                bundle.putString("brandName", product.getBrandName());
                //商品简介
                bundle.putString("subTitle", product.getProductSubTitle());
                //yhd价钱
                bundle.putDouble("yhdPrice", product.getProductNonMemberPrice());
                //市场价钱
                bundle.putDouble("marketPrice", product.getProductListPrice());
                //默认仓库可用库存
                bundle.putLong("defWarStoNum", product.getDefWarStoNum());
                //默认仓库不可用库存
                bundle.putLong("defWarFroStoNum", product.getDefWarFroStoNum());
                //中心仓可用库存
                bundle.putInt("wareHouseNum", product.getWarehouseNum());
                //POP/自营
                bundle.putInt("productType", product.getProductType());
                //页面跳转
                Intent intent = new Intent(ProductListFragment.this.activity, ProductPreserveDetailActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        // Kept for building Intents from list clicks.
        this.activity = activity;
        super.onAttach(activity);
    }

    /**
     * @Title: refreshView
     * @Description: 刷新方法
     */
    public void refreshView() {
        // Any exception from the steps below is logged and swallowed, so a call made before the
        // views exist leaves the screen unchanged.
        try {
            /** 停止刷新 */
            stopLoad();
            showErrorDialog.statuesToNormal();
            showErrorDialog.statuesToInLoading();
            /** 界面设置 */
            listView.setVisibility(View.GONE);

            /** 开始刷新 */
            listView.startRefresh(false);

            listView.setPullLoadEnable(true);
            listView.setAdapter(adapter);
        } catch (Exception e) {
            LogUtils.e(e.getMessage(), e);
        }
    }

    /**
     * @Title: stopLoad
     * @Description: 停止刷新或加载方法
     */
    private void stopLoad() {
        /** 停止刷新 */
        listView.stopRefresh();
        /** 停止加载 */
        listView.stopLoadMore();
        /** 设置刷新的时间为空 */
        listView.setRefreshTime(null);
    }

    @Override
    public void onResume() {
        // Each resume counts one product page view; a pending application-wide refresh request is
        // served once and then cleared, so later resumes do not reload.
        ProductPreserveTracker.trackProductPage();
        Log.w("百度统计","ProductListFragment.onResume()");
        super.onResume();
        if (MyApplication.getInstance().isProductRefresh()) {
            refreshView();
            MyApplication.getInstance().setProductRefresh(false);
        }
        // Paired with onPageEnd in onPause under the same page name, timing how long this screen
        // is visible.
        StatService.onPageStart(getActivity(),"ProductListFragment");
    }

    @Override
    public void onPause() {
        Log.w("百度统计","ProductListFragment.onPause()");
        super.onPause();
        StatService.onPageEnd(getActivity(),"ProductListFragment");
    }

    /**
     * Returns null until onCreateView has run.
     */
    public ProductPreserveListAdapter getAdapter() {
        return adapter;
    }
}
