/*
 * Builds and shows the app's modal dialogs: confirm dialogs through CustomDialog.Builder, a
 * one-button notice and a verification-code form through AlertDialog with a layout swapped in, and
 * a loading view through ProgressDialog. Each dialog is centered and ignores taps outside it. Most
 * of them skip show() while the Activity is finishing, so no window goes up over a closing screen.
 * Clicks report back through the small callback interfaces declared here: the confirm dialogs
 * dismiss themselves first, while the verification-code dialog leaves dismissal to the caller, who
 * holds the returned AlertDialog.
 */
package com.solnodor.sellersbussiness.platform.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnodor.sellersbussiness.platform.R;
import com.solnodor.sellersbussiness.platform.util.commons.StringUtils;
import com.solnodor.sellersbussiness.platform.views.CustomDialog;

public class DialogUtils {
    /**
     * Action strings the verification-code dialog passes to Callback.callback to tell the caller
     * which button was pressed.
     */
    public final static String OPER_TYPE_NEXT_STEP = "nextStep";
    public final static String OPER_TYPE_CANCEL = "cancel";

    public interface YesCallback {
        void callback();
    }

    public interface BackCallback {
        void callback();
    }

    /**
     * Two-button confirm with labels the caller supplies, where each button dismisses the dialog
     * before it runs its own callback, so both callbacks must be non-null. Example: pressing the
     * backText button closes the dialog and then calls backCallback.callback().
     */
    public static void getCallbackConfirmDialog(Activity context, String message,
                                                 String yesText, String backText,
                                                 final YesCallback yesCallback, final BackCallback backCallback) {
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setMessage(message);

        builder.setPositiveButton(yesText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                yesCallback.callback();
            }
        });

        builder.setNegativeButton(backText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                backCallback.callback();
            }
        });

        CustomDialog dialog = builder.create();
        // Gravity and the outside-touch rule are set before showing, so the dialog opens centered.
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setCanceledOnTouchOutside(false);
        // While the Activity is finishing, showing is skipped and the built dialog is dropped
        // unshown.
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Yes/no confirm whose message is a string resource. Only the yes button reaches the callback,
     * and no just dismisses the dialog.
     */
    public static void getCustomConfirm(Activity context, int message, final YesCallback yesCallback) {
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setMessage(message);

        builder.setPositiveButton(R.string.confirm_yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        yesCallback.callback();
                    }
                });

        builder.setNegativeButton(R.string.confirm_no,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        CustomDialog dialog = builder.create();
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setCanceledOnTouchOutside(false);
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Works like the resource overload, but the message is passed as text.
     */
    public static void getCustomConfirm(Activity context, String message, final YesCallback yesCallback) {
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setMessage(message);

        builder.setPositiveButton(R.string.confirm_yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        yesCallback.callback();
                    }
                });

        builder.setNegativeButton(R.string.confirm_no,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        CustomDialog dialog = builder.create();
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setCanceledOnTouchOutside(false);
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            dialog.show();
        }
    }

    public static void showSimpleDialog(Activity activity, String content) {
        // The dialog is shown before its window content is replaced, because AlertDialog installs
        // its own layout when it is shown and would otherwise cover dialog_simple.
        final AlertDialog myDialog = new AlertDialog.Builder(activity).create();
        if (!activity.isFinishing()) {
            myDialog.show();
        }
        myDialog.getWindow().setContentView(R.layout.dialog_simple);
        myDialog.getWindow().setGravity(Gravity.CENTER);
        myDialog.setCanceledOnTouchOutside(false);
        final TextView dialogContent = myDialog.getWindow().findViewById(R.id.dialog_content);
        dialogContent.setText(content);

        View confirm = myDialog.getWindow().findViewById(R.id.dialog_confirm_btn);
        // The single button only dismisses the dialog, and no callback is offered.
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myDialog.dismiss();
            }
        });
    }

    /**
     * One-button notice labeled R.string.confirm_text. Unlike the Activity overloads, it checks
     * the Context before building, so nothing is created for a Context that is not an Activity or
     * for a finishing one.
     */
    public static void getCallbackConfirmDialog(Context context, String message, final YesCallback yesCallback) {
        if (context instanceof Activity && !((Activity) context).isFinishing()) {

            CustomDialog.Builder builder = new CustomDialog.Builder((Activity) context);
            builder.setMessage(message);

            builder.setPositiveButton(R.string.confirm_text,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            yesCallback.callback();
                        }
                    });

            CustomDialog dialog = builder.create();
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    /**
     * Returns the ProgressDialog so the caller can dismiss it when the work ends. Like
     * showSimpleDialog, it shows first and then swaps in loading_simple.
     */
    public static ProgressDialog getSimpleLoading(Context context, String tip) {
        ProgressDialog pd = new ProgressDialog(context);
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            pd.show();
        }
        pd.getWindow().setContentView(R.layout.loading_simple);
        ImageView rotateImg = pd.getWindow().findViewById(R.id.simpleLoadingImg);

        // The cast needs the image background in loading_simple to be an AnimationDrawable, and
        // start() begins its frame animation.
        AnimationDrawable animationDrawable = (AnimationDrawable) rotateImg.getBackground();
        animationDrawable.start();

        TextView loaddingTip = pd.getWindow().findViewById(R.id.simpleLoadingTip);
        loaddingTip.setText(tip);
        pd.getWindow().setGravity(Gravity.CENTER);
        pd.setCanceledOnTouchOutside(false);
        return pd;
    }

    /**
     * Params is a non-static inner class, so creating one needs a DialogUtils instance, as the
     * nextStep listener does.
     */
    public class Params {
        private String veriCode;

        public String getVeriCode() {
            return veriCode;
        }

        public void setVeriCode(String veriCode) {
            this.veriCode = veriCode;
        }
    }

    /**
     * action is OPER_TYPE_NEXT_STEP with the typed code in params, or OPER_TYPE_CANCEL with params
     * null.
     */
    public interface Callback {
        void callback(String action, Params params);
    }

    /**
     * Shows a verification-code form with no finishing-Activity check and returns it so the caller
     * can dismiss it, since neither button closes it.
     */
    public static AlertDialog getVeriCodeDialog(Context context, String moblie, final Callback callback) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        // let the soft keyboard show for the input fields
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setContentView(R.layout.dialog_veri_code);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setCanceledOnTouchOutside(false);

        // Pre-fills the phone field only when moblie has at least 11 characters, so a 10-character
        // value leaves the field empty.
        if (!StringUtils.isEmpty(moblie) && moblie.length() >= 11) {
            EditText phoneEd = (EditText) dialog.getWindow().findViewById(R.id.phoneEd);
            phoneEd.setText(moblie);
        }

        View nextStep = dialog.getWindow().findViewById(R.id.nextStep);
        nextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This outer instance exists only so that the Params inner-class constructor can
                // run.
                DialogUtils outer = new DialogUtils();
                Params param = outer.new Params();
                // The code is read at click time, so it holds whatever the user last typed, which
                // may be an empty string.
                EditText veriCodeEt = dialog.getWindow().findViewById(R.id.veriCodeEt);
                param.setVeriCode(veriCodeEt.getText().toString());
                callback.callback(OPER_TYPE_NEXT_STEP, param);
            }
        });

        View cancel = dialog.getWindow().findViewById(R.id.cancelBtn);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.callback(OPER_TYPE_CANCEL, null);
            }
        });

        return dialog;
    }
}
