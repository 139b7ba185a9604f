/*
 * Collects a message and up to two button labels with their listeners in Builder, then create()
 * inflates dialog_normal_layout into a new CustomDialog styled with R.style.Dialog and wires each
 * button through bindButton. A tapped button calls its listener with the dialog and
 * BUTTON_POSITIVE or BUTTON_NEGATIVE, or dismisses the dialog when no listener was given. create()
 * does not show the dialog, and a listener that is given must dismiss it itself.
 */
package com.solnodor.sellersbussiness.platform.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solnodor.sellersbussiness.platform.R;

/**
 * Confirm dialog laid out by dialog_normal_layout: a message and up to two buttons. A button
 * whose text was never set is hidden. Build it with {@link Builder}.
 */
public class CustomDialog extends Dialog {

    /**
     * theme is a style resource id handed to Dialog; Builder always passes R.style.Dialog.
     */
    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Each setter returns the builder so calls can be chained, and calling a setter again replaces
     * the earlier text and listener.
     */
    public static class Builder {
        private final Context context;
        private CharSequence message;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * The int overloads resolve a resource id with the builder's context at the time of the
         * call; getText keeps any styling in the string resource.
         */
        public Builder setMessage(int message) {
            this.message = context.getText(message);
            return this;
        }

        /**
         * A null text leaves the button hidden; a null listener makes a tap just dismiss the
         * dialog.
         */
        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getString(text), listener);
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getString(text), listener);
        }

        public CustomDialog create() {
            CustomDialog dialog = new CustomDialog(context, R.style.Dialog);
            // With a null root the root element's layout_ attributes are not applied;
            // setContentView then gives the view its size inside the dialog window.
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_normal_layout, null);
            dialog.setContentView(layout);
            ((TextView) layout.findViewById(R.id.message)).setText(message);
            bindButton(dialog, (Button) layout.findViewById(R.id.positiveButton), positiveText,
                    positiveListener, DialogInterface.BUTTON_POSITIVE);
            bindButton(dialog, (Button) layout.findViewById(R.id.negativeButton), negativeText,
                    negativeListener, DialogInterface.BUTTON_NEGATIVE);
            return dialog;
        }

        private static void bindButton(final CustomDialog dialog, Button button, CharSequence text,
                                       final DialogInterface.OnClickListener listener, final int which) {
            // Only null hides the button; an empty string still shows an empty button.
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a listener the dialog stays open unless that listener dismisses it.
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
        }
    }
}
