/*
 * Keeps the total as countedMillis from finished runs plus the elapsed-realtime span since
 * runStartMillis, so changing the wall clock never alters it; startEpoch, getNow and the snapshot
 * use epoch seconds. Screens call connected and disconnected around binding, and freeze or
 * unfreeze as they hide and show. clients and activeClients count these calls, and ticks broadcast
 * only while activeClients is above zero. recState holds what the server recorded, and getSnapshot
 * and hasUnsavedTime measure the total against it.
 */
package com.alvinix.one.mobile.stopwatch;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Bound service that keeps the work time stopwatch.
 * <p>
 * The time counts while the screens are frozen or in the background; each tick and each change is broadcast
 * as {@link #BROADCAST_ACTION} while a client is not frozen. The service starts itself on the first client,
 * so its time survives a screen being recreated (the new screen binds before the old one's unbind is
 * handled), and stops, dropping its ongoing notification, once the last client has gone.
 */
public class StopwatchService extends Service implements Stopwatch {

    private static final String BROADCAST_ACTION = "com.alvinix.one.mobile.stopwatch.broadcast";
    private static final long   TICK_MILLIS      = 1000;

    public class LocalBinder extends Binder {
        public Stopwatch getStopwatch() {
            return StopwatchService.this;
        }
    }

    private final IBinder  binder  = new LocalBinder();
    private final Handler  handler = new Handler(Looper.getMainLooper());
    private RecState       recState = new RecState();
    // Counted time of the finished runs and the elapsed-realtime start of the current run (0 = paused)
    private long           countedMillis  = 0;
    /**
     * 0 means paused; start stores at least 1, so a real run is never mistaken for a pause.
     */
    private long           runStartMillis = 0;
    // Epoch seconds of the first start since the last reset, 0 = never started
    private long           startEpoch     = 0;
    private boolean        manualPause    = false;
    private boolean        selfStarted    = false;
    private int            clients        = 0;
    private int            activeClients  = 0;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (activeClients > 0) {
                notifyChanged();
            }
            // Reposts itself while running whether or not a client is active; only pause,
            // onDestroy and a new start remove it.
            handler.postDelayed(this, TICK_MILLIS);
        }
    };

    private final Runnable stopWhenUnused = new Runnable() {
        @Override
        public void run() {
            if (clients == 0) {
                selfStarted = false;
                stopForeground(true);
                stopSelf();
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public void connected() {
        // Cancels a stop posted by the last disconnect, so a screen that binds again in time keeps
        // the service and its time.
        handler.removeCallbacks(stopWhenUnused);
        clients++;
        activeClients++;
        // Being started as well as bound keeps the service alive after the last unbind until
        // stopWhenUnused calls stopSelf.
        if (!selfStarted) {
            selfStarted = true;
            startService(new Intent(this, StopwatchService.class));
        }
    }

    @Override
    public void disconnected(boolean frozen) {
        clients = Math.max(clients - 1, 0);
        if (!frozen) {
            activeClients = Math.max(activeClients - 1, 0);
        }
        // Keeps activeClients no higher than clients; a frozen client already left activeClients
        // through freeze, so it is not taken off twice.
        activeClients = Math.min(activeClients, clients);
        if (clients == 0) {
            // Posted, not run at once, so a client that connects before the main looper reaches it
            // cancels the stop.
            handler.post(stopWhenUnused);
        }
    }

    @Override
    public void freeze() {
        activeClients = Math.max(activeClients - 1, 0);
    }

    @Override
    public void unfreeze() {
        activeClients = Math.min(activeClients + 1, clients);
        notifyChanged();
    }

    @Override
    public void start(boolean fromFreeze) {
        // Returns when already running, or when the user paused by hand and this start is
        // automatic: manualPause true with fromFreeze false stays paused.
        if (!isPaused() || (manualPause && !fromFreeze)) {
            return;
        }
        manualPause = false;
        runStartMillis = Math.max(SystemClock.elapsedRealtime(), 1);
        if (startEpoch == 0) {
            startEpoch = getNow();
        }
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, TICK_MILLIS);
        notifyChanged();
    }

    @Override
    public void pause(boolean reset, boolean manual) {
        if (!isPaused()) {
            // The finished run is folded into countedMillis before runStartMillis marks the pause.
            countedMillis += SystemClock.elapsedRealtime() - runStartMillis;
            runStartMillis = 0;
            handler.removeCallbacks(tick);
        }
        manualPause = manual;
        if (reset) {
            reset(false);
        }
        notifyChanged();
    }

    @Override
    public void reset(boolean notify) {
        countedMillis = 0;
        // A paused stopwatch forgets its start; a running one restarts both its run and its start
        // from now.
        if (isPaused()) {
            startEpoch = 0;
        } else {
            runStartMillis = Math.max(SystemClock.elapsedRealtime(), 1);
            startEpoch = getNow();
        }
        recState = new RecState();
        if (notify) {
            notifyChanged();
        }
    }

    @Override
    public boolean isPaused() {
        return runStartMillis == 0;
    }

    @Override
    public boolean hasUnsavedTime() {
        return getTotalSeconds() > recState.totalSeconds;
    }

    @Override
    public long getTotalSeconds() {
        long millis = countedMillis;
        if (!isPaused()) {
            millis += SystemClock.elapsedRealtime() - runStartMillis;
        }
        // Truncates to whole seconds: 1999 ms counts as 1.
        return millis / 1000;
    }

    @Override
    public long getStart() {
        return (startEpoch != 0) ? startEpoch : getNow();
    }

    @Override
    public long getNow() {
        return System.currentTimeMillis() / 1000;
    }

    @Override
    public RecState getRecState() {
        return recState;
    }

    @Override
    public void updateRecState(RecState recState) {
        // A copy is kept, so later changes to the caller's object do not reach the service.
        this.recState = new RecState(recState);
        notifyChanged();
    }

    @Override
    public StopwatchSnapshot getSnapshot() {
        StopwatchSnapshot snapshot = new StopwatchSnapshot();
        // E.g. 300 s counted with 240 recorded gives 60 s, spanning from recState.end to now; the
        // result is never negative.
        snapshot.seconds = Math.max(getTotalSeconds() - recState.totalSeconds, 0);
        snapshot.start = (recState.totalSeconds > 0) ? recState.end : getStart();
        snapshot.end = getNow();
        return snapshot;
    }

    private void notifyChanged() {
        Intent intent = new Intent(BROADCAST_ACTION);
        // Limits delivery to receivers in this app.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }
}
