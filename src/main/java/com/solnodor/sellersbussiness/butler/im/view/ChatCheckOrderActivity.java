/*
 * Shows either an order list or a GRF list for one user in a single container, switched by the two
 * title-bar buttons. onCreate reads the user id, then initTabEvent wires both buttons to swap in a
 * fresh fragment and clicks the initial tab. The fragment manager sits in a static field so the
 * static changeFragment helpers can reach it.
 */
package com.solnodor.sellersbussiness.butler.im.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.base.BaseActivity;
import com.solnodor.sellersbussiness.butler.common.sys.Constants;
import com.solnodor.sellersbussiness.butler.grf.view.GrfListFragment;
import com.solnodor.sellersbussiness.butler.order.view.OrderListFragment;
import com.solnodor.sellersbussiness.butler.order.view.OrderTitleBarView;

public class ChatCheckOrderActivity extends BaseActivity {

    private static final String TAG = "ChatCheckOrderActivity";
    private static FragmentManager fm;

    private OrderTitleBarView titleBar;
    private long userId;

    /** 初始显示的标签：1-订单列表 2-GRF列表 */
    private int orderOrGrf = Constants.ORDER_OR_GRF_ORDER;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_check_order_list);
        titleBar = (OrderTitleBarView)findViewById(R.id.chat_check_order_grf_list_title_bar);
        titleBar.findViewById(R.id.order_search_img).setVisibility(View.GONE);
        TextView middleView = (TextView) titleBar.findViewById(R.id.order_app_name);
        middleView.setText(R.string.chat_order_check_title);
        fm = getSupportFragmentManager();

        // The extra must be a decimal number string; a missing or non-numeric value makes
        // Long.valueOf throw and onCreate fail.
        userId = Long.valueOf(getIntent().getStringExtra("current_user_id"));

        initTabEvent();
    }

    private void initTabEvent(){
        // One Bundle instance is handed to every fragment created here, and each click overwrites
        // its condition key, so an earlier fragment's arguments object sees the later value.
        final Bundle args = new Bundle();
        args.putLong("current_user_id", userId);
        args.putBoolean("is_check_order_view", true);
        titleBar.getTitleLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the tab just pressed and enabling the other leaves only the inactive
                // tab clickable.
                titleBar.getTitleLeft().setEnabled(false);
                titleBar.getTitleRight().setEnabled(true);
                args.putInt("condition", R.id.order_list_condition_4);

                changeFragment(new OrderListFragment(), args);
            }
        });

        titleBar.getTitleRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleBar.getTitleRight().setEnabled(false);
                titleBar.getTitleLeft().setEnabled(true);
                args.putInt("condition", R.id.grf_list_condition_1);

                changeFragment(new GrfListFragment(), args);
            }
        });

        // performClick runs the same listener as a tap, which loads the first fragment.
        if (orderOrGrf == Constants.ORDER_OR_GRF_ORDER) {
            titleBar.getTitleLeft().performClick();
        } else if (orderOrGrf == Constants.ORDER_OR_GRF_GRF) {
            titleBar.getTitleRight().performClick();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Cleared only if the static field still holds this activity's manager, so a newer
        // instance's manager is left in place.
        if (fm == getSupportFragmentManager()) {
            fm = null;
        }
        super.onDestroy();
    }

    /**
     * 便捷切换fragmen方法
     * @param f
     */
    private static void changeFragment(Fragment f) {
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.chat_check_order_grf_list_content, f, TAG);
        // Adds to the back stack only when it already holds an entry. From an empty stack the
        // fragment is replaced without a back entry, so Back leaves the screen.
        if (fm.getBackStackEntryCount() > 0) {
            ft.addToBackStack(null);
        }
        // The commit is allowed after state has been saved instead of throwing, but the change can
        // then be lost on restore.
        ft.commitAllowingStateLoss();
    }

    private static void changeFragment(Fragment f, Bundle b) {
        if (b != null) {
            f.setArguments(b);
        }
        changeFragment(f);
    }
}
