package com.alvinix.one.mobile.ui.activity.ticket_edit;

import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alvinix.one.mobile.Constants;
import com.alvinix.one.mobile.R;
import com.alvinix.one.mobile.ServiceDeskApp;
import com.alvinix.one.mobile.Settings;
import com.alvinix.one.mobile.async.Task;
import com.alvinix.one.mobile.helpers.Utils;
import com.alvinix.one.mobile.model.StopwatchResponseData;
import com.alvinix.one.mobile.model.TicketInfo;
import com.alvinix.one.mobile.model.TicketStatus;
import com.alvinix.one.mobile.model.TicketWorkTime;
import com.alvinix.one.mobile.network.c1.TicketOpCode;
import com.alvinix.one.mobile.stopwatch.Stopwatch;
import com.alvinix.one.mobile.stopwatch.StopwatchManager;
import com.alvinix.one.mobile.stopwatch.StopwatchService;
import com.alvinix.one.mobile.ui.activity.BackgroundTaskActivity;
import com.alvinix.one.mobile.ui.widget.StopwatchPanel;
import com.alvinix.one.mobile.ui.widget.TextField;
import com.fasterxml.jackson.core.JsonProcessingException;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Activity that performs stopwatch and work time recording tasks.
 * <p>
 * In fact, this class provides an entry point and infrastructure for customizable support of <b>Stopwatch</b>
 * functionality, to enable it in Activity just write:
 * <pre>{@code
 * public class MyFancyActivity extends StopwatchActivity {
 *
 *   @Override
 *   public void onCreate(Bundle savedInstanceState) {
 *     super.onCreate(savedInstanceState); // to create base instance state and restore auto-start state
 *     ...
 *   }
 *
 *   @Override
 *   protected void onPostCreate(Bundle savedInstanceState) {
 *     super.onPostCreate(savedInstanceState); // to obtain access to stopwatch panel and restore it's internal state
 *     ...
 *   }
 *
 *   @Override
 *   public void onResume() {
 *     super.onResume(); // unfreeze stopwatch and initially update the content of stopwatch panel
 *     ...
 *   }
 *
 *   // must pass through extending hierarchy here
 *
 *   @Override
 *   public void onPause() {
 *      super.onPause(); // freeze stopwatch
 *      ...
 *   }
 *
 *   // must pass through extending hierarchy here
 *
 *   @Override
 *   public void onDestroy() {
 *      super.onDestroy(); // unbind stopwatch service
 *      ...
 *   }
 *
 * }
 * }</pre>
 * <p>
 * In layout file just define:
 * <pre>{@code
 * // Use "@+id/stopwatch_panel" to bind stopwatch panel with stopwatch functionality
 * <com.alvinix.one.mobile.ui.widget.StopwatchPanel
 *     android:id="@+id/stopwatch_panel"
 *     android:layout_width="match_parent"
 *     android:layout_height="wrap_content" />
 *
 * }</pre>
 */
@SuppressWarnings({"unchecked", "WeakerAccess", "unused"})
public abstract class StopwatchActivity extends BackgroundTaskActivity implements StopwatchManager {

    // Actions the confirmation dialog can perform. The three RECORD_WORK_TIME variants record the
    // same way and differ only in what follows: stay on screen, finish this activity, or log out.
    public static enum StopwatchAction implements Serializable {PAUSE, RESUME, RECORD_WORK_TIME, RECORD_WORK_TIME_ON_EXIT,
            RECORD_WORK_TIME_ON_LOGOUT}

    /**
     * Key to store and restore "must auto-start on stopwatch ready" state.
     */
    private static final String STOPWATCH_AUTO_START = "STOPWATCH_AUTO_START";
    // Written with STOPWATCH_AUTO_START in onSaveInstanceState. Both keys are read back in
    // onPostCreate; the auto-start key is also read in onCreate.
    private static final String STOPWATCH_FROZEN     = "STOPWATCH_FROZEN";
    private static final String TAG                  = StopwatchActivity.class.getSimpleName();
    // These two static fields are set each time the confirmation dialog opens and read when OK is
    // pressed. Being static, they are shared by every instance of every subclass.
    protected static String  progressString;
    protected static TicketOpCode
            ticketOpCode;
    /**
     * Stopwatch instance, initially null and initialized on stopwatch bind complete.
     */
    protected        Stopwatch
                                 stopwatch                 = null;
    private BroadcastReceiver    stopwatchBroadcastReceiver;
    private StopwatchPanel       stopwatchPanel;
    // Working copy of the stopwatch record state, built when a work-time record is confirmed. It
    // is applied back to the stopwatch only after a successful save, and onTaskComplete clears it
    // on every handled path.
    private Stopwatch.RecState   tmpRecState               = null;
    // Set by the RECORD_WORK_TIME_ON_EXIT and ON_LOGOUT actions and cleared by every other one. The
    // cancel button and onTaskComplete read these two flags to finish or log out instead of staying.
    private boolean              finishActivityAfterRecord = false;
    private boolean              logoutAfterRecord         = false;
    // True by default, so the first update after the service connects may start the stopwatch. The
    // connection callback clears it so later updates do not call start again.
    private boolean              stopwatchAutoStart        = true;
    // Mirrors the last freeze or unfreeze call and is handed to disconnected() when the service is
    // unbound.
    private boolean              stopwatchFrozen           = false;
    // True from bindService until unbindService, whether or not the connection has arrived.
    private boolean              stopwatchServiceBound     = false;
    // The stopwatch field stays null until onServiceConnected runs, some time after bindService
    // returns.
    private ServiceConnection    mConnection               = new ServiceConnection() {

        // Called when the connection with the service is established
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Because we have bound to an explicit service that is running in the same process, we can cast
            // returned IBinder instance to our concrete class and directly access it
            stopwatch = ((StopwatchService.LocalBinder) service).getStopwatch();
            // The panel gets its manager only after the stopwatch field is set, so panel actions
            // never start against a null stopwatch.
            stopwatchPanel.setStopwatchManager(StopwatchActivity.this);
            stopwatch.connected();
            // Only the main stopwatch activity promotes the service to the foreground with an
            // ongoing notification; other subclasses just bind.
            if (isMainStopwatchActivity()) {
                NotificationManager notificationManager =
                        (NotificationManager) StopwatchActivity.this.getSystemService(Context.NOTIFICATION_SERVICE);
                // Notification channels exist only from API 26. On older versions
                // NotificationCompat ignores the channel id passed to the builder.
                if ((notificationManager != null) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)) {
                    // The channel id and its visible name are the same string. The builder below
                    // must use that same id, or the notification is not shown on API 26 and later.
                    NotificationChannel channel =
                            new NotificationChannel(getString(R.string.notification_channel_name),
                                    getString(R.string.notification_channel_name),
                                    NotificationManager.IMPORTANCE_DEFAULT);
                    notificationManager.createNotificationChannel(channel);
                }
                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(StopwatchActivity.this,
                                                       getString(R.string.notification_channel_name))
                                .setOngoing(true).setSmallIcon(R.drawable.ic_logo_notify)
                                .setContentTitle(getString(R.string.ticket_number, getTicketInfo().ticketNo))
                                .setContentText(getString(R.string.ongoing_notify_text))
                                .setSubText(getString(R.string.ongoing_notify_subtext));
                // Creates an explicit intent for an Activity in your app
                // necessary flags for making it start a new activity or bringing the activity in the history/stack
                // to front if it's already existed
                Intent resultIntent = new Intent(StopwatchActivity.this, StopwatchActivity.this.getClass());
                // SINGLE_TOP with CLEAR_TOP reuses an instance already on the back stack and
                // removes activities above it, instead of stacking another copy.
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with request code 0, so
                // the notification always carries this intent. FLAG_IMMUTABLE is required from API 31.
                PendingIntent resultPendingIntent =
                        PendingIntent.getActivity(StopwatchActivity.this, 0, resultIntent,
                                                  PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                mBuilder.setContentIntent(resultPendingIntent);

                // making this service run in the foreground, supplying the ongoing notification to be displayed to the
                // user while in the foreground
                ((Service) stopwatch).startForeground(1, mBuilder.build());
            }
            // Force stopwatch panel update on service connected, because the stopwatch may have been started
            // from another screen and no update message may come
            updateStopwatchPanel(stopwatchAutoStart, true, false);
            // Auto-start applies only to the first update after connecting; later onResume calls
            // pass false from here on.
            stopwatchAutoStart = false;
            // The subclass hook runs last, once the stopwatch is set and the panel has been
            // refreshed.
            StopwatchActivity.this.onStopwatchAvailable();
        }

        // Called when the connection with the service disconnects unexpectedly
        @Override
        public void onServiceDisconnected(ComponentName className) {
            // This runs only when the service connection is lost, not on unbindService. The panel
            // is hidden so no action reaches the null stopwatch.
            stopwatch = null;
            if (stopwatchPanel != null) {
                stopwatchPanel.setStopwatchManager(null);
                stopwatchPanel.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            stopwatchAutoStart = savedInstanceState.getBoolean(STOPWATCH_AUTO_START);
        }

        // Created here but registered only between onResume and onPause.
        stopwatchBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The refresh is posted through the handler rather than done inside onReceive.
                // With no auto-start and no access check, it only redraws an already bound
                // stopwatch.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateStopwatchPanel(false, false, false);
                    }
                });
            }
        };
    }

    /**
     * Hook method called by Android to save the instance state of an object.
     * <p>
     * Always <b>call superclass method first</b> to enable another Activities in hierarchy to store theirs instance
     * states and just add your own custom implementation. This method is called before an activity may be killed so
     * that when it comes back some time in the future it can restore its state. For example, if activity B is launched
     * in front of activity A, and at some point activity A is killed to reclaim resources, activity A will have a
     * chance to save the current state of its user interface via this method so that when the user returns to activity
     * A, the state of the user interface can be restored via {@link #onCreate(Bundle)} or {@link #onPostCreate(Bundle)}.
     * The default implementation takes care of most of the UI per-instance state for you by calling
     * {@link View#onSaveInstanceState()} on each view in the hierarchy that has an id, and by saving the id of the
     * currently focused view (which is restored by {@link View#onRestoreInstanceState(Parcelable)}). If you override
     * this method to save additional information not captured by each individual view, you will likely want to call
     * this implementation, otherwise the default UI states will not be restored.
     * </p>
     *
     * @param outState Bundle in which to place your saved state.
     * @see #onPostCreate(Bundle)
     * @see #onRestoreInstanceState(Bundle)
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STOPWATCH_AUTO_START, stopwatchAutoStart);
        outState.putBoolean(STOPWATCH_FROZEN, stopwatchFrozen);
    }

    // BIND_AUTO_CREATE creates the service if it is not running. The stopwatch arrives later
    // through mConnection.
    private void bindStopwatchService() {
        Log.d(TAG, getClass().getSimpleName() + ".bindStopwatchService()");
        Intent intent = new Intent(this, StopwatchService.class);
        stopwatchServiceBound = bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    private void unbindStopwatchService() {
        if (stopwatch != null) {
            Log.d(TAG, getClass().getSimpleName() + ".unbindStopwatchService()");
            // The service learns whether this activity left it frozen before the reference is
            // dropped.
            stopwatch.disconnected(stopwatchFrozen);
            stopwatch = null;
        }
        // Guarded on the bound flag, so repeated calls do not pass an already unbound connection
        // to unbindService, which throws IllegalArgumentException. A bind still waiting for its
        // connection, or one whose service was lost, is released too.
        if (stopwatchServiceBound) {
            stopwatchServiceBound = false;
            unbindService(mConnection);
        }
    }

    /**
     * Hook method called by Android to restore the instance state of an object.
     * <p>
     * Always <b>call superclass method first</b> to enable another Activities in hierarchy to restore theirs instance
     * states and just add your own custom implementation. This method is called after {@link #onCreate}, just like
     * {@link #onCreate(Bundle)}, with the same saved state Bundle. Most realizations use the simpler
     * {@link #onCreate(Bundle)} method to restore the state, while in cases where you don't have a single onCreate()
     * implementation shared across all different configurations of the UI, or any state that is only restored after the
     * UI is initialized (for example {@link TabActivity} restores its tab state here) you will want to override here.
     * </p><p>
     * The default implementation takes care of most of the UI per-instance state for you by calling
     * {@link View#onRestoreInstanceState(Parcelable)} on each view in the hierarchy that has an id, and by restoring
     * the id of the currently focused view (which is saved by {@link View#onSaveInstanceState()}). If you override
     * this method to restore additional information not captured by each individual view, you will likely want to call
     * this implementation, otherwise the default UI states will not be restored.
     * </p>
     *
     * @param savedInstanceState Bundle in which to place your saved state.
     * @see {@link #onCreate(Bundle)}
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        View temp = findViewById(R.id.stopwatch_panel);
        // Every subclass layout must contain a StopwatchPanel with this id; otherwise the activity
        // fails here with IllegalStateException.
        if ((temp == null) || !(temp instanceof StopwatchPanel)) {
            throw new IllegalStateException(getClass().getSimpleName()
                                            + ": element StopwatchPanel with id=\"@+id/stopwatch_panel\" must"
                                            + " present in layout file");
        }
        stopwatchPanel = (StopwatchPanel) temp;
        // Restores both flags, overriding the auto-start value already read in onCreate.
        if (savedInstanceState != null) {
            stopwatchAutoStart = savedInstanceState.getBoolean(STOPWATCH_AUTO_START);
            stopwatchFrozen = savedInstanceState.getBoolean(STOPWATCH_FROZEN);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, getClass().getSimpleName() + " unfreeze stopwatch panel");
        // Must stay paired with unregisterReceiver in onPause; an unbalanced unregister throws
        // IllegalArgumentException. From API 33 it is registered NOT_EXPORTED (required from API 34).
        IntentFilter stopwatchFilter = new IntentFilter("com.alvinix.one.mobile.stopwatch.broadcast");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(stopwatchBroadcastReceiver, stopwatchFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(stopwatchBroadcastReceiver, stopwatchFilter);
        }
        // On the first resume the stopwatch is still null, and the update below starts the bind
        // instead.
        if (stopwatch != null) {
            stopwatchFrozen = false;
            stopwatch.unfreeze();
        }
        // verifyAccess is true, so this call may bind the service.
        updateStopwatchPanel(stopwatchAutoStart, true, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, getClass().getSimpleName() + " freeze stopwatch panel");
        unregisterReceiver(stopwatchBroadcastReceiver);
        if (stopwatch != null) {
            stopwatchFrozen = true;
            stopwatch.freeze();
        }
    }

    // Same freeze as onPause, for callers outside the lifecycle. It does nothing while unbound.
    @Override
    public void freezeStopwatch() {
        if (stopwatch != null) {
            stopwatchFrozen = true;
            stopwatch.freeze();
        }
    }

    @Override
    public void unfreezeStopwatch() {
        if (stopwatch != null) {
            stopwatchFrozen = false;
            stopwatch.unfreeze();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unbindStopwatchService();
    }

    @Override
    public StopwatchPanel getStopwatchPanel() {
        return stopwatchPanel;
    }

    @Override
    public Stopwatch getStopwatch() {
        return stopwatch;
    }

    // Any ticket that is not OPEN, or a null ticket, hides the panel and unbinds. With
    // verifyAccess, an unbound stopwatch only triggers a bind; the connection callback repeats the
    // update. The panel is read unguarded, so this must not run before onPostCreate.
    @Override
    public void updateStopwatchPanel(boolean autoStart, boolean verifyAccess, boolean fromFreeze) {

        if ((getTicketInfo() == null) || !getTicketInfo().status.equals(TicketStatus.OPEN)) {
            stopwatchPanel.setStopwatchManager(null);
            stopwatchPanel.setVisibility(View.GONE);
            unbindStopwatchService();
            return;
        }
        if (verifyAccess) {
            boolean visible = stopwatchPanel.getVisibility() == View.VISIBLE;
            // Tickets assigned to other staff never get a stopwatch. If the panel is already
            // hidden or nothing is bound, the method just returns.
            if (getTicketInfo().staffId != getCurrentStaff().staffId) {
                if (visible && (stopwatch != null)) {
                    // Forcibly hide stopwatch panel to avoid work time recording for not own tickets
                    stopwatchPanel.setStopwatchManager(null);
                    stopwatchPanel.setVisibility(View.GONE);
                    unbindStopwatchService();
                }
                return;
            }

            // Binding is asynchronous, so autoStart is remembered for the connection callback and
            // this call returns.
            if (stopwatch == null) {
                // No stopwatch on update so make attempt to obtain it
                stopwatchAutoStart = autoStart;
                bindStopwatchService();
                return;
            } else if (!visible) {
                // Stopwatch ready but panel has been hidden
                stopwatchPanel.setVisibility(View.VISIBLE);
            }
        }

        // No stopwatch bound yet so just ignore the update
        if (stopwatch == null) {
            return;
        }

        // Starts only in the main activity, only for a ticket that is not paused, and only with
        // the panel shown.
        if (autoStart && isMainStopwatchActivity()) {
            if (!getTicketInfo().paused && (stopwatchPanel.getVisibility() == View.VISIBLE)) {
                stopwatch.start(fromFreeze);
            }
        }

        long displaySeconds = stopwatch.getTotalSeconds();
        this.stopwatchPanel.getTimeIndicator().setText(Utils.getFullDurationString(displaySeconds));

        // The button label is reset only when it changes. Reset is enabled only when there is time
        // to clear.
        String stateText = getString(stopwatch.isPaused() ? R.string.stopwatch_play : R.string.stopwatch_pause);
        if (!stateText.equals(this.stopwatchPanel.getPlayPauseBtn().getText())) {
            this.stopwatchPanel.getPlayPauseBtn().setText(stateText);
        }
        this.stopwatchPanel.getResetBtn().setEnabled(displaySeconds != 0);

    }

    @Override
    public void resetStopwatch() {
        // Resetting needs user confirmation, and no dialog appears while unbound.
        if (stopwatch != null) {
            Utils.alert(this, R.string.title_reset_work_time, R.string.message_reset_work_time, true, true, null,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                stopwatch.reset(true);
                            }
                        });
        }
    }

    @Override
    public void pauseTicket() {
        showStopwatchActionConfirmDialog(StopwatchAction.PAUSE);
    }

    @Override
    public void resumeTicket() {
        showStopwatchActionConfirmDialog(StopwatchAction.RESUME);
    }

    /**
     * Shows confirmation dialog for stopwatch action and perform it.
     *
     * @param stopwatchAction specify the current action requested this confirmation dialog.
     */
    protected void showStopwatchActionConfirmDialog(final StopwatchAction stopwatchAction) {

        if (stopwatch == null) {
            return;
        }

        // Remember stopwatch instance context because all the handling functions
        // may get executed after deferred delay and thus meanwhile the global stopwatch
        // variable may be already changed by new stopwatch instance
        final Stopwatch tmpStopwatch = stopwatch;

        asyncTaskManager.setCancelable(false);
        final Dialog dialog;
        dialog = new Dialog(this);

        dialog.setContentView(R.layout.dialog_edit_ticket_confirm);
        // Holds the values first read when the dialog opens. On OK, staffId and ticketId are
        // re-read and overwrite them, so click-time values are the ones sent.
        final Map data = new HashMap();
        data.put("ticketId", getTicketInfo().ticketId);
        data.put("staffId", Settings.fetchUserDetails().staffId);

        final Button okButton = dialog.findViewById(R.id.button_ok);

        final TextField ticketConfirmNote = dialog.findViewById(R.id.ticket_confirm_note);
        final TextView ticketConfirmQuestion = dialog.findViewById(R.id.ticket_confirm_question);
        final TextView ticketConfirmExplanation = dialog.findViewById(R.id.ticket_confirm_explanation);
        ticketConfirmExplanation.setVisibility(View.GONE);
        ticketConfirmNote.setRequired(false);
        // The note is optional for every action, so OK is enabled from the start.
        okButton.setEnabled(true); // Note not necessary here
        finishActivityAfterRecord = false;
        logoutAfterRecord = false;
        switch (stopwatchAction) {
            case PAUSE:
                dialog.setTitle(getString(R.string.pause_ticket, getTicketInfo().ticketNo));
                ticketConfirmQuestion.setText(getString(R.string.pause_ticket_question));
                ticketConfirmNote.setLabel(getString(R.string.reasons_status_change));
                ticketOpCode = TicketOpCode.pause;
                progressString = getString(R.string.progress_pause_ticket);
                break;
            case RESUME:
                dialog.setTitle(getString(R.string.resume_ticket, getTicketInfo().ticketNo));
                ticketConfirmQuestion.setText(getString(R.string.resume_ticket_question));
                ticketConfirmNote.setLabel(getString(R.string.reasons_status_change));
                ticketOpCode = TicketOpCode.resume;
                progressString = getString(R.string.progress_resume_ticket);
                break;
            case RECORD_WORK_TIME_ON_EXIT:
            case RECORD_WORK_TIME_ON_LOGOUT:
            case RECORD_WORK_TIME:
                // Both flags are reassigned on every record action, so at most one of them is
                // true.
                finishActivityAfterRecord = stopwatchAction.equals(StopwatchAction.RECORD_WORK_TIME_ON_EXIT);
                logoutAfterRecord = stopwatchAction.equals(StopwatchAction.RECORD_WORK_TIME_ON_LOGOUT);
                ticketConfirmNote.setVisibility(View.GONE);
                dialog.setTitle(getString(R.string.record_work_time));
                ticketConfirmQuestion
                        .setText(getString(finishActivityAfterRecord || logoutAfterRecord ?
                                           R.string.record_work_time_on_exit_question :
                                           R.string.record_work_time_question));
                ticketOpCode = TicketOpCode.saveTimeEntry;
                progressString = getString(R.string.progress_record_work_time);
                CheckBox chk_isBillable = dialog.findViewById(R.id.ticket_confirm_option_1);
                chk_isBillable.setText(R.string.record_work_time_isbillable);
                chk_isBillable.setVisibility(View.VISIBLE);
                // New time entries default to billable.
                chk_isBillable.setChecked(true);
                break;
            default:
                return;
        }

        dialog.findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                // On exit or logout, cancelling still finishes or logs out, so declining to record
                // never blocks leaving. Posting lets the dialog close first.
                if (finishActivityAfterRecord) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                } else if (logoutAfterRecord) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ServiceDeskApp.doLogout();
                        }
                    });
                }
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                data.put("staffId", getCurrentStaff().staffId);
                data.put("ticketId", getTicketInfo().ticketId);
                // The note is sent even for record actions, where its field is hidden.
                data.put("note", ticketConfirmNote.getValue().trim());

                switch (stopwatchAction) {
                    case PAUSE:
                    case RESUME:
                        // The local stopwatch changes right away, before the server request below
                        // runs.
                        if ((stopwatchAction == StopwatchAction.RESUME) && (stopwatch != null)) {
                            // manually resume stopwatch and ticket to provide faster UI reaction
                            stopwatch.start(true);
                        } else if (stopwatchAction == StopwatchAction.PAUSE) {
                            if (stopwatch != null) {
                                // manually freeze stopwatch and ticket to provide faster UI reaction
                                stopwatch.pause(false, true);
                            }
                        }
                        break;
                    case RECORD_WORK_TIME_ON_EXIT:
                    case RECORD_WORK_TIME_ON_LOGOUT:
                    case RECORD_WORK_TIME:
                        // Works on a copy taken from the stopwatch captured when the dialog
                        // opened. The stopwatch's own record state changes only after a successful
                        // save in onTaskComplete.
                        tmpRecState = new Stopwatch.RecState(tmpStopwatch.getRecState());
                        boolean isBillable =
                                ((CheckBox) dialog.findViewById(R.id.ticket_confirm_option_1)).isChecked();
                        // entryId 0 means no server entry exists yet, so the whole running total
                        // becomes the entry. For example, a total of 900 s gives entrySeconds 900
                        // and delta 900.
                        if (tmpRecState.entryId == 0) {
                            // This is the first work entry recording
                            tmpRecState.start = tmpStopwatch.getStart();
                            tmpRecState.entrySecondsDelta = tmpStopwatch.getTotalSeconds();
                            tmpRecState.entrySeconds = tmpRecState.entrySecondsDelta;
                        } else if (tmpRecState.billable != isBillable) {
                            // second and etc record type changed so start to track the new entry
                            tmpRecState.entryId = 0;
                            // The new entry starts where the last recorded one ended and holds
                            // only unrecorded time. For example, a total of 1500 s with 900 s
                            // recorded gives 600 s.
                            tmpRecState.start = tmpRecState.end;
                            tmpRecState.entrySecondsDelta = tmpStopwatch.getTotalSeconds() - tmpRecState.totalSeconds;
                            tmpRecState.entrySeconds = tmpRecState.entrySecondsDelta;
                        } else {
                            // Unrecorded time is added to the existing entry. For example, 900 s
                            // plus (1500 − 900) gives 1500 s.
                            tmpRecState.entrySecondsDelta = tmpStopwatch.getTotalSeconds() - tmpRecState.totalSeconds;
                            tmpRecState.entrySeconds += tmpRecState.entrySecondsDelta;
                            // continue tracking entry of the same record type
                        }
                        tmpRecState.billable = isBillable;
                        tmpRecState.end = tmpStopwatch.getNow();
                        // An id of 0 asks for a new entry; otherwise the entry with that id is
                        // updated.
                        data.put("id", tmpRecState.entryId);
                        data.put("seconds", tmpRecState.entrySeconds);
                        data.put("start", tmpRecState.start);
                        data.put("end", tmpRecState.end);
                        data.put("billable", tmpRecState.billable);
                        data.put("manual", false); // Its automatic time recording
                        // The work-time list is not requested when the activity finishes after
                        // recording.
                        data.put("returnWorktimeList", !finishActivityAfterRecord);
                        if (tmpRecState.entryId == 0) {
                            data.put("start", tmpRecState.start);
                            data.put("billable", tmpRecState.billable);
                            data.put("manual", false); // Its automatic time recording
                        }
                        break;
                    default:
                        break;
                }

                // The op code and progress text come from the static fields set when this dialog
                // opened.
                TicketOpTask ticketOpTask = new TicketOpTask(ticketOpCode, data, progressString);

                asyncTaskManager.setupTask(ticketOpTask);

                dialog.dismiss();
            }
        });

        dialog.show();

    }

    @Override
    public boolean onTaskComplete(Task task) {
        // A cancelled task only shows a toast; no stopwatch state changes.
        if (!task.isCancelled()) {
            try {
                Object res = task.getResult();

                if (res instanceof Exception) {
                    // Undo the local pause or resume made before the failed request
                    if ((task instanceof TicketOpTask) && (stopwatch != null)) {
                        if (((TicketOpTask) task).getOpCode() == TicketOpCode.pause) {
                            stopwatch.start(true);
                        } else if (((TicketOpTask) task).getOpCode() == TicketOpCode.resume) {
                            stopwatch.pause(false, true);
                        }
                    }
                    Utils.alert(this, getString(R.string.title_ticket_op_failed),
                                ((Exception) res).getMessage(), false, true, null, null);
                } else {
                    if (task instanceof TicketOpTask) {
                        switch (((TicketOpTask) task).getOpCode()) {
                            case pause:
                            case resume:
                                // A mismatched response type is thrown into the catch below, which
                                // only logs and shows no alert.
                                if (!(res instanceof StopwatchResponseData)) {
                                    throw new Exception("Unexpected response: expected="
                                            + StopwatchResponseData.class.getSimpleName()
                                            + ", received=" + res.getClass().getSimpleName());
                                }
                                if (((StopwatchResponseData) res).thread != null) {
                                    try {
                                        Intent intent = new Intent(Constants.TICKET_EDIT_BROADCAST);
                                        intent.putExtra(Constants.TICKET_EDIT_BROADCAST_EXTRA_THREAD,
                                                        Utils.obj2Json(((StopwatchResponseData) res).thread));
                                        sendBroadcast(intent);
                                    } catch (Exception e) {
                                        Log.e(TAG, "Unable broadcast to update thread.", e);
                                    }
                                }
                                getTicketInfo().paused = ((TicketOpTask) task).getOpCode() == TicketOpCode.pause;
                                invalidateOptionsMenu();
                                if (((TicketOpTask) task).getOpCode() == TicketOpCode.pause) {
                                    this.onTicketPaused();
                                } else {
                                    this.onTicketResumed();
                                }
                                break;
                            case saveTimeEntry:
                                if (!(res instanceof TicketWorkTime)) {
                                    throw new Exception("Unexpected response: expected="
                                            + TicketWorkTime.class.getSimpleName() + ", received="
                                            + res.getClass().getSimpleName());
                                }

                                // When leaving, the record state is not written back to the
                                // stopwatch.
                                if (finishActivityAfterRecord) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            finish();
                                        }
                                    });
                                } else if (logoutAfterRecord) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            ServiceDeskApp.doLogout();
                                        }
                                    });
                                } else {
                                    TicketWorkTime workTime = (TicketWorkTime) res;

                                    // The server supplies the id of a newly created entry. Later
                                    // records with the same billable flag then update that entry.
                                    if (tmpRecState.entryId == 0) {
                                        tmpRecState.entryId = workTime.lastUpdatedEntryId;
                                    }

                                    // The recorded total advances only after success. For example,
                                    // 900 + 600 gives 1500, and the next delta is measured from
                                    // 1500.
                                    tmpRecState.totalSeconds += tmpRecState.entrySecondsDelta;
                                    stopwatch.updateRecState(tmpRecState);

                                    if (stopwatch.isPaused()) {
                                        // Refresh the panel explicitly while the stopwatch is paused
                                        updateStopwatchPanel(false, false, true);
                                    }

                                    try {
                                        Intent intent = new Intent(Constants.TICKET_EDIT_BROADCAST);
                                        intent.putExtra(Constants.TICKET_EDIT_BROADCAST_EXTRA_WORKTIME,
                                                        Utils.obj2Json(workTime));
                                        sendBroadcast(intent);
                                    } catch (JsonProcessingException e) {
                                        Log.e(TAG, "Unable broadcast to update worktime and thread.", e);
                                    }
                                }
                                break;
                            default:
                                // False marks the task as not handled here, and tmpRecState is
                                // left as it was.
                                return (false);
                        }
                    } else {
                        return (false);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "Unable to perform operation on ticket:", e);
            }
        } else {
            Utils.toast(this, getString(R.string.operation_canceled));
        }
        tmpRecState = null; // must set in null in any case here
        return (true);
    }

    // May return null; the panel is then hidden.
    public abstract TicketInfo getTicketInfo();

    // Defaults to false. Only an overriding subclass shows the ongoing notification and
    // auto-starts the stopwatch.
    protected boolean isMainStopwatchActivity() {
        return false;
    }

    // Empty hooks for subclasses to override.
    @Override
    public void onStopwatchAvailable() {
    }

    @Override
    public void onTicketPaused() {
    }

    @Override
    public void onTicketResumed() {
    }

}
