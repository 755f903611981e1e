package com.alvinix.one.mobile.ui.activity.users_and_organizations;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.alvinix.one.mobile.R;
import com.alvinix.one.mobile.StartApp;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Drives the screens of these tests: follows started activities and confirms the screens' own
 * dialogs.
 */
final class Screens {

    private Screens() {
    }

    /**
     * Builds the activity that the app started last, with the intent it was started with.
     */
    static <T extends Activity> T next(Class<T> type) throws InterruptedException {
        Intent intent = StartApp.settle();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Presses OK on the confirmation dialog the screen has just shown.
     */
    static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.button_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
