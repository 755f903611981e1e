/*
 * Drives ComodoFirebaseMessagingService with intents shaped the way Firebase delivers them, then
 * follows the results. These are rows in NotificationsDataSource, notifications on the shadowed
 * NotificationManager, the dashboard's notifications menu title and the NotificationsActivity
 * list. Each test signs in and clears the stored rows first. Results appear asynchronously, so
 * checks poll with CoreScreens.waitUntil. push wraps a JSON payload in a messaging-event intent,
 * and deliver starts a fresh service instance for any intent.
 */
package com.alvinix.one.mobile.network.firebase;

import static com.alvinix.one.mobile.ui.activity.CoreScreens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.Menu;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvinix.one.mobile.R;
import com.alvinix.one.mobile.ServiceDeskApp;
import com.alvinix.one.mobile.Settings;
import com.alvinix.one.mobile.TestSession;
import com.alvinix.one.mobile.data.NotificationsDataSource;
import com.alvinix.one.mobile.helpers.Utils;
import com.alvinix.one.mobile.model.Dictionary;
import com.alvinix.one.mobile.network.firebase.data.TicketInfoNotification;
import com.alvinix.one.mobile.ui.activity.DashboardActivity;
import com.alvinix.one.mobile.ui.activity.NotificationsActivity;
import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Push messages delivered to the messaging service as the Firebase stand-in delivers them: the
 * stored row, the system notification, the notifications screen and the dashboard's menu item.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationsTest {

    /**
     * Database access to the stored push rows; the screens under test read the same table.
     */
    private NotificationsDataSource rows;
    /**
     * Shadow of the system notification manager, used to read what the service posted.
     */
    private ShadowNotificationManager notifications;

    @Before
    public void signIn() {
        TestSession.signIn();
        rows = new NotificationsDataSource(ServiceDeskApp.instance());
        // The database helper is one per JVM, so rows of an earlier test may still be there.
        rows.deleteAllItems();
        notifications = shadowOf((NotificationManager) ServiceDeskApp.instance()
                .getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void ticketAndMessagePushesBecomeNotificationsRowsAndTheList() throws Exception {
        push("{\"eventType\":\"ticketStatus\",\"params\":{\"ticketNo\":\"1001\",\"subject\":\"Printer down\","
                + "\"status\":\"closed\",\"date\":1700000000}}");
        // A ticketStatus push posts one notification whose text is built from the ticket number,
        // subject and status.
        waitUntil(() -> notifications.size() == 1);
        Notification first = notifications.getNotification(0);
        assertEquals("Ticket #1001: Printer down was closed", shadowOf(first).getContentText().toString());
        assertEquals("Service desk message", shadowOf(first).getContentTitle().toString());
        assertEquals(R.drawable.ic_logo_notify, first.getSmallIcon().getResId());
        PendingIntent open = first.contentIntent;
        // The tap intent must carry FLAG_IMMUTABLE and open NotificationsActivity.
        assertTrue((shadowOf(open).getFlags() & PendingIntent.FLAG_IMMUTABLE) != 0);
        assertEquals(NotificationsActivity.class.getName(), shadowOf(open).getSavedIntent().getComponent().getClassName());
        // The stored row's date is the payload's seconds times 1000.
        assertEquals(1700000000000L, rows.getAll().get(0).getDate());

        push("{\"eventType\":\"message\",\"params\":{\"body\":\"Maintenance tonight\",\"date\":1700000100}}");
        // The second push leaves two unread rows. The existing notification is then rewritten as a
        // count, so index 0 is checked again rather than a second notification.
        waitUntil(() -> rows.getCountNewNotification() == 2);
        waitUntil(() -> "You have 2 new messages".equals(
                shadowOf(notifications.getNotification(0)).getContentText().toString()));
        // The menu title shows the unread count. onCreateOptionsMenu and then onPrepareOptionsMenu
        // are called by hand on a RoboMenu, since no real menu is shown.
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        Menu menu = new RoboMenu(dashboard);
        dashboard.onCreateOptionsMenu(menu);
        dashboard.onPrepareOptionsMenu(menu);
        assertEquals("Notifications (2)", menu.findItem(R.id.action_notifications).getTitle().toString());

        NotificationsActivity screen = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        LinearLayout list = screen.findViewById(R.id.container_notifications);
        // Newest first: the message pushed later is at the top.
        assertEquals(Arrays.asList("Maintenance tonight", "Ticket #1001: Printer down was closed"), texts(list));
        int highlight = screen.getResources().getColor(R.color.new_notification);
        // The top row still has the highlight colour, even though opening the screen has already
        // reset the unread count to 0, as checked next.
        assertEquals(highlight, ((ColorDrawable) list.getChildAt(0).getBackground()).getColor());
        assertEquals(0, rows.getCountNewNotification());

        push("{\"eventType\":\"message\",\"params\":{\"body\":\"Live\",\"date\":1700000200}}");
        // While the screen is open, a new push is added to its list at the top without reopening
        // it.
        waitUntil(() -> list.getChildCount() == 3);
        assertEquals("Live", texts(list).get(0));

        // Delete clears both the list views and the database rows.
        screen.findViewById(R.id.button_delete_notifications).performClick();
        assertEquals(0, list.getChildCount());
        assertEquals(0, rows.getAll().size());
    }

    @Test
    public void dictionaryUpdatesTokensAndUnknownEventsAreHandledWithoutANotification() throws Exception {
        push("{\"eventType\":\"dictUpdate\",\"params\":{\"dictionary\":\"departments\"}}");
        // A dictUpdate push records the departments dictionary's id among the updated ids, without
        // posting a notification.
        waitUntil(() -> Arrays.asList(Dictionary.departments.getValue()).equals(Settings.fetchUpdatedDictionariesIds(false)));

        // An unknown event type must be ignored without error. The token intent that follows is
        // stored in Settings.
        push("{\"eventType\":\"somethingNew\",\"params\":{}}");
        deliver(new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra(FirebaseMessagingService.EXTRA_TOKEN, "t-1"));
        waitUntil(() -> "t-1".equals(Settings.fetchFNToken()));

        // Without a stored Authority, the message must be dropped. Since nothing should appear
        // there is nothing to poll for, so the test sleeps a fixed 300 ms and drains the looper
        // before checking that nothing arrived.
        Settings.saveAuthority(null);
        push("{\"eventType\":\"message\",\"params\":{\"body\":\"Nobody signed in\",\"date\":1700000000}}");
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, notifications.size());
        assertEquals(0, rows.getAll().size());
    }

    @Test
    public void ticketStatusMessagesNameTheTicketAndWhatHappened() {
        Context context = ServiceDeskApp.instance();
        TicketInfoNotification ticket = new TicketInfoNotification();
        ticket.ticketNo = "7";
        ticket.subject = "VPN";
        // Each pair is a status and the expected text; the later "updated" case also shows that a
        // null subject drops the subject from the text.
        String[][] cases = {{"assigned", "Ticket #7: VPN was assigned"}, {"unassigned", "New unassigned ticket #7: VPN"},
                {"response", "Ticket #7: VPN got a response"}, {"notdue", "Ticket #7: VPN is no longer overdue"},
                {"merged", "Ticket #7: VPN: merged"}};
        for (String[] c : cases) {
            ticket.status = c[0];
            assertEquals(c[1], Utils.getTicketStatusNotifyMessage(context, ticket));
        }
        ticket.subject = null;
        ticket.status = "updated";
        assertEquals("Ticket #7 was updated", Utils.getTicketStatusNotifyMessage(context, ticket));
    }

    private static void push(String message) {
        // The "message" extra carries the JSON payload and "from" carries a sender id.
        deliver(new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtra("message", message)
                .putExtra("from", "000000000000"));
    }

    private static void deliver(Intent intent) {
        intent.setClass(ServiceDeskApp.instance(), ComodoFirebaseMessagingService.class);
        // Builds a new service per delivery and calls startCommand with flags 0 and start id 1, so
        // each intent goes through onCreate first.
        Robolectric.buildService(ComodoFirebaseMessagingService.class, intent).create().startCommand(0, 1);
    }

    private static List<String> texts(LinearLayout list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Reads each row's textview_message in on-screen order.
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.textview_message)).getText().toString());
        }
        return texts;
    }
}
