/*
 * Builds and shows the crash-report prompt dialog for an activity. run converts its dp paddings
 * with the activity's display density, puts the message in a linkified TextView inside a
 * ScrollView, and builds a non-cancelable AlertDialog. The neutral button is always added, while
 * the negative and positive buttons follow DialogSettings. Each button's listener receives this
 * runnable, and the package-visible crashlytics and listener fields are what those listeners can
 * reach. Because run creates views and shows a dialog, Android requires it to run on the UI
 * thread.
 */
package com.crashlytics.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.util.Linkify;
import android.widget.ScrollView;
import android.widget.TextView;

final class PromptDialogRunnable implements Runnable {

    private Activity activity;
    final Crashlytics crashlytics;
    final DialogListener listener;
    private DialogSettings settings;
    private DialogText strings;
    
    PromptDialogRunnable(Crashlytics crashlytics, Activity activity, DialogListener listener,
                         DialogText strings, DialogSettings settings) {
        this.crashlytics = crashlytics;
        this.activity = activity;
        this.listener = listener;
        this.strings = strings;
        this.settings = settings;
    }

    @Override
    public final void run() {
        int padding;
        android.app.AlertDialog.Builder builder;
        ScrollView scrollView;
        // The density comes from the activity's own resources, so the paddings scale with that
        // screen.
        float density = activity.getResources().getDisplayMetrics().density;
        padding = crashlytics.dpToPx(density, 5);
        TextView messageView = new TextView(activity);
        // Linkify.ALL makes web URLs, email addresses, phone numbers and map addresses in the
        // message clickable.
        messageView.setAutoLinkMask(Linkify.ALL);
        messageView.setText(strings.getMessage());
        messageView.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
        messageView.setPadding(padding, padding, padding, padding);
        messageView.setFocusable(false);
        // The ScrollView keeps a long message readable on small screens.
        scrollView = new ScrollView(activity);
        scrollView.setPadding(crashlytics.dpToPx(density, 14),
            crashlytics.dpToPx(density, 2), crashlytics.dpToPx(density, 10), crashlytics
                .dpToPx(density, 12));
        scrollView.addView(messageView);
        // setCancelable(false) stops the back key from dismissing the dialog, so it closes only
        // through one of its buttons.
        builder = (new android.app.AlertDialog.Builder(activity)).setView(scrollView)
            .setTitle(strings.getTitle()).setCancelable(false)
            .setNeutralButton(strings.getNeutralText(), new NeutralClickListener(this));
        // The negative button is added only when settings.showNegative is true.
        if (settings.showNegative) {
            builder.setNegativeButton(strings.getNegativeText(),
                new NegativeClickListener(this));
        }
        // The positive button is added only when settings.showPositive is true.
        if (settings.showPositive) {
            builder.setPositiveButton(strings.getPositiveText(),
                new PositiveClickListener(this));
        }
        builder.show();
    }
}
