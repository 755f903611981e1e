/*
 * Receives push messages and, while the user is signed in, parses the "message" data field as JSON
 * and branches on its eventType. Dictionary updates record the dictionary id and schedule one
 * delayed dictionaries refresh through NetworkService. Ticket-status and message events are saved
 * to the local notifications store and shown as a system notification. New push tokens are saved
 * and, when signed in, sent on as a subscribeNotifications job. The static dictUpdateScheduled
 * flag is shared by all instances of this service, so a burst of dictionary updates collapses into
 * one refresh.
 */
package com.alvinix.one.mobile.network.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.alvinix.one.mobile.R;
import com.alvinix.one.mobile.Settings;
import com.alvinix.one.mobile.data.NotificationsDataSource;
import com.alvinix.one.mobile.helpers.Utils;
import com.alvinix.one.mobile.model.Dictionary;
import com.alvinix.one.mobile.model.Notification;
import com.alvinix.one.mobile.network.NetworkService;
import com.alvinix.one.mobile.network.firebase.data.DictionaryUpdateNotification;
import com.alvinix.one.mobile.network.firebase.data.FirebaseNotification;
import com.alvinix.one.mobile.network.firebase.data.MessageUpdateNotification;
import com.alvinix.one.mobile.network.firebase.data.TicketStatusNotification;
import com.alvinix.one.mobile.ui.activity.NotificationsActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description: Implementation of FirebaseMessagingService for Comodo ONE Mobile
 */
public class ComodoFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = ComodoFirebaseMessagingService.class.getCanonicalName();
    /**
     * Delay in milliseconds before the dictionaries refresh runs; updates arriving within this
     * window join the same refresh.
     */
    private static final int TIMEOUT_DICTIONARIES_UPDATE = 500;
    /**
     * Static so the debounce holds across service instances; true while a refresh is pending.
     */
    private static final AtomicBoolean dictUpdateScheduled = new AtomicBoolean(false);
    /**
     * The no-argument Handler binds to the Looper of the thread that creates the service, so
     * delayed refreshes run on that thread.
     */
    private Handler handler = new Handler();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String message = remoteMessage.getData().get("message");
        // Messages without a "message" field, or arriving while no authority is stored, are
        // dropped.
        if(message != null){
            if(Settings.fetchAuthority() != null){
                processMessage(message);
            }
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // If saving or enqueueing throws, notification subscription is switched off in Settings
        // instead of the exception escaping.
        try {
            Log.i(TAG, "Firebase Registration Token received");
            Settings.saveFNToken(token);
            sendRegistrationToServer(token);

        } catch ( Exception e){
            Settings.saveSubscribeNotifications(false);
        }
    }

    private void sendRegistrationToServer(String token) {
        // The token has already been saved by onNewToken; it is sent to the server only when an
        // authority exists.
        if(Settings.fetchAuthority() != null ){
            Intent service = new Intent(this, NetworkService.class);
            service.setAction("subscribeNotifications");
            service.putExtra("FirebaseToken", token);
            NetworkService.enqueueWork(this, service);
        }
    }

    private void processMessage(String message){
        try{
            JSONObject obj = new JSONObject(message);
            // getString throws JSONException for a missing eventType and valueOf throws
            // IllegalArgumentException for an unknown one; both are caught below, so the message
            // is ignored.
            FirebaseNotification.FNEventType eventType = FirebaseNotification.FNEventType.valueOf
                    (obj.getString("eventType"));

            if(FirebaseNotification.FNEventType.dictUpdate.equals(eventType)){
                DictionaryUpdateNotification dictUpdateMessage =
                        Utils.json2Obj(message, DictionaryUpdateNotification.class);
                Dictionary updated = dictUpdateMessage.getParams().dictionary;
                updateDictionary(updated);
            } else if(FirebaseNotification.FNEventType.ticketStatus.equals(eventType)){
                //resolve ticket notification to text representation
                TicketStatusNotification statusNotification = Utils.json2Obj(message, TicketStatusNotification.class);
                String msg = Utils.getTicketStatusNotifyMessage(this, statusNotification.getParams());
                // The payload date is converted with Utils.unix2JavaTimestamp; sendNotification
                // falls back to the current time if the result is 0.
                sendNotification(msg, message, Utils.unix2JavaTimestamp(statusNotification.getParams().date));
            } else if(FirebaseNotification.FNEventType.message.equals(eventType)){
                MessageUpdateNotification messageNotification = Utils.json2Obj(message,
                        MessageUpdateNotification.class);

                sendNotification(messageNotification.getParams().body,
                        message, Utils.unix2JavaTimestamp(messageNotification.getParams().date));
            }

        } catch (JSONException | IOException | IllegalArgumentException e) {
            // Malformed or unrecognised messages are only logged; nothing is stored or shown.
            e.printStackTrace();
        }
    }


    private void sendNotification(String message, String msgForDatabase, long date) {

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        if( notificationManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            // The channel id and its visible name are both the notification_channel_name string,
            // and the builder below uses the same id.
            NotificationChannel channel = new NotificationChannel(getString(R.string.notification_channel_name),
                    getString(R.string.notification_channel_name),
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            notificationManager.createNotificationChannel(channel);
        }

        NotificationsDataSource notificationsDataSource = new NotificationsDataSource(this);
        // The raw JSON message, not the display text, is what gets stored.
        long currentTime = date == 0 ? Calendar.getInstance().getTimeInMillis() : date;
        notificationsDataSource.save(new Notification(msgForDatabase, currentTime, true));

        // Counted after saving, so it includes this notification. For example, with 3 unread the
        // body becomes the new_messages text with "3" instead of this message's text.
        long totalMessageUnread = notificationsDataSource.getCountNewNotification();
        String body = message;
        if(totalMessageUnread > 1){
            body = getString(R.string.new_messages, String.valueOf(totalMessageUnread));
        }

        Intent intent = new Intent(this, NotificationsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Request code 0 here and notify id 0 below mean each new notification replaces the
        // previous one instead of stacking.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this,
                        getString(R.string.notification_channel_name))
                        .setSmallIcon(R.drawable.ic_logo_notify)
                        .setContentTitle(getResources().getString(R.string.comodo_one_message))
                        .setContentText(body)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        if(notificationManager != null){
            notificationManager.notify(0, notificationBuilder.build());
            // Posted only when a notification was actually shown, so subscribers can react; the
            // empty Notification carries no data.
            EventBus.getDefault().post(new Notification());
        }
    }

    private void updateDictionary(Dictionary dictionary){
        // The id is saved on every update, even when a refresh is already pending, so the newest
        // id is stored before that refresh runs.
        Settings.saveUpdatedDictionaryId(dictionary.getValue());

        // several updates arriving close together trigger only one dictionaries refresh
        if(!dictUpdateScheduled.compareAndSet(false, true)){
            // A refresh is already scheduled; this update is covered by it.
            return;
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The flag is cleared before enqueueing, so an update arriving after this point
                // schedules a new refresh instead of being lost.
                dictUpdateScheduled.set(false);
                Intent intent = new Intent(ComodoFirebaseMessagingService.this, NetworkService.class);
                intent.setAction("updateDictionaries");
                NetworkService.enqueueWork(ComodoFirebaseMessagingService.this, intent);
            }
        }, TIMEOUT_DICTIONARIES_UPDATE);
    }
}
