/*
 * Lists customer service reps through CsrListAdapter in an XListView and transfers the customer
 * named by the "customerId" extra to a rep the user taps and confirms. onCreate injects views and
 * reads the extra, then initControl makes the adapter the pull listener and initEvent wires row
 * taps. The first refreshView is posted 100 ms later, and onResume also calls refreshView. A
 * confirmed tap sends the redirect request with the ticket, cid, rep id and customer id. A result
 * with code 0 opens MainActivity and closes this screen.
 */
package com.solnodor.sellersbussiness.butler.im.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.base.BaseActivity;
import com.solnodor.sellersbussiness.butler.common.http.BaseTask;
import com.solnodor.sellersbussiness.butler.home.view.MainActivity;
import com.solnodor.sellersbussiness.butler.im.adapter.CsrListAdapter;
import com.solnodor.sellersbussiness.butler.im.bean.vo.CsrVo;
import com.solnodor.sellersbussiness.butler.im.parser.CsrRedirectParse;
import com.solnodor.sellersbussiness.platform.bean.model.CommonBean;
import com.solnodor.sellersbussiness.platform.bean.model.TranObject;
import com.solnodor.sellersbussiness.platform.util.DialogUtils;
import com.solnodor.sellersbussiness.platform.util.LogUtils;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;
import com.solnodor.sellersbussiness.platform.views.XListView;

import java.util.Map;

/**
 * 客服列表
 */
@ContentView(R.layout.activity_csr_list)
public class CsrListActivity extends BaseActivity {
    @ViewInject(R.id.csrList)
    private XListView xlistView;
    /**
     * Supplies the rows and also handles pull events; created in initControl, which must run
     * before initEvent or refreshView touch it.
     */
    private CsrListAdapter adapter;
    @ViewInject(R.id.csrReturnIcon)
    private ImageView csrReturnIcon;
    private Context mContext;
    /**
     * Main-thread handler, used here only to delay the first refresh.
     */
    private Handler handler = new Handler();
    /**
     * Customer being transferred; read once in onCreate and sent unchanged in every redirect
     * request.
     */
    private String customerId;

    /**
     * Left empty, so pushed messages do not change this screen.
     */
    @Override
    public void getMessage(TranObject msg) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initControl, or xlistView is still null and initControl throws.
        ViewUtils.inject(this);
        mContext = this;
        // getExtras() gives null when the intent has no extras, so the caller has to put
        // "customerId" in it.
        customerId = getIntent().getExtras().getString("customerId");
        initControl();
        initEvent();
        // onResume runs before this 100 ms delay ends, so at start adapter.onRefresh is called
        // twice.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshView();
            }
        }, 100);
    }

    @OnClick(R.id.csrReturnIcon)
    public void csrReturnIconOnclick(View view) {
        finish();
    }

    private void csrRedirect(final CsrVo csr) {
        // Ticket and cid come from the "userinfo" preferences of the logged-in user.
        SharePreferenceUtil spu = new SharePreferenceUtil(this, "userinfo");
        Map<Object, Object> paraMap = new ArrayMap<>();
        paraMap.put("sut", spu.getTicket());
        paraMap.put("cid", spu.getCid());
        paraMap.put("csrId", csr.getId());
        paraMap.put("customerId", customerId);
        // BaseTask sends paraMap to the redirect endpoint, parses the reply with CsrRedirectParse
        // and passes the resulting bean to ComTaskResult.
        BaseTask task = new BaseTask(this, "http://webim.seller.example/csr/inshop/redirectCSR.action", paraMap, new CsrRedirectParse(), new BaseTask.ResultCallBack() {
            @Override
            public void ComTaskResult(Object bean) {
                // A null bean is ignored and the list stays open with no message.
                if (bean == null) return;
                try {
                    CommonBean returnObj = (CommonBean) bean;
                    // Only code 0 counts as success; any other code leaves the user on the list
                    // without feedback.
                    if (returnObj.getCode() == 0) {
                        Intent intent = new Intent();
                        intent.setClass(CsrListActivity.this,MainActivity.class);
                        startActivity(intent);
                        // Finishing after the start means Back from MainActivity does not return
                        // to this list.
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        task.execute();
    }

    private void initEvent() {
        xlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {
                // Position 0 is skipped and the rest are shifted by one, so tapping position 3
                // opens the dialog for adapter item 2.
                if (position > 0) {
                    final CsrVo csr = adapter.getItem(position - 1);
                    try {
                        // The rep's name appears in the prompt; csrRedirect runs only from the
                        // dialog's yes callback.
                        DialogUtils.getCustomConfirm(CsrListActivity.this, "确认将当前客户转接给“" + csr.getName() + "”？", new DialogUtils.YesCallback() {
                            @Override
                            public void callback() {
                                if (csr != null) {
                                    csrRedirect(csr);
                                }
                            }
                        });
                    } catch (Exception e) {
                        // A failure while building the dialog is only logged, and no redirect is
                        // sent.
                        LogUtils.e(e.getMessage(), e);
                    }
                }
            }
        });
    }

    private void initControl() {
        adapter = new CsrListAdapter(mContext, xlistView);
        xlistView.setXListViewListener(adapter);
        // Load-more stays off until refreshView turns it on.
        xlistView.setPullLoadEnable(false);
        // No divider between rows, and the colour-0 selector draws no highlight when a row is
        // pressed.
        xlistView.setDivider(null);
        xlistView.setDividerHeight(0);
        xlistView.setSelector(new ColorDrawable(0));
    }

    /**
     * Called from the delayed task and from each onResume; every call reloads through the adapter
     * and sets the same adapter and listener again.
     */
    public void refreshView() {
        try {
            adapter.onRefresh();
            xlistView.setAdapter(adapter);
            xlistView.setXListViewListener(adapter);
            xlistView.setPullLoadEnable(true);
        } catch (Exception e) {
            LogUtils.e(e.getMessage(), e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshView();
        // Paired with StatService.onPause in onPause so the page-view statistics get both a start
        // and an end.
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
