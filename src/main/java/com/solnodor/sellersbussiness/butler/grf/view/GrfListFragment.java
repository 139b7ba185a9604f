/*
 * Fragment that shows a pull-to-refresh list of return and exchange records, backed by a
 * GrfListAdapter that loads, filters and sorts them. onCreateView sets things up in a required
 * order: views and the adapter first, then the optional check-order mode and the listeners that
 * use the adapter, then the festival cache. Fragment arguments can preset a filter condition, a
 * search text, or check-order mode. In that mode the selected order is formatted into a chat
 * message, posted over EventBus, and the host activity finishes. The filter popup, the time-sort
 * switch and the retry button all change adapter state and then call onRefresh. onResume reloads
 * the list once whenever the application-wide refresh flag is set.
 */
package com.solnodor.sellersbussiness.butler.grf.view;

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
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.mobstat.StatService;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.http.BaseTask;
import com.solnodor.sellersbussiness.butler.common.http.BulterResponseCode;
import com.solnodor.sellersbussiness.butler.common.sys.MyApplication;
import com.solnodor.sellersbussiness.butler.common.util.CommonUtils;
import com.solnodor.sellersbussiness.butler.common.util.DbKit;
import com.solnodor.sellersbussiness.butler.grf.adapter.GrfListAdapter;
import com.solnodor.sellersbussiness.butler.grf.bean.vo.GrfDzdResultVoForApp;
import com.solnodor.sellersbussiness.butler.grf.tracker.GrfTracker;
import com.solnodor.sellersbussiness.butler.im.parser.ChatParse;
import com.solnodor.sellersbussiness.butler.im.view.ChatActivity;
import com.solnodor.sellersbussiness.butler.order.bean.entity.InshopFestival;
import com.solnodor.sellersbussiness.platform.bean.model.CommonBean;
import com.solnodor.sellersbussiness.platform.util.LogUtils;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;
import com.solnodor.sellersbussiness.platform.util.commons.StringUtils;
import com.solnodor.sellersbussiness.platform.views.RequestLoadingWeb;
import com.solnodor.sellersbussiness.platform.views.XListView;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GrfListFragment extends Fragment {

    private SharePreferenceUtil spu;
    private Activity activity;
    private GrfListAdapter adapter ;
    private XListView listView;
    private View baseView;
    private TextView conditionTextView;
    private RelativeLayout conditionView;
    private PopupWindow conditionPop;
    private List<InshopFestival> festivalList;
    RequestLoadingWeb showErrorDialog;

    /**
     * 时间排序过滤按钮
     */
    private LinearLayout sortByTimeView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        baseView = inflater.inflate(R.layout.grf_list,null);
        // Uses the activity stored in onAttach, which the fragment lifecycle runs before
        // onCreateView.
        spu = new SharePreferenceUtil(activity,"userinfo");
        // initView must run first because it creates the adapter that the next two calls use.
        initView();
        initCheckOrderView();
        addListener();
        fillFestivalList();
        return baseView;
    }

    /**
     * 初始化检验订单视图模式
     */
    private void initCheckOrderView() {
        Bundle bundle = this.getArguments();
        // Without arguments the fragment stays in normal list mode.
        if (bundle == null){
            return;
        }
        boolean isCheckOrderView = bundle.getBoolean("is_check_order_view");
        if (isCheckOrderView) {
            this.adapter.setCheckOrderView(true);
            baseView.findViewById(R.id.check_order_btn_view).setVisibility(View.VISIBLE);
            Button btnCheckOrder = (Button) baseView.findViewById(R.id.btn_check_order);
            // The adapter gets the button, so it can change it when the selection changes.
            adapter.setBtnCheckOrder(btnCheckOrder);

            final SimpleDateFormat dateFmt = new SimpleDateFormat("yy/MM/dd HH:mm", Locale.CHINESE);
            btnCheckOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GrfDzdResultVoForApp m = adapter.getSelectedItem();
                    // A missing amount is shown as zero; the "0.00" pattern gives two decimals, so
                    // 12.5 becomes "12.50".
                    double orderAmount = m.getOrderAmount() == null ? 0 : m.getOrderAmount();
                    DecimalFormat df = new DecimalFormat("0.00");
                    String priceAmount = df.format(orderAmount);
                    // With three items this gives "3个商品\n", which puts the count on its own line
                    // before the amount; a null item list leaves that line out.
                    String productAmount = (m.getSoItemRpcVoList() == null) ? "" : (m.getSoItemRpcVoList().size() + "个商品\n");
                    String s = m.getReceiverName() == null ? "" : m.getReceiverName();
                    // A missing create time shows as an empty string, like the fields above.
                    String time = m.getOrderCreateTime() == null ? "" : dateFmt.format(m.getOrderCreateTime());
                    String fmtMsg = String.format(Locale.CHINESE,
                            "请您确认订单信息\n%s订单金额：￥  %s\n下单时间：%s\n收货地址：%s   %s",
                            productAmount, priceAmount, time, m.getReceiverAddress(), s);
                    // The message goes out as a ChatMsgEvent on the default EventBus, and the host
                    // activity is then closed.
                    ChatActivity.ChatMsgEvent chatMsgEvent = new ChatActivity.ChatMsgEvent(fmtMsg);
                    EventBus.getDefault().post(chatMsgEvent);
                    GrfListFragment.this.getActivity().finish();
                }
            });
        }
    }

    private void initView() {
        sortByTimeView = (LinearLayout) baseView.findViewById(R.id.order_time_sort_filter);
        listView = (XListView)baseView.findViewById(R.id.grf_info_list);
        conditionTextView = (TextView)baseView.findViewById(R.id.grf_list_con_text);
        conditionView = (RelativeLayout)baseView.findViewById(R.id.grf_list_condition);
        adapter = new GrfListAdapter(getActivity(),listView);
    }

    private void addListener() {
        // Loading and error overlay for the list; its retry button reloads through the adapter,
        // and it starts in the loading state before the first request.
        showErrorDialog = new RequestLoadingWeb(baseView);
        showErrorDialog.setAgainListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                adapter.onRefresh();
            }
        });
        adapter.setShowErrorDialog(showErrorDialog);
        showErrorDialog.statuesToInLoading();

        Bundle arguments = getArguments();
        if (arguments != null){
            if (arguments.containsKey("condition")){
                // The "condition" argument is a view id from the condition layout. It is mapped to
                // a filter code, and it also finds the matching TextView in a new copy of that
                // layout so the bar shows the same label.
                adapter.setCondition(getConditionByViewId(arguments.getInt("condition")));
                View conView = LayoutInflater.from(getActivity()).inflate(R.layout.grf_list_condition, null);
                TextView curCon = (TextView) conView.findViewById(arguments.getInt("condition"));
                conditionTextView.setText(curCon.getText());
            }
            if (arguments.containsKey("orderGrfSearch")) {
                String seachConditionOpenBy = arguments.getString("orderGrfSearch");
                if(!StringUtils.isEmpty(seachConditionOpenBy)) {
                    adapter.setSearchCondition(seachConditionOpenBy);
                }
            }
        }
        // First load; it runs after the preset condition and search text are applied, so the first
        // request already uses them.
        adapter.onRefresh();
        // Image loading keeps going during a normal scroll and pauses only while the list is
        // flung.
        listView.setOnScrollListener(new PauseOnScrollListener(GrfListAdapter.bitmapUtils, false, true));
        listView.setAdapter(adapter);
        // The adapter also serves as the XListView listener, so pull-to-refresh and load-more both
        // go to it.
        listView.setXListViewListener(adapter);
        listView.setPullLoadEnable(true);
        initOrderTimeSortFilter();
        conditionView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                View conView = LayoutInflater.from(getActivity()).inflate(R.layout.grf_list_condition, null);
                // A new popup is built on each tap and stored in the field that conditionListener
                // dismisses. It is 60 px narrower than the bar and shifted 30 px right, so it sits
                // centred under the bar.
                conditionPop = new PopupWindow(conView, conditionView.getWidth()-60,ViewGroup.LayoutParams.WRAP_CONTENT);
                conditionPop.setFocusable(true);       // 控件获取焦点的
                conditionPop.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_grf_pop));  //设置pop窗口的背景色
                conditionPop.showAsDropDown(conditionView, 30, 0);
                // All eight options share one listener, which tells them apart by view id.
                conView.findViewById(R.id.grf_list_condition_1).setOnClickListener(conditionListener);
                conView.findViewById(R.id.grf_list_condition_2).setOnClickListener(conditionListener);
                conView.findViewById(R.id.grf_list_condition_3).setOnClickListener(conditionListener);
                conView.findViewById(R.id.grf_list_condition_4).setOnClickListener(conditionListener);
                conView.findViewById(R.id.grf_list_condition_5).setOnClickListener(conditionListener);
                conView.findViewById(R.id.grf_list_condition_6).setOnClickListener(conditionListener);
                conView.findViewById(R.id.grf_list_condition_7).setOnClickListener(conditionListener);
                conView.findViewById(R.id.grf_list_condition_8).setOnClickListener(conditionListener);
                StatService.onEvent(getActivity(), "ToolsDealIconClick", "退换货-切换订单", 1);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Bundle bundle = new Bundle();
                // The click position is one ahead of the adapter's item index, so one is taken
                // away before reading the record's id and reminder text for the detail screen.
                bundle.putLong("grfId", adapter.getItem(position-1).getGrfId());
                bundle.putString("remindStr", adapter.getItem(position-1).getRemindStr());
                Intent intent = new Intent(activity, GrfDetailActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    /**
     * Casts the tapped view to TextView, so each option in the condition layout must be a
     * TextView. It copies the label to the bar, sets the mapped condition, reloads, and closes the
     * popup that the bar's click handler last created.
     */
    View.OnClickListener conditionListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            TextView text = (TextView)v;
            conditionTextView.setText(text.getText());
            adapter.setCondition(getConditionByViewId(v.getId()));
            adapter.onRefresh();
            conditionPop.dismiss();
        }
    };

    /**
     * 初始化时间排序过滤器
     */
    private void initOrderTimeSortFilter() {
        // The left option starts selected. Both options share one listener, which keeps exactly
        // one of the pair selected.
        View asc = sortByTimeView.findViewById(R.id.switch_tv_left);
        View desc = sortByTimeView.findViewById(R.id.switch_tv_right);
        asc.setSelected(true);
        OrderTimeSortClickListener listener = new OrderTimeSortClickListener(asc, desc, adapter);
        asc.setOnClickListener(listener);
        desc.setOnClickListener(listener);
    }

    /**
     * 时间排序过滤器的点击Listener
     */
    class OrderTimeSortClickListener implements View.OnClickListener {

        private View asc, desc; //排序按钮对应的View
        /**
         * Gets the refresh call after a sort change; here it is the same adapter whose order is
         * set.
         */
        private XListView.IXListViewListener dataListener; //实现了排序监听的接口对象

        public OrderTimeSortClickListener(View a, View d, XListView.IXListViewListener l) {
            asc = a;
            desc = d;
            dataListener = l;
        }

        @Override
        public void onClick(View v) {
            // Tapping the option that is already selected does nothing, so it does not cause a
            // needless reload.
            if (!v.isSelected()) {
                v.setSelected(true);
                if (v == asc) {
                    desc.setSelected(false);
                    // The left option sets order 1 on the adapter and the right one sets 0.
                    adapter.setOrderBy(1);
                } else if (v == desc) {
                    asc.setSelected(false);
                    adapter.setOrderBy(0);
                }
                dataListener.onRefresh();
                StatService.onEvent(getActivity(), "ToolsDealIconClick","退换货-切换时间",1);
            }

        }

    }

    /**
     * 获取库里节日信息
     */
    private void fillFestivalList() {

        final DbUtils db = DbKit.getDatabase();
        try {
            // Reads cached festivals for the current year. Date.getYear returns the year minus
            // 1900, so 2024 is matched as 124, and stored rows must follow the same rule.
            festivalList = db.findAll(Selector.from(InshopFestival.class).where("yeraNum", "=", new Date().getYear()));
            // The server is asked only when the query returns null; a non-null list, even an empty
            // one, skips the request.
            if(festivalList==null) {
                BaseTask baseTask=new BaseTask(getActivity(),"http://seller.example/app/order/findFestival",null,new ChatParse(),new BaseTask.ResultCallBack() {

                    @Override
                    public void ComTaskResult(Object result) {
                        if(result!=null) {
                            try {
                                // An EXCEPTION response code is passed to the shared access-check
                                // failure handler instead of being parsed.
                                if (result != null && ((CommonBean)result).getCode() == BulterResponseCode.EXCEPTION.code()) {
                                    CommonUtils.handleAccessCheckFaild(activity);
                                } else {
                                    // Otherwise each element of the raw response's "result" array
                                    // is read into an InshopFestival with fastjson, and the list
                                    // is rebuilt from scratch.
                                    JSONObject object=new JSONObject(((CommonBean)result).getShttpResult());
                                    festivalList = new ArrayList<InshopFestival>();
                                    JSONArray arrays = (JSONArray) object.get("result");
                                    for (int i = 0; i < arrays.length(); i++) {
                                        JSONObject jobject = arrays.getJSONObject(i);
                                        festivalList.add(JSON.parseObject(jobject.toString(), InshopFestival.class));
                                    }
                                    // Only a non-empty download is saved, so an empty reply writes
                                    // nothing to the database.
                                    if(festivalList.size()>0){
                                        db.saveOrUpdateAll(festivalList);
                                    }
                                }
                            } catch (JSONException e) {
                                // Parse and database errors are only printed, and festivalList
                                // keeps whatever it had parsed up to that point.
                                e.printStackTrace();
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                baseTask.execute();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a condition option's view id to the filter code sent through the adapter; for example,
     * grf_list_condition_3 gives 110. Unknown ids fall back to 1000, the same code as option 1.
     */
    private int getConditionByViewId(int id){
        int condition = 1000;
        switch (id) {
            case R.id.grf_list_condition_1:
                condition = 1000;
                break;
            case R.id.grf_list_condition_2:
                condition = 10;
                break;
            case R.id.grf_list_condition_3:
                condition = 110;
                break;
            case R.id.grf_list_condition_4:
                condition = 120;
                break;
            case R.id.grf_list_condition_5:
                condition = 140;
                break;
            case R.id.grf_list_condition_6:
                condition = 70;
                break;
            case R.id.grf_list_condition_7:
                condition = 100;
                break;
            case R.id.grf_list_condition_8:
                condition = 30;
                break;

            default:
                break;
        }
        return condition;
    }

    @Override
    public void onAttach(Activity activity) {
        // Kept for the SharePreferenceUtil, the detail-screen intent and the access-check handler,
        // which use it instead of getActivity().
        this.activity = activity;
        super.onAttach(activity);
    }

    /**
     * Resets the list for a full reload. It ends any refresh or load-more in progress, switches
     * the overlay from normal back to loading, hides the list, starts a refresh, and re-attaches
     * the adapter. Any exception is only logged.
     */
    public void refreshView(){
        try {
            stopLoad();
            showErrorDialog.statuesToNormal();

            showErrorDialog.statuesToInLoading();
            listView.setVisibility(View.GONE);
            listView.startRefresh(false);                                //初始化刷新
            listView.setPullLoadEnable(true);                            //初始化启用上拉加载模块
            listView.setAdapter(adapter);
        } catch (Exception e) {
            LogUtils.e(e.getMessage(),e);
        }}

    private void stopLoad() {
        listView.stopRefresh();
        listView.stopLoadMore();
        // Clears the last-refresh time shown by the list header.
        listView.setRefreshTime(null);
    }

    public GrfListAdapter getAdapter(){
        return adapter;
    }

    public void setAdapter(GrfListAdapter adapter) {
        // Replaces only the field; the list view keeps its current adapter until refreshView
        // attaches it again.
        this.adapter = adapter;
    }

    @Override
    public void onResume() {
        GrfTracker.trackGrfPage();
        Log.w("百度统计","GrfListFragment.onResume()");
        super.onResume();
        // The application-wide flag is cleared right after the reload, so each request to refresh
        // is acted on once.
        if (MyApplication.getInstance().isGrfRefresh()){
            refreshView();
            MyApplication.getInstance().setGrfRefresh(false);
        }
        // Matches the onPageEnd call in onPause, so each visible period is counted as one page
        // view.
        StatService.onPageStart(getActivity(), "GrfListFragment");
    }

    @Override
    public void onPause() {
        Log.w("百度统计","GrfListFragment.onPause()");
        super.onPause();
        StatService.onPageEnd(getActivity(), "GrfListFragment");
    }
}
