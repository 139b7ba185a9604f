/*
 * Password-change screen. onCreate loads the user id and common ticket from "userinfo" prefs and
 * opens LoginActivity if either is empty. The change button checks the three fields and shows the
 * first problem through showDialog. Otherwise changePassword builds a signed query string,
 * encrypts it whole with RSAUtils and posts it as "signMsg". PasswordChangeCallback receives the
 * result along with the new password. The dialog's OK button goes to DialogOkListener, which gets
 * the finish flag and target page.
 */
package com.solnodor.sellersbussiness.butler.setting.view;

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
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.base.BaseActivity;
import com.solnodor.sellersbussiness.butler.common.sys.APPConfig;
import com.solnodor.sellersbussiness.butler.common.util.KeyUtils;
import com.solnodor.sellersbussiness.butler.login.view.LoginActivity;
import com.solnodor.sellersbussiness.platform.util.AESUtils;
import com.solnodor.sellersbussiness.platform.util.Encode;
import com.solnodor.sellersbussiness.platform.util.LogUtils;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;
import com.solnodor.sellersbussiness.platform.util.security.RSAUtils;
import com.solnodor.sellersbussiness.butler.setting.view.ModifyActivityHelpers.*;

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

    SharePreferenceUtil userInfo;

    AlertDialog dialog;

    /**
     * finish and targetPage are only passed on to DialogOkListener. The dialog is shown before its
     * custom layout is set, because AlertDialog installs its own layout on first show.
     */
    final void showDialog(String msg, boolean finish, String targetPage) {

        dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setContentView(R.layout.widget_selected_dialog_order_status);

        TextView text = (TextView) dialog.getWindow().findViewById(R.id.widget_selected_dialog_order_status_text);

        
        text.setText(msg);
        dialog.getWindow().findViewById(R.id.widget_selected_dialog_order_status_ok)
        .setOnClickListener(new DialogOkListener(this, finish, targetPage));

    }
    
    /**
     * 发起请求并修改密码
     */
    public void changePassword(String userId, String ticketId, String oldPw, String newPw) {
        RequestParams params = new RequestParams();
        try {
            // One Date is read once, so the time inside the hash and the time parameter are the
            // same value. For example, a time of 1000 goes into both Encode.MD5(userId + "1000" +
            // salt) and "&time=1000".
            Date time = new Date();
            StringBuilder sb = new StringBuilder();
            sb.append("userId=").append(userId).append("&ticketId=").append(ticketId).append("&deviceCode=")
                    .append(APPConfig.deviceUUid).append("&oldPassword=").append(oldPw).append("&newPassword=")
                    .append(newPw).append("&hash=")
                    .append(Encode.MD5(userId + time.getTime() + KeyUtils.getSalt()));
            sb.append("&time=").append(time.getTime());
            // signDif is kept encrypted in prefs. It is decrypted with an AESUtils instance keyed
            // by the salt before joining the plain string that is then encrypted as a whole.
            sb.append("&signDif=").append(AESUtils.getInstance(KeyUtils.getSalt()).decrypt(userInfo.getSignDif()));
            // The complete query string, passwords included, is encrypted with KeyUtils.getUcKey()
            // and sent as the single "signMsg" parameter.
            String encryptedStr = RSAUtils.encryptWithPublicKey(sb.toString(), KeyUtils.getUcKey());
            params.addQueryStringParameter("signMsg", encryptedStr);
        } catch (Exception e1) {
            LogUtils.e(e1.getMessage(), e1);
            // Any failure while building or encrypting becomes a RuntimeException. No request is
            // sent, and the exception leaves the click handler.
            throw new RuntimeException("参数加密失败");
        }
        // 10000 ms is the timeout given to HttpUtils; the outcome is handled in
        // PasswordChangeCallback.
        HttpUtils http = new HttpUtils(10000);
        http.send(HttpMethod.POST, "https://member.shop.example/mobile/changePasswordV2.do", params,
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
            // Only the first failing check supplies the message, in the order old, new, confirm,
            // then match. For example, old "x" with new and confirm both empty shows the
            // new-password message.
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
            // The stored ids are checked again at click time. If either is empty, the dialog is
            // shown and LoginActivity is started on top of this screen.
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
        userInfo = new SharePreferenceUtil(context, "userinfo");
        userId = userInfo.getUserId();
        ticketId = userInfo.getCommonticket();

        // This activity is not finished after login is opened, so it stays underneath it in the
        // back stack.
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
