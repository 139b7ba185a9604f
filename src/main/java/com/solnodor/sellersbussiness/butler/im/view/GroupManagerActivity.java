/*
 * Shows the signed-in user's contact groups fetched from the server and lets them add, rename and
 * delete groups, or pick a group as the target for a contact, depending on how the screen was
 * opened. Each onResume cancels pending list requests, clears both group lists, reloads the groups
 * and fetches the recent-contacts history. showGroupsList then keeps general groups for display,
 * records the default group id and may offer to import recent contacts into the default group. A
 * row tap is routed by the intent extras: a non-zero memberId moves that member, one of three
 * bundles selects return-with-group, add-to-group or rename. Requests are HTTP GETs carrying the
 * stored ticket, and the successful move and add-member paths message the handler, which finishes
 * the screen.
 */
package com.solnodor.sellersbussiness.butler.im.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.base.BaseActivity;
import com.solnodor.sellersbussiness.butler.common.http.BulterResponseCode;
import com.solnodor.sellersbussiness.butler.common.http.CommonHttpUtils;
import com.solnodor.sellersbussiness.butler.common.util.DbKit;
import com.solnodor.sellersbussiness.butler.im.adapter.GroupListAdapter;
import com.solnodor.sellersbussiness.butler.im.bean.entity.ContractsGroupsEntity;
import com.solnodor.sellersbussiness.butler.im.bean.entity.RecentContractsEntity;
import com.solnodor.sellersbussiness.butler.im.bean.vo.ContractsGroupType;
import com.solnodor.sellersbussiness.butler.im.biz.ChatManager;
import com.solnodor.sellersbussiness.butler.im.parser.ChatParse;
import com.solnodor.sellersbussiness.butler.im.parser.ContractsGroupsParse;
import com.solnodor.sellersbussiness.butler.im.parser.RecentContractsParse;
import com.solnodor.sellersbussiness.platform.bean.model.CommonBean;
import com.solnodor.sellersbussiness.platform.parsers.CommonParse;
import com.solnodor.sellersbussiness.platform.util.DialogUtils;
import com.solnodor.sellersbussiness.platform.util.LogUtils;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;
import com.solnodor.sellersbussiness.platform.util.commons.StringUtils;
import com.solnodor.sellersbussiness.platform.util.commons.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Group data lives in two lists: contractsGroupsdb holds every group parsed from the server, and
 * contractsGroupsEntityList holds only the general groups that the adapter shows.
 */
public class GroupManagerActivity extends BaseActivity {

    /**
     * Whichever of the three intent bundles is non-null decides what a row tap does; memberId is
     * checked before any of them.
     */
    private Bundle bundleAddActivity;
    private Bundle bundleAddCustomerTo;

    private EditText groupName;
    private Dialog editGroupNameDialog;
    private LinearLayout addGrouplo;
    private GroupListAdapter groupListAdapter;
    private SwipeMenuListView groupListView;
    private ImageButton groupManagerReturnImageButton;
    private Context context;
    private EditText editGroupName;
    /**
     * Static, so it is shared by all instances; each onCreate replaces it with a new preferences
     * helper for "userinfo".
     */
    private static SharePreferenceUtil spu;
    private List<ContractsGroupsEntity> contractsGroupsEntityList = new ArrayList<ContractsGroupsEntity>();
    private DbUtils db;
    /**
     * Taken from the "addCustomerTo" bundle and then from the "addCustomerActivity" bundle, so the
     * latter wins when both are present.
     */
    private Long endUserId;
    private List<ContractsGroupsEntity> contractsGroupsdb = new ArrayList<ContractsGroupsEntity>();
    private Bundle bundleSettingIcon;
    /**
     * Stays 0 until showGroupsList finds a group of the default type; the one-click import sends
     * contacts to this id.
     */
    private int defaultGroupId;
    /**
     * Replaced wholesale by the history response; the one-click import iterates whatever it holds
     * when the user confirms.
     */
    private List<RecentContractsEntity> recentContractsEntityList = new ArrayList<RecentContractsEntity>();
    /**
     * 0 means the screen was not opened to move a member, because getLongExtra returns the given
     * default 0 when the extra is absent.
     */
    private Long memberId;
    /**
     * The three handlers declared just below are kept so stopRequestGroups can cancel them; the
     * rename and move requests are stored in their own fields, which that method does not touch.
     */
    private HttpHandler<String> requestGroups;
    private HttpHandler<String> requestAddGroup;
    private HttpHandler<String> requestDeleteGroup;
    @ViewInject(R.id.group_manager_edit)
    private TextView groupManagerEdit;
    private Dialog addGroupDialog;
    @ViewInject(R.id.group_manager_return_icon)
    private ImageButton groupManagerReturn;
    private HttpHandler<String> requestEditGroupName;
    private ChatManager chatManager;
    private HttpHandler<String> requestMoveMemberTask;


    /**
     * Any message, whatever its contents, closes the screen; moveMember and addContractRequest
     * post an empty one from their success callbacks.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            finish();
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setIsFling(false);
        setContentView(R.layout.group_manager);
        context = this;
        spu = new SharePreferenceUtil(this, "userinfo");
        db = DbKit.getDatabase();
        // Read before the bundles; a non-zero value here puts row taps into move-member mode
        // regardless of the bundles.
        memberId = getIntent().getLongExtra("memberId", 0);
        bundleAddActivity = getIntent().getBundleExtra(
                "addCustomerActivity");
        bundleAddCustomerTo = getIntent().getBundleExtra("addCustomerTo");
        bundleSettingIcon = getIntent().getBundleExtra("settingIcon");
        // Bundle.getLong returns 0 when the key is missing, so a bundle without "endUserId" yields
        // 0 rather than null.
        if(bundleAddCustomerTo!=null){
            endUserId = bundleAddCustomerTo.getLong("endUserId");
        }
        // Read after the add-customer-to bundle on purpose of ordering: if both bundles exist,
        // this value overwrites the earlier one.
        if(bundleAddActivity!=null){
            endUserId = bundleAddActivity.getLong("endUserId");
        }
        // Both lists start empty; they are filled only after onResume triggers the network load.
        contractsGroupsEntityList.clear();
        contractsGroupsdb.clear();
        // Only wires views and listeners here; data loading is left to onResume, which runs after
        // onCreate and again after each return to this screen.
        initEvent();
    }
    /**
     * Finds the views, binds the adapter and installs the swipe-delete, row-tap, back, add-group
     * and edit-toggle listeners.
     */
    private void initEvent(){
        addGrouplo = (LinearLayout) this.findViewById(R.id.add_group);
        groupManagerReturnImageButton = (ImageButton) this.findViewById(R.id.group_manager_return_icon);
        groupListView = (SwipeMenuListView) this.findViewById(R.id.group_list);
        groupManagerEdit = (TextView) this.findViewById(R.id.group_manager_edit);
        // The adapter receives the same list instance that initGroupList and onResume clear in
        // place.
        groupListAdapter = new GroupListAdapter(contractsGroupsEntityList , this);
        groupListView.setAdapter(groupListAdapter);
        // 设置创建器
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // Each row's swipe menu gets one red delete item; its width comes from dp2px, e.g.
                // 90dp on a density-2.0 screen is 180 pixels.
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());

                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
                        0x25)));
                // set item width
                deleteItem.setWidth(dp2px(90));
                // add to menu
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.WHITE);

                // Being the only item added, the delete item has index 0 in onMenuItemClick.
                menu.addMenuItem(deleteItem);
            }
        };
        // 把创建器添加到列表

        groupListView.setMenuCreator(creator);
        groupListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                // The item and position are captured now and used later inside the confirm
                // callback, so the row removed on success is the one at this position.
                final ContractsGroupsEntity item = groupListAdapter.getItem(position);
                // Index 0 is the single delete item; any other index does nothing.
                switch (index) {
                    case 0:
                        // 删除
                        DialogUtils.getCustomConfirm(GroupManagerActivity.this , "确认删除吗?" , new DialogUtils.YesCallback() {
                            @Override
                            public void callback() {
                                // The server call happens only after the user confirms; cancelling
                                // the dialog leaves the group untouched.
                                deleteGroup(item.getGroupId(), position);
                            }
                        });
                        break;
                }
                // Returning false lets the swipe menu close after the click.
                return false;
            }
        });
        groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ContractsGroupsEntity contractsGroupsEntity = groupListAdapter.getItem(position);
                // Move mode takes precedence; the bundles are checked only when memberId is 0, and
                // when none of them is set a tap does nothing.
                if(memberId != 0){
                    moveMember(contractsGroupsEntity.getGroupId());
                } else{ if (bundleAddActivity != null) {
                    // Sends the chosen group id and name back to AddCustomerActivity along with
                    // endUserId, then finishes so this screen is not left on the back stack.
                    Intent intent = new Intent(context , AddCustomerActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putLong("endUserId", endUserId);
                    bundle.putInt("groupId", contractsGroupsEntity.getGroupId());
                    bundle.putString("groupName", contractsGroupsEntity.getGroupName());
                    intent.putExtra("groupManagertoAddCustomer",bundle);
                    startActivity(intent);
                    finish();
                } else if (bundleAddCustomerTo != null) {
                    // Builds a minimal contact for addMember: empty remark, customer type 0 and
                    // the end-user id as decimal text, e.g. 1234 becomes "1234".
                    RecentContractsEntity recentContractsEntity = new RecentContractsEntity();
                    recentContractsEntity.setCsrRemark("");
                    recentContractsEntity.setCustomerType(0);
                    recentContractsEntity.setUserId(""+String.valueOf(endUserId));
                    addContractRequest(recentContractsEntity, contractsGroupsEntity.getGroupId());
                } else if (bundleSettingIcon != null) {
                    // Rename mode: the dialog is filled with the tapped group's current name.
                    showUpdateGroupDialog(position);
                }}

            }
        });
        groupListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

            @Override
            public void onSwipeStart(int position) {
                // swipe start

            }

            @Override
            public void onSwipeEnd(int position) {
                // swipe end
            }

        });
        this.groupManagerReturnImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        this.addGrouplo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddGroupDialog();
            }
        });
        this.groupManagerEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the adapter's edit icons and switches the label between edit and done;
                // notifyDataSetChanged redraws the rows with the new state.
                if (groupListAdapter.isShowEditImage()) {
                    groupListAdapter.setShowEditImage(false);
                    groupManagerEdit.setText("编辑");
                } else {
                    groupListAdapter.setShowEditImage(true);
                    groupManagerEdit.setText("完成");
                }
                groupListAdapter.notifyDataSetChanged();
            }
        });


    }

    /**
     * Asks the server to move memberId into groupId; on a success code it also updates the cached
     * recent-contact row for this user and member, then closes the screen.
     */
    private void moveMember(final int groupId){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("memberId", "" + memberId);
        params.addQueryStringParameter("groupId", "" + groupId);
        params.addQueryStringParameter("sut", spu.getTicket());
        // Math.random yields a new double in [0,1) each call, so every request URL differs even
        // when the other parameters repeat.
        params.addQueryStringParameter("t" , ""+Math.random());
        requestMoveMemberTask = CommonHttpUtils.getInstance().request(HttpRequest.HttpMethod.GET,
                "http://webim.seller.example/csr/inshop/customerGroup/moveMember.action", params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(final ResponseInfo<String> response) {
                        // An empty body is treated as a network error rather than parsed.
                        if (StringUtils.isEmpty(response.result)) {
                            ToastUtils.showShortToast(context, "网络请求异常，请稍后再试！");
                        } else {
                            CommonBean bean = null;
                            try {
                                bean = new CommonParse().parse(response.result);
                                // Requires both a parsed bean and a non-empty result payload;
                                // otherwise the response is ignored silently.
                                if (bean != null && !TextUtils.isEmpty(bean.getShttpResult())) {
                                    if (bean.getCode() == BulterResponseCode.SUCCESS.code()) {
                                        try {
                                            // Looks up the single cached row matching both the
                                            // current user's id and the moved member; findFirst
                                            // returns null when no row matches.
                                            RecentContractsEntity contractsEntity = db.findFirst(Selector.from(RecentContractsEntity.class).where("csrId", "=", spu.getUserId()).and("memberId", "=", memberId));
                                            // With no cached row only the toast is shown; the
                                            // server-side move has still succeeded.
                                            if (contractsEntity != null) {
                                                contractsEntity.setGroupId(groupId);
                                                db.saveOrUpdate(contractsEntity);
                                            }
                                            ToastUtils.showShortToast(context, "移动好友成功！");
                                        } catch (DbException e) {
                                            e.printStackTrace();
                                        }
                                        // Posted after the try block, so the screen closes even if
                                        // the local database update threw.
                                        handler.obtainMessage().sendToTarget();
                                    } else if (bean.getCode() != -1) {
                                        ToastUtils.showShortToast(context, bean.getCodeMsg());
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        ToastUtils.showShortToast(context, "网络请求失败，请稍后再试！");
                    }
                });
    }

    /**
     * 停止联系人请求
     */
    private void stopRequestGroups() {
        // Cancels and nulls the list, add and delete requests; onResume calls this before clearing
        // and reloading so an earlier group-list response cannot land in the freshly cleared
        // lists.
        if (requestGroups != null) {
            requestGroups.cancel();
            requestGroups = null;
        }
        if (requestAddGroup != null) {
            requestAddGroup.cancel();
            requestAddGroup = null;
        }
        if (requestDeleteGroup != null) {
            requestDeleteGroup.cancel();
            requestDeleteGroup = null;
        }
    }

    /**
     * The dialog is shown before its content view is set, and it is shown only if the activity is
     * not finishing.
     */
    private void showUpdateGroupDialog(final int position){
        editGroupNameDialog = new Dialog(GroupManagerActivity.this);
        editGroupNameDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (!GroupManagerActivity.this.isFinishing()){
            editGroupNameDialog.show();
        }
        editGroupNameDialog.getWindow().setContentView(R.layout.dialog_edit_group);
        editGroupNameDialog.getWindow().setGravity(Gravity.CENTER);
        TextView positiveButton = (TextView) editGroupNameDialog.findViewById(R.id.edit_group_positive);
        TextView negativeButton = (TextView) editGroupNameDialog.findViewById(R.id.edit_group_negative);
        // Stored in a field because updateGroupName later reads the new name from it, both when
        // building the request and on success.
        editGroupName = (EditText) editGroupNameDialog.findViewById(R.id.edit_group_edittext);
        editGroupName.setText(groupListAdapter.getItem(position).getGroupName());
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank name keeps the dialog open with a prompt; only a non-empty name
                // dismisses it and sends the update.
                if (!StringUtils.isEmpty(editGroupName.getText().toString())) {
                    editGroupNameDialog.dismiss();
                    updateGroupName(position);
                }else {
                    ToastUtils.showShortToast(GroupManagerActivity.this , "请输入组名！");
                }
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editGroupNameDialog.dismiss();
            }
        });

    }


    /**
     * Same dialog pattern as rename: shown only if the activity is not finishing, then given its
     * layout and centred.
     */
    private void showAddGroupDialog() {
        addGroupDialog = new Dialog(GroupManagerActivity.this);
        addGroupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (!GroupManagerActivity.this.isFinishing()) {
            addGroupDialog.show();
        }
        addGroupDialog.getWindow().setContentView(R.layout.dialog_add_group);
        addGroupDialog.getWindow().setGravity(Gravity.CENTER);
        TextView positiveButton = (TextView) addGroupDialog.findViewById(R.id.add_group_positive);
        TextView negativeButton = (TextView) addGroupDialog.findViewById(R.id.add_group_negative);
        groupName = (EditText) addGroupDialog.findViewById(R.id.add_group_edittext);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank input keeps the dialog open; otherwise the text is read again and passed
                // to addGroupRequest.
                if (!StringUtils.isEmpty(groupName.getText().toString())) {
                    addGroupDialog.dismiss();
                    addGroupRequest(groupName.getText().toString());
                }else {
                    ToastUtils.showShortToast(GroupManagerActivity.this , "请输入组名！");
                }
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addGroupDialog.dismiss();
            }
        });
    }

    /**
     * Offered when isHaveContracts is false, i.e. no general group exists and no group reports any
     * members.
     */
    private void showOneclickDialog(){
        String message = "联系人页面没有普通分组，默认分组没有联系人，是否一键导入联系人";
        String positiveText = "一键导入";
        String negativeText = "取消";

        DialogUtils.getCallbackConfirmDialog(GroupManagerActivity.this, message, positiveText, negativeText,
                new DialogUtils.YesCallback() {
                    @Override
                    public void callback() {
                        // Sends one addMember request per recent contact into defaultGroupId; if
                        // the history has not arrived yet the list is empty and nothing is sent.
                        for (RecentContractsEntity recentContractsEntity : recentContractsEntityList) {
                            addContractRequest(recentContractsEntity , defaultGroupId);
                        }
                    }
                }, new DialogUtils.BackCallback() {
                    @Override
                    public void callback() {
                    }
                });
    }




    /**
     * Creates a group named groupName; on any HTTP success the name is appended to the adapter as
     * a new row without parsing the response.
     */
    private void addGroupRequest(final String groupName){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("sut" , spu.getTicket());
        params.addQueryStringParameter("groupName", groupName);
        params.addQueryStringParameter("t" , "" + Math.random());
        requestAddGroup = CommonHttpUtils.getInstance().request(HttpRequest.HttpMethod.GET, "http://webim.seller.example/csr/inshop/customerGroup/addGroup.action", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        // The appended entity carries only the name; it gets its other fields when
                        // the list is reloaded on the next onResume.
                        ContractsGroupsEntity contractsGroupsEntity = new ContractsGroupsEntity();
                        contractsGroupsEntity.setGroupName(groupName);
                        groupListAdapter.addItem(contractsGroupsEntity);
                        groupListAdapter.notifyDataSetChanged();
                        ToastUtils.showShortToast(GroupManagerActivity.this , "新建分组成功");
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        ToastUtils.showShortToast(GroupManagerActivity.this , "网络请求失败，请稍后再试！");
                    }
                });
    }

    /**
     * Converts density-independent pixels to pixels with the current display metrics, e.g. 90dp at
     * density 1.5 gives 135, truncated to int.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    /**
     * Renames the group at position, sending its id with the text currently in the rename dialog.
     */
    private void updateGroupName(final int position){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("sut" , spu.getTicket());
        params.addQueryStringParameter("groupName", editGroupName.getText().toString());
        params.addQueryStringParameter("groupId", "" + groupListAdapter.getItem(position).getGroupId());
        params.addQueryStringParameter("t" , "" + Math.random());
        requestEditGroupName = CommonHttpUtils.getInstance().request(HttpRequest.HttpMethod.GET, "http://webim.seller.example/csr/inshop/customerGroup/updateGroup.action", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        // An empty body, a non-success code and an HTTP failure all leave the row
                        // unchanged with no message.
                        if (!StringUtils.isEmpty(response.result)) {
                            CommonBean bean = null;
                            try {
                                bean = new ChatParse().parse(response.result);
                                if (bean.getCode() == BulterResponseCode.SUCCESS.code()) {
                                    // Reads the EditText again rather than reusing the sent value,
                                    // so it reflects the field's text at response time.
                                    groupListAdapter.getItem(position).setGroupName(editGroupName.getText().toString());
                                    groupListAdapter.notifyDataSetChanged();
                                    ToastUtils.showShortToast(context, "修改好友分组名称成功！");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {

                    }
                });
    }

    /**
     * Clears both lists and refreshes the adapter so the old rows vanish at once, then requests
     * the full group list.
     */
    private void initGroupList() {
        contractsGroupsdb.clear();
        contractsGroupsEntityList.clear();
        groupListAdapter.notifyDataSetChanged();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("sut" , spu.getTicket());
        params.addQueryStringParameter("t" , "" + Math.random());
        requestGroups = CommonHttpUtils.getInstance().request(HttpRequest.HttpMethod.GET, "http://webim.seller.example/csr/inshop/customerGroup/groups.action", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> resp) {
                        try {
                            CommonBean bean = new ChatParse().parse(resp.result);
                            if (bean != null && !TextUtils.isEmpty(bean.getShttpResult())) {
                                // Replaces contractsGroupsdb with the parsed list; showGroupsList
                                // then filters it into the displayed list.
                                contractsGroupsdb = ContractsGroupsParse.parse(bean.getShttpResult());
                                showGroupsList();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        ToastUtils.showShortToast(context, "网络请求失败，请稍后再试！");
                    }
                });
    }

    /**
     * Deletes groupId on the server and, on a success code, removes the row at the position
     * captured when the swipe menu was clicked.
     */
    private void deleteGroup(final int groupId , final int position){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("sut" , spu.getTicket());
        params.addQueryStringParameter("groupId" , String.valueOf(groupId));
        params.addQueryStringParameter("t" , ""+Math.random());
        requestDeleteGroup = CommonHttpUtils.getInstance().request(HttpRequest.HttpMethod.GET, "http://webim.seller.example/csr/inshop/customerGroup/delGroup.action", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        if (!StringUtils.isEmpty(response.result)) {
                            try {
                                CommonBean bean = new CommonParse().parse(response.result);
                                // The null check on the bean is repeated in each branch, so a null
                                // parse result shows nothing.
                                if (bean != null && bean.getCode() == BulterResponseCode.SUCCESS.code()) {
                                    groupListAdapter.removeItem(position);
                                    groupListAdapter.notifyDataSetChanged();
                                    ToastUtils.showShortToast(context , "删除好友分组成功");
                                } else if (bean != null && bean.getCode() != -1) {
                                    ToastUtils.showShortToast(context , bean.getCodeMsg());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        ToastUtils.showShortToast(context , "网络请求失败，请稍后再试！");
                    }
                });

    }

    /**
     * Adds one customer to groupId using the entity's user id, type and remark; the handler is not
     * stored, so stopRequestGroups cannot cancel it.
     */
    private void addContractRequest(RecentContractsEntity recentContractsEntity, int groupId) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("sut" , spu.getTicket());
        params.addQueryStringParameter("groupId", "" + groupId);
        params.addQueryStringParameter("customerId", recentContractsEntity.getUserId());
        params.addQueryStringParameter("customerType", "" + recentContractsEntity.getCustomerType());
        params.addQueryStringParameter("customerNickname", recentContractsEntity.getCsrRemark());
        params.addQueryStringParameter("t", "" + Math.random());
        CommonHttpUtils.getInstance().request(HttpRequest.HttpMethod.GET, "http://webim.seller.example/csr/inshop/customerGroup/addMember.action", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> response) {
                // Any HTTP success, whatever the body says, posts to the handler and closes the
                // screen; during a one-click import the first success does so.
                handler.obtainMessage().sendToTarget();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                ToastUtils.showShortToast(context , "网络请求失败，请稍后再试！");
            }
        });
    }

    /**
     * Fetches the chat history and keeps the parsed recent contacts for the one-click import; it
     * updates no view.
     */
    private void requestRecentContracts() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("sut", spu.getTicket());
        params.addQueryStringParameter("jsonpCallback", "");
        params.addQueryStringParameter("t", "" + Math.random());
        CommonHttpUtils.getInstance().request(HttpRequest.HttpMethod.GET, "http://webim.seller.example/csr/inshop/history.action", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    CommonBean bean = new ChatParse().parse(responseInfo.result);
                    if (!StringUtils.isEmpty(bean.getShttpResult())) {
                        // The list is replaced only when the payload is non-empty, so an empty
                        // payload keeps the previous contents.
                        recentContractsEntityList = RecentContractsParse.parse(bean.getShttpResult());
                    }
                } catch (JSONException e) {
                    LogUtils.e(e.getMessage(), e);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                ToastUtils.showShortToast(context , "网络请求失败，请稍后再试！");
            }
        });
    }


   /**
    * Splits the server groups by type: a default-type group sets defaultGroupId (the last one wins
    * if several exist), and general-type groups are appended for display.
    */
   private void showGroupsList(){
       for (ContractsGroupsEntity contractsGroupsEntity : contractsGroupsdb) {
           if (contractsGroupsEntity.getGroupType() == ContractsGroupType.DEFAULT.getType()) {
               defaultGroupId = contractsGroupsEntity.getGroupId();
           }
           if (contractsGroupsEntity.getGroupType() == ContractsGroupType.GENERAL.getType()) {
               contractsGroupsEntityList.add(contractsGroupsEntity);
           }
       }
       // With no general group the list view is hidden entirely rather than shown empty.
       if (contractsGroupsEntityList.isEmpty()) {
           groupListView.setVisibility(View.GONE);
       } else {
           groupListView.setVisibility(View.VISIBLE);
           groupListAdapter.setContractsGroupsEntityList(contractsGroupsEntityList);
           groupListAdapter.notifyDataSetChanged();
       }
       // Checked after every list load, so the import prompt can reappear on each resume while the
       // condition holds.
       if (!isHaveContracts()) {
           showOneclickDialog();
       }


   }

    /**
     * Returns true as soon as any group is general or reports a positive totalNum; e.g. a lone
     * default group with totalNum 0 gives false, with totalNum 3 gives true, and an empty list
     * gives false.
     */
    public boolean isHaveContracts() {
        boolean flag = false;
        for (ContractsGroupsEntity contractsGroupsEntity : contractsGroupsdb) {
            if (contractsGroupsEntity.getGroupType() == ContractsGroupType.GENERAL.getType() || contractsGroupsEntity.getTotalNum() > 0) {
                flag = true;
                break;
            }
        }
        return flag;
    }
    /**
     * Reloads on every resume, so returning from another screen shows the server's current groups;
     * requests are cancelled before the lists are cleared and refilled.
     */
    @Override
    protected void onResume() {
        super.onResume();
        contractsGroupsdb.clear();
        contractsGroupsEntityList.clear();
        stopRequestGroups();
        initGroupList();
        requestRecentContracts();
    }


}
