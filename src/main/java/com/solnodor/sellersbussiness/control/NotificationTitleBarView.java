/*
 * Title bar for the notification list, with a back button, an edit button and a dropdown of
 * notification types. initView builds a SimpleAdapter over notificationList, with this view as its
 * ViewBinder, and hands it to the spinner. Types reach the list either from
 * NotificationTypeProvider through loadNotificationTypes or from a request made by
 * fetchNotificationTypes, whose result goes to typeLoadCallback. setNotificationTypes turns each
 * code and name pair into a row, and setViewValue shows the count badge only for positive counts.
 * Back and edit are sent as "back" and "doEdit" through notifyAction.
 */
package com.solnodor.sellersbussiness.control;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SimpleAdapter;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.manager.notification.NoticeManager;
import com.solnodor.sellersbussiness.manager.notification.NotificationTypeProvider;
import com.solnodor.sellersbussiness.manager.notification.RequestCallback;
import com.solnodor.sellersbussiness.parse.model.ResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 消息页面的标题栏界面布局
 */
public class NotificationTitleBarView extends AbstractNotificationBarView implements SimpleAdapter.ViewBinder {
    /**
     * 选择消息类型的下拉框
     */
    @ViewInject(R.id.title_bar_notification_spinner)
    private NotificationCustomSpinner notificationSpinner;
    /**
     * 消息类型列表
     */
    List<Map<String, Object>> notificationList;
    /**
     * 消息列表适配器
     */
    SimpleAdapter notificationAdapter;
    /**
     * 是否显示
     */
    protected boolean showOnLoad = true;

    /**
     * 构造器
     *
     * @param pContext上下文
     */
    public NotificationTitleBarView(Context pContext) {
        super(pContext);
    }

    /**
     * 构造器
     *
     * @param pContext      上下文
     * @param pAttributeSet属性集合
     */
    public NotificationTitleBarView(Context pContext, AttributeSet pAttributeSet) {
        super(pContext, pAttributeSet);
    }

    /**
     * 初始化消息列表布局
     */
    @Override
    protected void initView() {
        // Injects the spinner first; the adapter setup below dereferences notificationSpinner and
        // would fail without it.
        ViewUtils.inject(NotificationTitleBarView.this, LayoutInflater.from(this.context).inflate(R.layout.view_title_bar_notification,
                NotificationTitleBarView.this));

        // The adapter keeps this same list object, so rows added later only need a refresh and not
        // a new adapter.
        notificationList = new ArrayList<Map<String, Object>>();
        // Each row binds "info" to the name text and "num" to the count view; the "code" key
        // stored in each row is not displayed.
        notificationAdapter = new SimpleAdapter(context, notificationList, R.layout.list_item_notification_type, new String[]{"info", "num"}, new int[]{R.id
                .notificationType_name_textView, R.id.notificationType_num_textView});

        // With this view as binder, setViewValue runs for each bound view before the adapter's
        // default binding.
        notificationAdapter.setViewBinder(this);
        notificationSpinner.setAdapter(notificationAdapter);
        // Uses the spinner's own listener method; ItemSelectListener is given this bar.
        notificationSpinner.setOnItemSeletedListener(new ItemSelectListener(this));
    }

    /**
     * 类型列表为空且能取到消息类型时填充类型列表
     *
     * @param pShowOnLoad pShowOnLoad
     * @return 是否填充了类型列表
     */
    public boolean loadNotificationTypes(boolean pShowOnLoad) {
        // Only fills the list when it is still empty and the provider already holds types. A
        // second call after a load returns false and leaves showOnLoad as it was.
        boolean loadedTypes = false;
        if (notificationList.isEmpty() && NotificationTypeProvider.hasNotificationTypes()) {
            // showOnLoad is set only when the types are actually loaded here.
            this.showOnLoad = pShowOnLoad;
            setNotificationTypes(NotificationTypeProvider.getNotificationTypes());
            loadedTypes = true;
        }
        return loadedTypes;
    }

    /**
     * 返回
     * @param pView 视图
     */
    @OnClick(R.id.title_bar_notification_btn_back)
    public void backBtnOnClick(View pView) {
        this.notifyAction("back", pView, null);
    }

    /**
     * 获取消息类型
     */
    public void fetchNotificationTypes() {
        // getContext() must be an Activity, or this cast throws ClassCastException.
        NoticeManager.getInstance().requestNoticeTypes((Activity) getContext(), this.typeLoadCallback);
    }

    /**
     * 编辑
     * @param pView 视图
     */
    @OnClick(R.id.title_bar_btn_edit)
    public void onClick(View pView) {
        this.notifyAction("doEdit", pView, null);
    }

    /**
     * 消息类型加载回调
     */
    public RequestCallback<Map<String, Integer>, ResponseHandler> typeLoadCallback = new NotificationTypeCallback(this);

    /**
     * 把消息类型加入下拉框列表
     * @param pNoticeTypes 消息类型编码与名称
     */
    protected void setNotificationTypes(Map<String, String> pNoticeTypes) {
        // Rows are appended in the iteration order of the given map and never cleared here, so
        // calling this twice lists each type twice.
        Iterator typeIterator = pNoticeTypes.entrySet().iterator();
        while (typeIterator.hasNext()) {
            Map.Entry typeEntry = (Map.Entry) typeIterator.next();
            Map typeItem = new HashMap();
            typeItem.put("code", typeEntry.getKey());
            typeItem.put("info", typeEntry.getValue());
            // -1 is a count placeholder that setViewValue treats as "hide the badge".
            typeItem.put("num", Integer.valueOf(-1));
            this.notificationList.add(typeItem);
        }
        // The spinner has to be told to refresh, because the adapter's list was changed in place.
        this.notificationSpinner.refreshAdapter();
    }

    /**
     * Applies only to BadgeView targets. A positive Integer shows the badge and returns false, so
     * SimpleAdapter still binds the value itself. Anything else, such as the placeholder -1, a
     * zero or a non-Integer, hides the badge with GONE and returns true, so no value is bound.
     * Every other view returns false and gets the default binding.
     */
    @Override
    public boolean setViewValue(View view, Object data, String textRepresentation) {
        boolean hide = true;
        if (view instanceof BadgeView) {
            BadgeView badgeView = (BadgeView) view;
            if (((data instanceof Integer)) && (((Integer) data).intValue() > 0)) {
                hide = false;
            }
            if (hide) {
                badgeView.setVisibility(View.GONE);
            } else {
                badgeView.setVisibility(View.VISIBLE);
            }
            return hide;
        }
        return false;
    }

    
}
