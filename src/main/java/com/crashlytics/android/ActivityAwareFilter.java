/*
 * Decides whether a crash report may be sent. When the context is an Activity and reporting is
 * enabled, the decision comes from the dialog check; otherwise it is true.
 */
package com.crashlytics.android;

import android.app.Activity;
import android.content.Context;

final class ActivityAwareFilter implements ActivityFilter {

    private Context context;
    private Crashlytics crashlytics;

    ActivityAwareFilter(Crashlytics crashlytics, Context context) {
        this.crashlytics = crashlytics;
        this.context = context;
    }

    @Override
    public final Object shouldReport(ReportInfo info) {
        // With a non-Activity context such as an Application, or with reporting off, the answer is
        // true and no dialog check is made.
        return context instanceof Activity && crashlytics.isReportingEnabled() ? Crashlytics
            .shouldShowDialog(crashlytics, (Activity) context, info.promptSettings) : true;
    }
}
