/*
 * Exercises StopwatchService on Robolectric's paused main looper, where idleFor advances the clock
 * so elapsed seconds are exact. setUp creates the service and calls connected() before any start.
 * The tests cover counting, the split between recorded and unrecorded time, reset, and how a later
 * start treats a manual pause.
 */
package com.alvinix.one.mobile.stopwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StopwatchServiceTest {

    private StopwatchService stopwatch;

    @Before
    public void setUp() {
        stopwatch = Robolectric.setupService(StopwatchService.class);
        stopwatch.connected();
    }

    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void countsWhileFrozenAndSnapshotsOnlyUnrecordedTime() {
        stopwatch.start(false);
        // Time keeps counting after freeze: 100 s running plus 20 s frozen gives 120.
        idleFor(100);
        stopwatch.freeze();
        idleFor(20);
        assertEquals(120, stopwatch.getTotalSeconds());

        Stopwatch.RecState recorded = new Stopwatch.RecState(stopwatch.getRecState());
        recorded.entryId = 7;
        recorded.totalSeconds = 100;
        // Marks the first 100 s as saved in entry 7, ending 20 s before now; the snapshot then
        // holds the 20 unsaved seconds, starting at that end.
        recorded.end = stopwatch.getNow() - 20;
        stopwatch.updateRecState(recorded);
        assertTrue(stopwatch.hasUnsavedTime());
        Stopwatch.StopwatchSnapshot snapshot = stopwatch.getSnapshot();
        assertEquals(20, snapshot.seconds);
        assertEquals(recorded.end, snapshot.start);

        // reset(true) clears the total and the recorded entry, and leaves the stopwatch not
        // paused.
        stopwatch.reset(true);
        assertEquals(0, stopwatch.getTotalSeconds());
        assertEquals(0, stopwatch.getRecState().entryId);
        assertFalse(stopwatch.hasUnsavedTime());
        assertFalse(stopwatch.isPaused());
    }

    @Test
    public void autoStartLeavesAManualPauseAlone() {
        stopwatch.start(false);
        // After this pause, start(false) keeps the stopwatch paused, while start(true) resumes it.
        stopwatch.pause(false, true);
        stopwatch.start(false);
        assertTrue(stopwatch.isPaused());
        stopwatch.start(true);
        assertFalse(stopwatch.isPaused());
    }
}
