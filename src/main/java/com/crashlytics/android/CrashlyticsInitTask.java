/*
 * Runs Crashlytics start-up as an init task. It sets up settings with the context and screen
 * density and then starts the controller, and it signals the shared latch when it is done.
 */
package com.crashlytics.android;

import android.content.Context;

import java.util.concurrent.CountDownLatch;

final class CrashlyticsInitTask extends BaseInitTask {

    private Crashlytics crashlytics;
    private Context context;
    private float density;
    private CountDownLatch latch;

    CrashlyticsInitTask(Crashlytics crashlytics, Context context, float density,
                        CountDownLatch latch) {
        super();
        this.crashlytics = crashlytics;
        this.context = context;
        this.density = density;
        this.latch = latch;
    }

    @Override
    public final void doInit() {
        try {
            crashlytics.setupSettings(context, density);
            // The controller starts only if settings setup returned without throwing.
            crashlytics.controller.start();
        } catch (Exception e) {
            CrashlyticsLogger.log("Problem encountered during Crashlytics initialization.", e);
        } finally {
            // Counting down in finally releases any thread awaiting the latch even when setup or
            // start throws; such failures are only logged.
            latch.countDown();
        }
    }
}
