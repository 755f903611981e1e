package com.alvinix.one.mobile.ui.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.Spinner;

import com.alvinix.one.mobile.R;
import com.alvinix.one.mobile.async.AsyncTaskManager;
import com.alvinix.one.mobile.ui.adapter.DictionaryAdapter;
import com.alvinix.one.mobile.ui.widget.DictionaryField;

import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Test helper for the ticket screen tests: their background tasks run on real threads, so the
 * main looper is run until the work is done.
 */
public final class TicketScreens {

    private TicketScreens() {
    }

    public static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Waits until the screen's own background task has finished and its result was handled. */
    public static void settle(Activity screen) {
        waitFor(() -> !taskManager(screen).isWorking());
    }

    private static AsyncTaskManager taskManager(Activity screen) {
        try {
            Field field = BackgroundTaskActivity.class.getDeclaredField("asyncTaskManager");
            field.setAccessible(true);
            return (AsyncTaskManager) field.get(screen);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Presses OK on the latest alert (a confirmation question). */
    public static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks an entry as a user does: a touch on the field's spinner, then the selection. */
    public static void choose(DictionaryField field, int entryId) {
        Spinner spinner = field.findViewById(R.id.f_input);
        spinner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        spinner.setSelection(((DictionaryAdapter) field.getAdapter()).getPositionById(entryId));
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String latestAlertMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }
}
