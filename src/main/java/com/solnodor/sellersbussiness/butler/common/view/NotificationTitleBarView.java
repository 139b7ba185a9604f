/*
 * Title bar for the notification list, with a back button, an edit button and a drop-down of
 * notification types whose rows carry a count badge. Type entries arrive once from
 * NotificationHolder through notifyNotificationTypesIsReady. Each selection becomes a filter
 * command passed to dispatchCommand and also triggers a count request. The counts come back
 * through postUpdater, which fills each entry's "num" and redraws the list, and setViewValue then
 * decides for each row whether its badge shows.
 */
package com.solnodor.sellersbussiness.butler.common.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.notification.parser.AbstractNotificaionParser;
import com.solnodor.sellersbussiness.butler.notification.provider.INotificationPostUpdater;
import com.solnodor.sellersbussiness.butler.notification.provider.NotificationBusinessDelegate;
import com.solnodor.sellersbussiness.butler.notification.provider.NotificationHolder;
import com.solnodor.sellersbussiness.butler.notification.view.AbstractNotificationBarView;
import com.solnodor.sellersbussiness.butler.notification.view.NotificationCustomSpinner;
import com.solnodor.sellersbussiness.platform.util.commons.ToastUtils;
import com.solnodor.sellersbussiness.platform.views.BadgeView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NotificationTitleBarView extends AbstractNotificationBarView implements SimpleAdapter.ViewBinder{
	@ViewInject(R.id.backBtn)
	private ImageView backBtn;
	
	@ViewInject(value = R.id.notification_type_snipper)
	private NotificationCustomSpinner mSpinner;
	
	@ViewInject(value = R.id.notification_list_edit_btn)
    private Button mEditButton;
	
    /**
     * Each item map holds "code" (the filter value), "info" (the label) and "num" (the badge
     * count); the adapter binds the last two to the row views.
     */
    private List<Map<String, Object>> mNotificationTypes;
    
    private SimpleAdapter mNotificationTypesAdapter;
    
    /**
     * When false, the next spinner selection updates the badges but sends no command.
     */
    protected boolean mRefreshList = true;
    
	public NotificationTitleBarView(Context context) {
		super(context);
	}

	public NotificationTitleBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initView() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.notification_list_title_bar, this);
		ViewUtils.inject(this, view);
		
		mNotificationTypes = new ArrayList<Map<String, Object>>();
        mNotificationTypesAdapter = new SimpleAdapter(mContext, 
        		mNotificationTypes, R.layout.notification_types_dropdown_item,
        		new String[]{"info", "num"}, new int[]{R.id.notification_types_view, R.id.notification_types_badge});
        mNotificationTypesAdapter.setViewBinder(this);
        mSpinner.setAdapter(mNotificationTypesAdapter);
        mSpinner.setOnItemSeletedListener(new NotificationCustomSpinner.OnItemSeletedListener() {
			
        	@Override
            public void onItemSeleted(AdapterView<?> parent, View view, int position, long id) {
                String command = "refresh";
                // for filter
                Map<String, String> mapParams = new ArrayMap<String, String>();
                // Codes map to commands: "-1" sends noFilter with no parameters, "-2" sends
                // refresh filtered by emergency level 1, and any other code sends refresh filtered
                // by that notice type code.
                String val =  (String) ((Map<String, Object>) parent.getItemAtPosition(position)).get("code");
                if ("-1".equals(val)) {
                    command = "noFilter";
                } else if ("-2".equals(val)) {
                    mapParams.put("inshopNoticeParamDto.emergencyLevel", "1");
                } else {
                    mapParams.put("noticeTypeCode", val);
                }
                
               updateNotificationTypeNumbers();

                // a skipped refresh only applies to the next selection
               if (mRefreshList) {
            	   dispatchCommand(command, null, mapParams);
               } else {
                   mRefreshList = !mRefreshList;
               }
               
            }
        });
	}
	//隐藏编辑按钮
	public void hideEditButton(boolean flag){
		if(flag){
			mEditButton.setVisibility(View.GONE);
		}else{
			mEditButton.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Appends rather than replaces, so it relies on the list being empty. The count of -1 keeps
	 * each badge hidden until real counts arrive.
	 */
	protected void setNotificationTypes(Map<String, String> notifications) {
        for (Map.Entry<String, String> typeEntry : notifications.entrySet()) {
            Map<String, Object> item = new ArrayMap<String, Object>();
            item.put("code", typeEntry.getKey());
            item.put("info", typeEntry.getValue());
            item.put("num", -1);
            mNotificationTypes.add(item);
        }
        mSpinner.forceUpdateAdapter();
    }
	
	/**
     * @param refreshListContentOnNextClick
     *            点击上方SPINNER后是否需要重新请求列表数据
     * @return 通知类型是否执行了初始化
     */
    public boolean notifyNotificationTypesIsReady(boolean refreshListContentOnNextClick) {
    	boolean isReady;
        if (mNotificationTypes.isEmpty() && NotificationHolder.hasInitNotificationTypes()) {
            mRefreshList = refreshListContentOnNextClick;
            setNotificationTypes(NotificationHolder.getNotificatonTypes());
            isReady = true;
        } else {
        	isReady = false;
        }
        return isReady;
    }
    
    public INotificationPostUpdater<Map<String, Integer>, AbstractNotificaionParser.Failure> postUpdater = 
    		new INotificationPostUpdater<Map<String, Integer>, AbstractNotificaionParser.Failure>() {

            @Override
            public void succeed(Map<String, Integer> typesNumberMap) {
                for (Map<String, Object> typeMap : mNotificationTypes) {
                    String key = (String) typeMap.get("code");
                    Integer number = typesNumberMap.get(key);
                    typeMap.put("num", number);
                }
                mNotificationTypesAdapter.notifyDataSetChanged();
            }

            @Override
            public void fail(AbstractNotificaionParser.Failure f) {
                ToastUtils.showShortToast(getContext(), 
                		getContext().getResources().getString(R.string.request_failed, f.getMessage()));
            }
        };

    @OnClick(R.id.notification_list_edit_btn)
    public void onClick(View v) {
        dispatchCommand("doEdit", v, null);
        StatService.onEvent(mContext, "BackgroundEdit", "\u540e\u53f0\u901a\u77e5-\u7f16\u8f91", 1);
    }
    @OnClick(R.id.backBtn)
    public void backBtnOnClick(View v) {
        dispatchCommand("back", v, null);
    }

	@Override
	public boolean setViewValue(View view, Object data, String textRepresentation) {
		boolean state = false;
	  	if(view instanceof BadgeView){
    		BadgeView bv = (BadgeView)(view);
			state = true;
			if(data instanceof Integer){
				Integer i = (Integer)data;
				if(i <= 0){
					state = true;
				}else{
					state = false;
				}
			}else{
				state = true;
			}
	
			if(state){
				bv.setVisibility(View.GONE);
			}else{
				bv.setVisibility(View.VISIBLE);
			}
		}
		
		return state;
	}
	
	//更新气泡
    public void updateNotificationTypeNumbers() {
    	NotificationBusinessDelegate.getInstance().requestNotificationTypeNumbers((Activity)getContext(), postUpdater);
    }
}
