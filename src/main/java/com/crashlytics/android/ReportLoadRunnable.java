/*
 * Collects the controller's stored Java crash reports with findReports and passes them straight to
 * sendReports in a single run.
 */
package com.crashlytics.android;

final class ReportLoadRunnable implements Runnable {

    private CrashController owner;

    ReportLoadRunnable(CrashController owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.sendReports(owner.findReports(ReportType.JAVA));
    }
}
