/*
 * Shows the saved notifications as a list and marks them as read. Each rebuild reads every
 * notification from NotificationsDataSource, turns its JSON data into a line of text according to
 * its eventType, and adds one row per notification to the container. The activity listens on the
 * default EventBus from creation to destruction, and every Notification event rebuilds the list.
 * The delete button clears the data source and rebuilds the list empty.
 */
package com.alvinix.one.mobile.ui.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvinix.one.mobile.R;
import com.alvinix.one.mobile.data.NotificationsDataSource;
import com.alvinix.one.mobile.helpers.Utils;
import com.alvinix.one.mobile.model.Notification;
import com.alvinix.one.mobile.network.firebase.data.FirebaseNotification;
import com.alvinix.one.mobile.network.firebase.data.MessageNotification;
import com.alvinix.one.mobile.network.firebase.data.MessageUpdateNotification;
import com.alvinix.one.mobile.network.firebase.data.TicketInfoNotification;
import com.alvinix.one.mobile.network.firebase.data.TicketStatusNotification;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Allows to look through and delete all notifications.
 */
public class NotificationsActivity extends Activity implements View.OnClickListener {

    private NotificationsDataSource notificationsDataSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        notificationsDataSource = new NotificationsDataSource(this);

        // The first build runs before the click listener and the EventBus registration, so the
        // list is already filled when either can trigger a rebuild.
        updateScreen();

        findViewById(R.id.button_delete_notifications).setOnClickListener(this);

        // EventBus calls onEventMainThread on the main thread, so rebuilding views there is
        // allowed; the matching unregister in onDestroy stops events from reaching a destroyed
        // activity.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Rebuilds the container from scratch. Old rows are removed first, so calling this again never
     * duplicates rows.
     */
    private void updateScreen() {
        List<Notification> items = notificationsDataSource.getAll();
        // Reverses the order that getAll returns, so the last stored notification is shown at the
        // top.
        Collections.reverse(items);
        LinearLayout container = findViewById(R.id.container_notifications);
        container.removeAllViews();
        int highlightColor = getResources().getColor(R.color.new_notification);

        for (Notification item : items) {
            try {
                JSONObject params = new JSONObject(item.getData());
                // valueOf throws IllegalArgumentException for a name that is not an FNEventType,
                // and getString throws JSONException when the key is missing. The catch below
                // handles both, so that notification gets no row.
                FirebaseNotification.FNEventType eventType = FirebaseNotification.FNEventType.valueOf(params.getString("eventType"));
                String message = null;
                switch (eventType) {
                    case ticketStatus: {
                        TicketStatusNotification gcmData = Utils.json2Obj(item.getData(),
                                TicketStatusNotification.class);
                        TicketInfoNotification data = gcmData.getParams();
                        if (null != data) {
                            message = Utils.getTicketStatusNotifyMessage(this, data);
                        } else {
                            message = null;
                        }
                        break;
                    }
                    case message: {
                        MessageUpdateNotification updateData = Utils.json2Obj(item.getData(),
                                MessageUpdateNotification.class);
                        MessageNotification data = updateData.getParams();
                        if (null != data) {
                            message = data.body;
                        } else {
                            message = null;
                        }
                    }
                }
                // A message stays null when params is absent or the type is not handled by the
                // switch, and the row is then added with empty text.
                addItem(message, container, highlightColor, item);
            } catch (IOException | JSONException | IllegalArgumentException e) {
                e.printStackTrace();
            }
            // Update notification state
            if (item.isNew()) {
                item.setIsNew(false);
                notificationsDataSource.save(item);
            }
        }
    }

    /**
     * @param item Notification message.
     * @param target Container to place new message.
     * @param highlightColor Color to highlight new notification messages (with flag "isNew").
     * @param notification Notification.
     */
    private void addItem(String item, LinearLayout target, int highlightColor, Notification notification) {
        View container = getLayoutInflater().inflate(R.layout.notification_item, null);
        ((TextView) container.findViewById(R.id.textview_message)).setText(item);
        ((TextView) container.findViewById(R.id.textview_time))
                .setText(Utils.formatDate(new Date(notification.getDate())));

        // Highlight new notifications
        if (notification.isNew()) {
            container.setBackgroundColor(highlightColor);
        }

        target.addView(container);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_delete_notifications:
                notificationsDataSource.deleteAllItems();
                updateScreen();
                break;
        }
    }

    public void onEventMainThread(Notification event) {
        updateScreen();
    }
}
