package com.solnodor.sellersbussiness.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.activity.base.BaseActivity;
import com.solnodor.sellersbussiness.config.AppInitializer;
import com.solnodor.sellersbussiness.util.CryptoHelper;
import com.solnodor.sellersbussiness.util.CryptoUtils.RsaUtil;
import com.solnodor.sellersbussiness.util.HashUtils;
import com.solnodor.sellersbussiness.util.KeyProvider;
import com.solnodor.sellersbussiness.util.LogUtil;
import com.solnodor.sellersbussiness.util.UserPrefs;

import java.util.Date;

/**
 * 修改密码页面的activity
 *
 */
@ContentView(R.layout.activity_modify_password)
public class ModifyActivity extends BaseActivity {

    @ViewInject(R.id.modify_pw_old_password)
    private EditText originalPasswordField; // 原始密码

    @ViewInject(R.id.modify_pw_new_password)
    private EditText newPasswordField; // 新密码

    @ViewInject(R.id.modify_pw_confirm_new_password)
    private EditText confirmPasswordField; // 确认密码

    private String userId;

    private String ticketId;

    Context context;

    UserPrefs userInfo;

    AlertDialog dialog;

    final void showDialog(String msg, boolean finish, String targetPage) {

        dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setContentView(R.layout.widget_selected_dialog_order_status);

        TextView text = (TextView) dialog.getWindow().findViewById(R.id.widget_selected_dialog_order_status_text);

        
        text.setText(msg);
        dialog.getWindow().findViewById(R.id.widget_selected_dialog_order_status_ok)
        .setOnClickListener(new DialogOkListener2(this, finish, targetPage));

    }
    
    /**
     * 发起请求并修改密码
     */
    public void changePassword(String userId, String ticketId, String oldPw, String newPw) {
        com.lidroid.xutils.http.d params = new com.lidroid.xutils.http.d();
        try {
            Date time = new Date();
            StringBuilder sb = new StringBuilder();
            sb.append("userId=").append(userId).append("&ticketId=").append(ticketId).append("&deviceCode=")
                    .append(AppInitializer.deviceCode).append("&oldPassword=").append(oldPw).append("&newPassword=")
                    .append(newPw).append("&hash=")
                    .append(HashUtils.hash(userId + time.getTime() + KeyProvider.getHashKey()));
            sb.append("&time=").append(time.getTime());
            sb.append("&signDif=").append(new CryptoHelper(KeyProvider.getRsaKey()).encrypt(userInfo.getSecret()));
            String encryptedStr = RsaUtil.encrypt(sb.toString(), KeyProvider.getSignKey());
            params.b("signMsg", encryptedStr);
        } catch (Exception e1) {
            LogUtil.error(e1.getMessage(), e1);
            throw new RuntimeException("参数加密失败");
        }
        com.lidroid.xutils.e http = new com.lidroid.xutils.e();
        http.a(10000L);
        http.a(HttpMethod.POST, "https://member.shop.example/mobile/changePasswordV2.do", params,
                new PasswordChangeCallback(this, newPw));

    }

    /**
     * 点击修改密码按钮
     */
    @OnClick(R.id.modify_pw_btn)
    public void modify_pw_btnOnclick(View v) {
        // 获取密码框中的值
        String oldPw = originalPasswordField.getText().toString();
        String newPw = newPasswordField.getText().toString();
        String conPw = confirmPasswordField.getText().toString();
        if (oldPw == null || newPw == null || conPw == null || oldPw.equals("") || newPw.equals("") || conPw.equals("")
                || !newPw.equals(conPw)) {
            String msg = null;
            if (oldPw.equals("") || oldPw == null) {
                msg = "原始密码不为空！";
            } else if (newPw.equals("") || newPw == null) {
                msg = "新密码不为空！";
            } else if (conPw.equals("") || conPw == null) {
                msg = "确认密码不为空！";
            } else if (!newPw.equals(conPw)) {
                msg = "新密码和确认密码不匹配，请重新输入！";
            }
            showDialog(msg, false, null);

        } else {
            if (userId == null || ticketId == null || userId.equals("") || ticketId.equals("")) {
                // userId，ticket失效
                showDialog("请重新登录！", false, null);

                // 重新登录
                Intent intent = new Intent(context, LoginActivity.class);
                startActivity(intent);
            } else {
                changePassword(userId, ticketId, oldPw, newPw);
            }
        }
    }

    @OnClick(R.id.modify_pw_return_icon)
    public void modify_pw_return_iconOnclick(View v) {
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        context = this;
        userInfo = new UserPrefs(context, "userinfo");
        userId = userInfo.getUserId();
        ticketId = userInfo.getTicket();

        if (userId == null || ticketId == null || userId.equals("") || ticketId.equals("")) {
            this.startActivity(new Intent(this, LoginActivity.class));
        }

    }

    @Override
    public void onPause() {
        Log.w("百度统计", "ModifyActivity.onPause()");
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    public void onResume() {
        Log.w("百度统计", "ModifyActivity.onResume()");
        super.onResume();
        StatService.onResume(this);
    }
}
