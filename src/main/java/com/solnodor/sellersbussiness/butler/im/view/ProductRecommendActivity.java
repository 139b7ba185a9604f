/*
 * Lets the user pick a product to recommend to a chat user. Two title tabs each swap in a new
 * ProductListFragment. The fragment gets current_user_id, is_recommend_product_view set to true,
 * and productStatus 4 for the left tab or 5 for the right. The intent must carry "current_user_id"
 * as a numeric string. On entry, onSaleOrInStock picks which tab is clicked in code to load the
 * first list.
 */
package com.solnodor.sellersbussiness.butler.im.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.base.BaseActivity;
import com.solnodor.sellersbussiness.butler.productPreserve.view.ProductListFragment;
import com.solnodor.sellersbussiness.butler.productPreserve.view.ProductTitleBarView;

/**
 * 选择需要推荐的商品
 */
public class ProductRecommendActivity extends BaseActivity {

    private static final String TAG = "ProductRecommendActivity";
    /**
     * Picks the first tab; 4 clicks the left tab and 5 the right, the same values passed as
     * productStatus.
     */
    private int onSaleOrInStock = 4;
    private ProductTitleBarView titleBarView;
    /**
     * Static so the static changeFragment methods can reach it; set in onCreate.
     */
    private static FragmentManager fm;
    private long userId ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_recommend_title_list);
        titleBarView= (ProductTitleBarView) findViewById(R.id.product_recommend_title_bar);
        ((ImageView)titleBarView.findViewById(R.id.product_search_img)).setVisibility(View.GONE);
        ((TextView)titleBarView.findViewById(R.id.my_products)).setText(R.string.chat_recommend_product_title);
        fm = getSupportFragmentManager();
        // Long.valueOf throws when the extra is missing or not numeric.
        userId = Long.valueOf(getIntent().getStringExtra("current_user_id"));
        initEvent();
    }

    private void initEvent() {
        // Both tabs share this one Bundle; each click overwrites productStatus before handing it
        // to the new fragment.
        final Bundle args = new Bundle();
        args.putLong("current_user_id", userId);
        args.putBoolean("is_recommend_product_view",true);
        titleBarView.getTitleLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tab just chosen is disabled and the other enabled, so tapping the shown tab
                // again does not reload it.
                titleBarView.getTitleLeft().setEnabled(false);
                titleBarView.getTitleRight().setEnabled(true);
                args.putInt("productStatus",4);
                changeFragment(new ProductListFragment(),args);
            }
        });

        titleBarView.getTitleRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleBarView.getTitleRight().setEnabled(false);
                titleBarView.getTitleLeft().setEnabled(true);
                args.putInt("productStatus",5);
                changeFragment(new ProductListFragment(),args);
            }
        });
        //进入界面首次刷新
        if (onSaleOrInStock == 4){
            // performClick runs the left tab's listener directly, loading the first list as if the
            // user had tapped it.
            titleBarView.getTitleLeft().performClick();
        }else if (onSaleOrInStock == 5){
            titleBarView.getTitleRight().performClick();
        }
    }
    /**
     * 切换显示UI
     */
    private static void changeFragment(Fragment f){
        FragmentTransaction transaction = fm.beginTransaction();
        // The new fragment replaces whatever is in the content container and is tagged with TAG.
        transaction.replace(R.id.product_recommend_list_content, f, TAG);
        // An entry is added only when the back stack already has one; with the calls shown the
        // count stays 0, so switching tabs adds nothing and Back leaves the activity.
        if (fm.getBackStackEntryCount() > 0 ){
            transaction.addToBackStack(null);
        }
        // Commits even after the activity state has been saved; in that case the change can be
        // lost on restore.
        transaction.commitAllowingStateLoss();
    }

    private static void changeFragment(Fragment f,Bundle bundle){
        // A null bundle leaves the fragment's arguments unset.
        if(null != bundle){
            f.setArguments(bundle);
        }
        changeFragment(f);
    }

    @Override
    public void onResume() {
        Log.w("百度统计","ProductRecommendFragment.onResume()");
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        Log.w("百度统计","ProductRecommendFragment.onPause()");
        super.onPause();
        StatService.onPause(this);
    }
}
