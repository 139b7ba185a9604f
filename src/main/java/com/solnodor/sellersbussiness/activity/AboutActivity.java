/*
 * Shows the about screen with a version label and closes it when the return icon is tapped, while
 * logging and reporting each pause and resume to Baidu's StatService. xUtils binds the layout, the
 * label field and the click handler through its annotations.
 */
package com.solnodor.sellersbussiness.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.activity.base.BaseActivity;

/**
 * 关于页面 显示本软件的版本号
 */
@ContentView(R.layout.activity_about)
public class AboutActivity extends BaseActivity {

    @ViewInject(R.id.tv_version_label)
    TextView versionLabel;

    private String getVersionText() {
        // The version is a hard-coded literal, not read from the installed package.
        return "版本号:" + "1.9";
    }

    @OnClick(R.id.about_return_icon)
    public void about_return_iconOnclick(View view) {
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection inflates the annotated layout and fills versionLabel, so it must run before
        // setText or the field is still null.
        ViewUtils.inject(this);
        try {
            versionLabel.setText(getVersionText());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        // Pause and resume are both forwarded to StatService, letting the statistics service track
        // when this page is visible.
        Log.w("百度统计", "AboutActivity.onPause()");
        super.onPause();
        //statistics
        StatService.onPause(this);
    }

    @Override
    public void onResume() {
        Log.w("百度统计", "AboutActivity.onResume()");
        super.onResume();
        //statistics
        StatService.onResume(this);
    }
}
