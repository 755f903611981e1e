package com.alvinix.one.mobile.ui.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.alvinix.one.mobile.ServiceDeskApp;

import java.util.function.BooleanSupplier;

/**
 * Test helper for the start, login, dashboard, settings and notification screen tests: runs the
 * main looper while background work (tasks, the stand-in server) finishes.
 */
public final class CoreScreens {

    private CoreScreens() {
    }

    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /**
     * Waits for the next activity some screen starts and returns its intent.
     */
    static Intent nextStarted() throws InterruptedException {
        final Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(ServiceDeskApp.instance()).getNextStartedActivity()) != null);
        return next[0];
    }
}
