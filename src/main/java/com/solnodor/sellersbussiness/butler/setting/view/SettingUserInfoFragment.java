/*
 * Shows account settings with rows that open ModifyActivity for the password and GestureActivity
 * for the gesture password, plus back controls that swap in SettingFragment. The static
 * isCurrentPage flag is cleared when GestureActivity starts and set again in onResume, so repeated
 * taps start it only once until this fragment resumes. Each row click also sends a StatService
 * event.
 */
package com.solnodor.sellersbussiness.butler.setting.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.http.BaseTask;
import com.solnodor.sellersbussiness.butler.setting.tracker.SettingTracker;

/**
 * 
 * 类<code>SettingUserInfoFragment</code><br/>
 * 用户信息
 */
public class SettingUserInfoFragment extends Fragment {

    @ViewInject (R.id.about_return_icon)
    private ImageButton aboutReturnIcon;
    @ViewInject (R.id.about_return_text)
    private TextView aboutReturnText; 
    @ViewInject (R.id.setting_gesture_layout)//设置手势密码
    private RelativeLayout settingGestureLo;
    @ViewInject (R.id.change_pwd_layout)//修改密码
    private RelativeLayout changePwdLo;
    @ViewInject (R.id.user_setting_back_lo)
    private RelativeLayout backLo;
    private View view;
    private Context context;
    protected static final BaseTask.ResultCallBack IListPostUpdater = null;
    /**
     * Set at the end of onCreateView, before any click can run, and used as the Intent context for
     * GestureActivity.
     */
    private Activity activity;
    /**
     * Static, so its value is shared by every instance and outlives this fragment's view.
     */
    public static boolean isCurrentPage=true;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            final ViewGroup container,
            Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.setting_user_info, container, false);
        ViewUtils.inject(this, view);
        context = getActivity();
        
        changePwdLo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Uses getActivity() at click time rather than the stored activity field.
                Intent intent = new Intent(getActivity(), ModifyActivity.class);
                startActivity(intent);
                StatService.onEvent(context, "SettingAccountAlterPwd", "账户信息-修改密码", 1);
            }
        });
        settingGestureLo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A second tap before onResume starts nothing, yet the statistics event below is
                // still sent.
                if (isCurrentPage) {
                    Intent intent = new Intent(activity, GestureActivity.class);
                    startActivity(intent);
                    isCurrentPage=false;
                }
                StatService.onEvent(context, "SettingAccountGesturePwd", "账户信息-手势密码", 1);

          }
        });
        
        aboutReturnIcon.setOnClickListener(backListener);
        aboutReturnText.setOnClickListener(backListener);
        activity = getActivity();
        return view;
    }

    
    View.OnClickListener backListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            // Needs the fragment attached at click time; replaces fl_content with a new
            // SettingFragment and commits even after state is saved.
            FragmentManager fm = getActivity().getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            SettingFragment nf = new SettingFragment();
            ft.replace(R.id.fl_content, nf, "MainActivity");
            ft.commitAllowingStateLoss();
        }
    };
    @Override
    public void onResume() {
        SettingTracker.trackSettingPage();
        Log.w("百度统计", "SettingUserInfoFragment.onResume()");
        super.onResume();
        StatService.onResume(this);
        // Re-arms the gesture row on every resume, including the return from GestureActivity.
        isCurrentPage=true;
    }
    @Override
    public void onPause() {
        Log.w("百度统计", "SettingUserInfoFragment.onPause()");
        super.onPause();
        StatService.onPause(this);
    }
}
