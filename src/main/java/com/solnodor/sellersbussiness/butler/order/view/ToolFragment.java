/*
 * Shows a grid of seller tools, taken from a list cached on the application object and refreshed
 * from the server each time the fragment resumes. Refreshing keeps items the user has already seen
 * marked as not new. Tapping a tool marks it seen, then does one of these: swaps the grid for a
 * child list fragment in the tool_list_content container (the order list only after a permission
 * check), or opens a web page in H5CommonToolActivity. The badge check after each tap and on pause
 * posts ToolHasNewEvent through the default EventBus.
 */
package com.solnodor.sellersbussiness.butler.order.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.http.BulterHttpUtils;
import com.solnodor.sellersbussiness.butler.common.sys.MyApplication;
import com.solnodor.sellersbussiness.butler.common.util.PermissionValidateUtil;
import com.solnodor.sellersbussiness.butler.h5.common.H5CommonToolActivity;
import com.solnodor.sellersbussiness.butler.home.view.MainActivity.CheckPermission;
import com.solnodor.sellersbussiness.butler.productPreserve.view.ProductPreserveListFragment;
import com.solnodor.sellersbussiness.butler.promotion.view.PromotionListFragment;
import com.solnodor.sellersbussiness.butler.tool.ToolCenterAdapter;
import com.solnodor.sellersbussiness.butler.tool.ToolCenterInfoParse;
import com.solnodor.sellersbussiness.butler.tool.ToolCenterItemVo;
import com.solnodor.sellersbussiness.butler.tool.ToolCenterVo;
import com.solnodor.sellersbussiness.butler.tool.ToolItemName;
import com.solnodor.sellersbussiness.platform.util.LogUtils;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.net.URLEncoder;

/**
 * 工具箱页面
 */
public class ToolFragment extends Fragment {

    private View baseView;

    private static final String TAG = "ToolFragment";

    private Activity activity;

    private MyApplication application;

    private SharePreferenceUtil spu;

    private ToolCenterAdapter toolCenterAdapter;

    @ViewInject(R.id.tool_title)
    private LinearLayout toolTitle;

    @ViewInject(R.id.tools_grid_view)
    private GridView toolsGridView;

    @ViewInject(R.id.tool_list_content)
    private RelativeLayout toolListContent;

    /**
     * Result of the last badge check; it is true when at least one cached item is flagged new.
     */
    private boolean toolHasNew;
    /**
     * Static, so every instance shares one value; onResume sets it to true.
     */
    private static boolean isCurrentPage = true;
    /**
     * Holds the dialog from showAlertDialog so its confirm listener dismisses that same instance.
     */
    private AlertDialog myDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's own layout parameters are not applied. The
        // view is returned as the fragment's content.
        baseView = inflater.inflate(R.layout.activity_nav, null);
        // Injection must run before initEvent, because initEvent uses toolsGridView and that field
        // is only set by this call.
        ViewUtils.inject(this, baseView);

        application = (MyApplication) getActivity().getApplication();
        activity = getActivity();

        spu = new SharePreferenceUtil(getActivity(), "userinfo");

        initEvent();
        initEventBus();
        return baseView;
    }

    /**
     * Recomputes whether any cached tool item is flagged new. An event is posted only when none
     * are, carrying false, so this never announces that something is new. Nothing is posted while
     * no ToolCenterVo is cached yet.
     */
    private void initEventBus() {
        toolHasNew = false;
        if (application.getToolCenterVo() == null) {
            return;
        }
        for (ToolCenterItemVo toolCenterItemVo : application.getToolCenterVo().getToolCenterItemVoList()) {
            if (toolCenterItemVo.isItemNew()) {
                toolHasNew = true;
                break;
            }
        }
        if (!toolHasNew) {
            EventBus.getDefault().post(new ToolHasNewEvent(toolHasNew));
        }
    }

    /*
     * 获取工具箱接口数据
     */
    private void getData() {
        // The query describes the app and device. merchantType is "1" when the stored group level
        // is non-zero and "0" otherwise.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("appType", "1");
        params.addQueryStringParameter("appVer", MyApplication.appVersionName);
        params.addQueryStringParameter("buildVer", MyApplication.appVersionCode + "");
        params.addQueryStringParameter("osVer", URLEncoder.encode(android.os.Build.VERSION.RELEASE));
        params.addQueryStringParameter("deviceType", "3");
        if (spu.getGroupLevel() != 0L) {
            params.addQueryStringParameter("merchantType", "1");
        } else {
            params.addQueryStringParameter("merchantType", "0");
        }
        
        BulterHttpUtils.getInstance().request(HttpMethod.GET, "https://seller.shop.example/app/home/toolsCenterInfo", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> resp) {
                        // The parsed response replaces the cached one below. First, each returned
                        // item that the cache already holds is checked. List.contains and indexOf
                        // compare items with equals.
                        ToolCenterVo toolCenterVo = ToolCenterInfoParse.parse(resp.result);
                        if (application.getToolCenterVo() != null){
                            for (ToolCenterItemVo toolCenterItemVo : toolCenterVo.getToolCenterItemVoList()) {
                                // If the cached copy of an equal item is not new, the fresh copy
                                // is set to not new as well. Example: the cache has item A with
                                // itemNew false and the server returns A with itemNew true, so A
                                // is stored with itemNew false. Items missing from the cache keep
                                // the server's flag.
                                if (application.getToolCenterVo().getToolCenterItemVoList().contains(toolCenterItemVo)
                                        && !application.getToolCenterVo().getToolCenterItemVoList().get(application.getToolCenterVo().getToolCenterItemVoList().indexOf(toolCenterItemVo)).isItemNew()){
                                    toolCenterVo.getToolCenterItemVoList().get(toolCenterVo.getToolCenterItemVoList().indexOf(toolCenterItemVo)).setItemNew(false);
                                }
                            }
                        }
                        application.setToolCenterVo(toolCenterVo);
                        // Only the code "000000" rebuilds the grid. Any other code leaves the
                        // current adapter in place and logs the message.
                        if ("000000".equals(application.getToolCenterVo().getCode())) {
                            toolCenterAdapter = new ToolCenterAdapter(activity, application.getToolCenterVo()
                                    .getToolCenterItemVoList());
                            toolsGridView.setAdapter(toolCenterAdapter);
                        } else {
                            LogUtils.e(application.getToolCenterVo().getCodeMsg());
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // On a network failure the grid is rebuilt from whatever list is already
                        // cached on the application.
                        if ("000000".equals(application.getToolCenterVo().getCode())) {
                            toolCenterAdapter = new ToolCenterAdapter(activity, application.getToolCenterVo()
                                    .getToolCenterItemVoList());
                            toolsGridView.setAdapter(toolCenterAdapter);
                        } else {
                            LogUtils.e(application.getToolCenterVo().getCodeMsg());
                        }
                    }
                });
    }

    private void initEvent() {
        toolsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped item is marked seen before dispatching, and initEventBus at the end
                // re-evaluates the badge. The position indexes the adapter's list.
                toolCenterAdapter.getItem(position).setItemNew(false);

                // The checks below are separate ifs, not else-ifs. An item whose type is 1 opens
                // the web page in addition to any class-name branch it matches.
                if (ToolItemName.DEALCENTER.getValue().equals(toolCenterAdapter.getItem(position).getItemClassName())) {
                    getChildFragmentManager().beginTransaction();
                    OrderGrfListFragment sf = new OrderGrfListFragment();
                    // The order list is shown only after validatePermission. The other two lists
                    // below are swapped in directly.
                    validatePermission(sf, getChildFragmentManager());
                    StatService.onEvent(ToolFragment.this.getActivity(), "ToolsDealIconClick", "交易", 1);
                }
                if(ToolItemName.PRODUCTCENTER.getValue().equals(toolCenterAdapter.getItem(position).getItemClassName())){
                    initEventBus();
                    toolsGridView.setVisibility(View.GONE);
                    toolTitle.setVisibility(View.GONE);
                    FragmentManager fm = getChildFragmentManager();
                    FragmentTransaction ft= fm.beginTransaction();
                    ProductPreserveListFragment productFragment = new ProductPreserveListFragment();
                    // Replaces the container's content under the tag "ToolFragment" without adding
                    // to the back stack. The grid and title are hidden so only the child list is
                    // visible.
                    ft.replace(R.id.tool_list_content, productFragment , "ToolFragment");
                    toolListContent.setVisibility(View.VISIBLE);
                    ft.commitAllowingStateLoss();
                    StatService.onEvent(ToolFragment.this.getActivity(), "ToolsProductIconClick", "商品管理", 1);
                }
                if(ToolItemName.CXCENTER.getValue().equals(toolCenterAdapter.getItem(position).getItemClassName())){
                    toolsGridView.setVisibility(View.GONE);
                    toolTitle.setVisibility(View.GONE);
                    FragmentManager fm = getChildFragmentManager();
                    FragmentTransaction ft= fm.beginTransaction();
                    PromotionListFragment promotionFragment = new PromotionListFragment();
                    ft.replace(R.id.tool_list_content, promotionFragment, "ToolFragment");
                    toolListContent.setVisibility(View.VISIBLE);
                    ft.commitAllowingStateLoss();
                    StatService.onEvent(ToolFragment.this.getActivity(), "ToolsPromotionIconClick", "促销管理", 1);
                }
                if (toolCenterAdapter.getItem(position).getItemType() == 1) {
                    Intent intent = new Intent(getActivity(), H5CommonToolActivity.class);
                    // For type 1 items, the item's link is passed to the web activity as the
                    // "targetUrl" extra.
                    intent.putExtra("targetUrl", toolCenterAdapter.getItem(position).getItemLink());

                    startActivity(intent);
                }
                initEventBus();
            }
        });
    }

    /**
     * The permission flag is read from preferences. When it is not set, PermissionValidateUtil
     * checks again for the stored user id, and the flag is read once more in the callback. The
     * fragment is switched only if the flag is set by then; otherwise a dialog explains that
     * order-trading permission is missing.
     */
    private void validatePermission(final Fragment f, final FragmentManager fm) {
        if (!spu.getMenuPermission()) {
            PermissionValidateUtil validateUtils = PermissionValidateUtil.getInstance(getActivity());
            validateUtils.permissionValidate(getActivity(), spu.getUserId(), new CheckPermission() {

                @Override
                public void checkPermission() {
                    if (!spu.getMenuPermission()) {
                        showAlertDialog("您的账号还没有订单交易的权限,请去商家后台开通!", "知道了");
                    } else {
                        changeFragment(f, fm);
                    }
                }
            });
        } else {
            changeFragment(f, fm);
        }
    }

    /**
     * Hides the grid and title and shows the container that holds the replacement fragment. The
     * transaction goes on the back stack only when the stack already has entries, so the first
     * switch from the grid is not recorded there.
     */
    public void changeFragment(Fragment f, FragmentManager fm) {
        toolsGridView.setVisibility(View.GONE);
        toolTitle.setVisibility(View.GONE);
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.tool_list_content, f);
        toolListContent.setVisibility(View.VISIBLE);

        if (fm.getBackStackEntryCount() > 0) {
            transaction.addToBackStack(null);
        }

        // commitAllowingStateLoss lets the switch go ahead even after the activity has saved its
        // state, at the cost of that change possibly not being restored.
        transaction.commitAllowingStateLoss();
    }

    public void changeFragment(Fragment f, Bundle args, FragmentManager fm) {
        // Null args leave any arguments already on the fragment untouched.
        if (args != null) {
            f.setArguments(args);
        }
        changeFragment(f, fm);
    }

    private void showAlertDialog(String content, String confirm) {
        // The dialog is shown before its window content is set. AlertDialog installs its own
        // layout when it is first created on show, so setting the content afterwards replaces it
        // with order_simple_dialog.
        myDialog = new AlertDialog.Builder(getActivity()).create();
        myDialog.show();

        myDialog.getWindow().setContentView(R.layout.order_simple_dialog);

        myDialog.getWindow().setGravity(Gravity.CENTER);

        TextView dialogContent = (TextView) myDialog.getWindow().findViewById(R.id.order_dialog_content);
        TextView confirmContent = (TextView) myDialog.getWindow().findViewById(R.id.order_dialog_confirm);

        dialogContent.setText(content);
        confirmContent.setText(confirm);

        myDialog.getWindow().findViewById(R.id.order_dialog_confirm).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // After detaching, the support Fragment's private mChildFragmentManager is set to null
            // through reflection. The next call to getChildFragmentManager then builds a new
            // manager instead of reusing one tied to the old activity. If the field is not found
            // or cannot be set, the error is only logged.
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

    /**
     * EventBus payload carrying the result of the badge check. This fragment posts it only with
     * false.
     */
    static public class ToolHasNewEvent {

        public boolean toolHasNew;

        public ToolHasNewEvent(boolean toolHasNew) {
            this.toolHasNew = toolHasNew;
        }
    }

    @Override
    public void onResume() {
        Log.w("百度统计", "ToolFragment.onResume()");
        super.onResume();
        // The cached list is shown at once, if there is one, so the grid is not empty while
        // getData fetches the fresh list that replaces it.
        if (application.getToolCenterVo() != null){
            if ("000000".equals(application.getToolCenterVo().getCode())) {
                toolCenterAdapter = new ToolCenterAdapter(activity, application.getToolCenterVo()
                        .getToolCenterItemVoList());
                toolsGridView.setAdapter(toolCenterAdapter);
            } else {
                LogUtils.e(application.getToolCenterVo().getCodeMsg());
            }
        }
        getData();
        isCurrentPage = true;
        // StatService.onResume and onPause are called in pairs so the statistics library can time
        // how long this page is visible.
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        Log.w("百度统计", "ToolFragment.onPause()");
        super.onPause();
        // Re-evaluates the badge on leaving, after any items were marked seen by taps.
        initEventBus();
        StatService.onPause(this);
    }

    private void showDialog(String content) {
        // Same layout as showAlertDialog, but the dialog is kept in a local final variable and the
        // button text is fixed.
        final AlertDialog myDialog = new AlertDialog.Builder(getActivity()).create();
        myDialog.show();

        myDialog.getWindow().setContentView(R.layout.order_simple_dialog);

        myDialog.getWindow().setGravity(Gravity.CENTER);

        TextView dialogContent = (TextView) myDialog.getWindow().findViewById(R.id.order_dialog_content);
        TextView confirmContent = (TextView) myDialog.getWindow().findViewById(R.id.order_dialog_confirm);

        dialogContent.setText(content);
        confirmContent.setText("确定");

        myDialog.getWindow().findViewById(R.id.order_dialog_confirm).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });
    }

}
