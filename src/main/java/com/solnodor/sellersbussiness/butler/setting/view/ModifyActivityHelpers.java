/*
 * Handles the results of the change-password screen. PasswordChangeCallback reads the server's
 * JSON answer and, on errorCode 0, encrypts the new password into the current user's row before
 * reporting success through activity.showDialog. DialogOkListener later acts on the finish flag
 * and target class name passed there once the dialog is confirmed.
 */
package com.solnodor.sellersbussiness.butler.setting.view;

import android.content.Intent;
import android.view.View;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.solnodor.sellersbussiness.butler.common.util.DbKit;
import com.solnodor.sellersbussiness.butler.common.util.KeyUtils;
import com.solnodor.sellersbussiness.butler.home.bean.entity.User;
import com.solnodor.sellersbussiness.platform.util.AESUtils;
import com.solnodor.sellersbussiness.platform.util.LogUtils;

import org.json.JSONObject;

/** Listeners and tasks of ModifyActivity; each gets the activity it serves. */
final class ModifyActivityHelpers {

    private ModifyActivityHelpers() {
    }

    /** Closes the message dialog; then finishes this screen or opens targetPage (a class name) if asked. */
    static class DialogOkListener implements View.OnClickListener {
        private final ModifyActivity activity;
        private final boolean finish;
        private final String targetPage;

        DialogOkListener(ModifyActivity activity, boolean finish, String targetPage) {
            this.activity = activity;
            this.finish = finish;
            this.targetPage = targetPage;
        }

        @Override
        public void onClick(View v) {
            activity.dialog.dismiss();
            // targetPage is a fully qualified class name resolved in this app's own package; null
            // opens nothing.
            if (targetPage != null) {
                activity.startActivity(new Intent().setClassName(activity, targetPage));
            }
            // The new screen is started before this one finishes, so one click can both open a
            // page and close the change screen.
            if (finish) {
                activity.finish();
            }
        }
    }

    /**
     * errorCode 0 means the password was changed: the stored copy used by auto-login (AES with
     * the salt, as LoginManager keeps it) is replaced. Otherwise errorMsg is shown.
     */
    static class PasswordChangeCallback extends RequestCallBack<String> {
        private final ModifyActivity activity;
        private final String newPw;

        PasswordChangeCallback(ModifyActivity activity, String newPw) {
            this.activity = activity;
            this.newPw = newPw;
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            try {
                // A body that is not JSON, or that lacks errorCode, throws here and ends in the
                // generic failure dialog below.
                JSONObject json = new JSONObject(responseInfo.result);
                if (json.getInt("errorCode") != 0) {
                    activity.showDialog(json.optString("errorMsg", "密码修改失败！"), false, null);
                    return;
                }
                // The local password is replaced only after the server has accepted the change, so
                // a rejected request leaves the stored copy as it was.
                DbUtils db = DbKit.getDatabase();
                User user = db.findFirst(Selector.from(User.class).where("userId", "=", activity.userInfo.getUserId()));
                // Without a matching user row nothing is stored locally, yet the success dialog
                // still appears.
                if (user != null) {
                    user.setPassword(AESUtils.getInstance(KeyUtils.getSalt()).encrypt(newPw));
                    db.update(user, "password");
                }
                // Passing true closes the screen once the dialog is confirmed; the failure paths
                // pass false so the user stays and can retry.
                activity.showDialog("密码修改成功！", true, null);
            } catch (Exception e) {
                LogUtils.e(e.getMessage(), e);
                activity.showDialog("密码修改失败！", false, null);
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            activity.showDialog("网络请求失败，请稍后再试！", false, null);
        }
    }
}
