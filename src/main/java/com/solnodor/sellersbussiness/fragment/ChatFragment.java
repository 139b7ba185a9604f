/*
 * Chat tab with a title bar, a four-item pop-up menu and talk records loaded through ChatManager.
 * onCreateView keeps the activity and inflater, injects the title bar, gets the ChatManager and
 * database handle, and posts ChatLoadRunnable 100 ms later instead of loading inline. onResume
 * rereads the name and status from the "userinfo" preferences to set the title and status circle,
 * then registers statusReceiver. onPause unregisters it, so the receiver is active only while the
 * fragment is resumed.
 */
package com.solnodor.sellersbussiness.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.bean.im.UserStatus;
import com.solnodor.sellersbussiness.control.TitleBarView;
import com.solnodor.sellersbussiness.entities.TalkRecordsEntity;
import com.solnodor.sellersbussiness.manager.ChatManager;
import com.solnodor.sellersbussiness.util.LogUtil;
import com.solnodor.sellersbussiness.util.UserPrefs;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ChatFragment extends Fragment {
	@ViewInject(R.id.titlebar) TitleBarView titleBar;
	private View rootView;
    PopupWindow popupMenu;
    protected void initPopupMenu() {
    	// Uses the inflater stored by onCreateView, so this must not run before the view is
    	// created.
    	popupView= layoutInflater.inflate(R.layout.tab_popup_menu, null);
        popupMenu =new PopupWindow(popupView,ViewGroup.LayoutParams.WRAP_CONTENT,
        		ViewGroup.LayoutParams.WRAP_CONTENT);
        // A fully transparent background (ARGB 0x00000000), so only the menu layout itself is
        // visible.
        popupMenu.setBackgroundDrawable(new ColorDrawable(0x00000000));
        menuItemOne = (LinearLayout) popupView.findViewById(R.id.menuItemOne);
		menuItemTwo = (LinearLayout) popupView.findViewById(R.id.menuItemTwo);
		menuItemThree = (LinearLayout) popupView.findViewById(R.id.menuItemThree);
		menuItemFour = (LinearLayout) popupView.findViewById(R.id.menuItemFour);
		// Each of the four items gets its own listener instance built with this fragment.
		menuItemOne.setOnClickListener(new ChatMenuItemClickListener(this));
		menuItemTwo.setOnClickListener(new ChatMenuItemClickListener(this));
		menuItemThree.setOnClickListener(new ChatMenuItemClickListener(this));
		menuItemFour.setOnClickListener(new ChatMenuItemClickListener(this));
    };
    public void showPopupMenu(View clickView, int offsetX, int offsetY) {
    	// x is offsetX, and y is the clicked view's height plus offsetY minus 25 pixels. For
    	// example, a 120-pixel view with offsetY 10 puts the menu at y = 105.
    	popupMenu.showAtLocation(clickView,Gravity.NO_GRAVITY,offsetX,clickView.getHeight()+offsetY-25);
        // The focusable and outside-touch flags are changed after the window is shown, so the
        // update() call below is what applies them.
        popupMenu.setFocusable(true);
        popupMenu.setOutsideTouchable(true);
        popupMenu.update();
    };
    private LinearLayout menuItemOne;
	private LinearLayout menuItemTwo;
	private LinearLayout menuItemThree;
	private LinearLayout menuItemFour;
    private LayoutInflater layoutInflater;
    private View popupView;
    private Handler handler = new Handler();
    UserPrefs userPrefs;
    ChatManager chatManager;
    DbUtils dbManager;
    TextView headerText;
    AtomicInteger counter = new AtomicInteger(0);
    Activity activity;
    List<TalkRecordsEntity> talkRecords = null;
    /**
     * titleBar is injected, so this must be called after ViewUtils.inject in onCreateView. Each of
     * the three title-bar areas gets its own listener.
     */
    final void bindTitleListeners()
    {
    	titleBar.getImagebuttonRela().setOnClickListener(new ChatTitleButtonClickListener(this));
    	titleBar.getTitleLeft().setOnClickListener(new ChatTitleLeftClickListener(this));
    	titleBar.getTitleRight().setOnClickListener(new ChatTitleRightClickListener(this));
    }
    
    
    /**
     * One instance is kept so that the object registered in onResume is the same one unregistered
     * in onPause.
     */
    protected BroadcastReceiver statusReceiver = new ChatStatusReceiver(this);
    public void loadData() {
    	// The result is handed to a ChatRecordsCallback built with this fragment.
    	chatManager.loadTalkRecords(new ChatRecordsCallback(this));
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
    	activity = getActivity();
    	layoutInflater = inflater;
    	rootView = inflater.inflate(R.layout.tab_frament_chat, null);
    	ViewUtils.inject(this, rootView);
    	chatManager = ChatManager.getInstance(activity);
    	dbManager = DbUtils.create(activity);
        dbManager.b(true);

    	// Looked up in the activity's layout, not rootView, so it is null if the host activity has
    	// no such view.
    	headerText = (TextView)activity.findViewById(R.id.top_title_tv);

    	// Loading runs on this fragment's handler 100 ms after onCreateView has returned its view.
    	handler.postDelayed(new ChatLoadRunnable(this), 100L);
    	return rootView;
    }
    
    @Override
    public void onDetach(){
            super.onDetach();
            // Drops the support library's child fragment manager so a reattached fragment starts with a fresh one
            try {
                Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
                childFragmentManager.setAccessible(true);
                childFragmentManager.set(this, null);
            } catch (IllegalArgumentException e) {
                // Any reflection failure is only logged, so detaching still completes.
                LogUtil.error(e.getMessage(), e);
            } catch (NoSuchFieldException e) {
                LogUtil.error(e.getMessage(), e);
            } catch (IllegalAccessException e) {
                LogUtil.error(e.getMessage(), e);
            }
    }

    @Override
    public void onPause()
    {
    	Log.w("百度统计", "ChatFragment.onPause()");
    	super.onPause();
    	// Mirrors the registration in onResume.
    	activity.unregisterReceiver(statusReceiver);
    	// Paired with StatService.onResume in onResume.
    	StatService.onPause(this);
    }
    
    @Override
    public void onResume() 
    {
    	Log.w("百度统计", "ChatFragment.onResume()");
    	super.onResume();
    	
   	    // Built fresh on each resume, so a name or status changed elsewhere shows up when the user
   	    // returns.
   	    userPrefs = new UserPrefs(activity, "userinfo");
        int status = userPrefs.getStatus();
        
        titleBar.getTitleText().setText(userPrefs.getName());
        // A status matching none of the four UserStatus values leaves the status circle's
        // background unchanged.
        if (status == UserStatus.online.getUserStatus()) 
        {
       	 	titleBar.getUserstatus().setBackgroundResource(R.drawable.user_header_circle_drawable);	 
        } 
        else if (status == UserStatus.offline.getUserStatus()) 
        {
       	 	titleBar.getUserstatus().setBackgroundResource(R.drawable.user_header_offline_circle_drawable);	                
        } 
        else if (status == UserStatus.hangUp.getUserStatus()) 
        {
        	titleBar.getUserstatus().setBackgroundResource(R.drawable.user_header_hangup_circle_drawable); 
        } 
        else if (status == UserStatus.leave.getUserStatus()) 
        {
       	 	titleBar.getUserstatus().setBackgroundResource(R.drawable.user_header_leave_circle_drawable);             
        }

        IntentFilter statusFilter = new IntentFilter();
        statusFilter.addAction("com.solnodor.sellersbussiness.status");
        activity.registerReceiver(statusReceiver, statusFilter);

        
    	StatService.onResume(this);
    	
    }
}
