/*
 * Checks the notification settings screen opened from the dashboard's menu. The test signs in and
 * waits for the dashboard's background work. openSettings clicks the menu item and builds the
 * activity from the recorded intent. saveShown reads whether the Save item is visible after the
 * main looper has run.
 */
package com.alvinix.one.mobile.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import com.alvinix.one.mobile.R;
import com.alvinix.one.mobile.TestSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Push-notification settings: loaded from the server through the dashboard, changed, saved and
 * loaded again; Save shows only while the form differs from what was loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void settingsLoadChangeSaveAndReload() throws Exception {
        TestSession.signIn();
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        CoreScreens.waitUntil(() -> !dashboard.asyncTaskManager.isWorking());

        SettingsActivity settings = openSettings(dashboard);
        CheckBox unassigned = settings.findViewById(R.id.setting_notifications_unassigned);
        CheckBox reply = settings.findViewById(R.id.setting_notifications_reply);
        CheckBox replyMy = settings.findViewById(R.id.setting_notifications_reply_my);
        // The loaded value is kept so the test can flip it and flip it back. Save appears on the
        // first change and hides again once the form matches what was loaded.
        boolean loaded = unassigned.isChecked();
        assertFalse(saveShown(settings));

        unassigned.setChecked(!loaded);
        assertTrue(saveShown(settings));
        unassigned.setChecked(loaded);
        assertFalse(saveShown(settings));

        reply.setChecked(!reply.isChecked());
        // The reply-to-my-tickets box is enabled exactly while the reply box is checked.
        assertEquals(reply.isChecked(), replyMy.isEnabled());
        boolean replyChosen = reply.isChecked();
        unassigned.setChecked(!loaded);
        // Both the flipped unassigned box and the toggled reply box are saved. The screen finishes
        // once saving is done, and a fresh screen opened from the dashboard must show both values
        // with Save hidden.
        shadowOf(settings).clickMenuItem(R.id.action_save);
        CoreScreens.waitUntil(settings::isFinishing);

        SettingsActivity reloaded = openSettings(dashboard);
        assertEquals(!loaded, ((CheckBox) reloaded.findViewById(R.id.setting_notifications_unassigned)).isChecked());
        assertEquals(replyChosen, ((CheckBox) reloaded.findViewById(R.id.setting_notifications_reply)).isChecked());
        assertFalse(saveShown(reloaded));
    }

    private static SettingsActivity openSettings(DashboardActivity dashboard) throws InterruptedException {
        shadowOf(dashboard).clickMenuItem(R.id.action_settings);
        Intent intent = CoreScreens.nextStarted();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    private static boolean saveShown(SettingsActivity settings) {
        // Idling the main looper first lets a pending menu update run before visibility is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(settings).getOptionsMenu().findItem(R.id.action_save).isVisible();
    }
}
