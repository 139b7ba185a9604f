/*
 * Shows a scan result string that could not be handled, and lets the user copy it to the clipboard
 * or close the screen. onCreate reads the "result" extra from the starting intent into
 * errorResultStr and shows it in the text view. It then wires two click listeners: the copy text
 * view puts that same stored string onto the clipboard and shows a toast, and the return image
 * finishes the activity.
 */
package android.qrcode.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnodor.sellersbussiness.platform.R;
import com.solnodor.sellersbussiness.platform.util.commons.ToastUtils;

/**
 * 扫码失败，返回扫码字符串
 * 
 */
public class ErrorCodeActivity extends Activity {

    /** 扫码返回显示textview */
    private TextView codeResultTv;

    /** 扫码返回结果 */
    private String   errorResultStr;

    /** 页面结果返回 iv */
    private ImageView errorCodeReturn;

    /** 复制文本到粘贴板 tv */
    private TextView errorCodeCopy;

    /** 当前activity */
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.error_code_result);
        activity = this;
        codeResultTv = (TextView) findViewById(R.id.code_result_tv);
        // If the intent carries no "result" extra this is null, and the text view then shows empty
        // text.
        errorResultStr = getIntent().getStringExtra("result");
        codeResultTv.setText(errorResultStr);
        errorCodeReturn = (ImageView) findViewById(R.id.error_code_return);
        errorCodeCopy = (TextView) findViewById(R.id.error_code_copy_textview);
        // The listener reads the errorResultStr field, so it copies the value captured here at
        // creation.
        errorCodeCopy.setOnClickListener(new View.OnClickListener() {

            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                // 得到剪贴板管理器
                ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // The legacy setText call replaces whatever the clipboard held before.
                cmb.setText(errorResultStr);
                ToastUtils.showShortToast(activity, "扫码结果复制成功");
            }
        });
        errorCodeReturn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The activity closes without setting a result for a caller.
                finish();
            }
        });
    }
}
