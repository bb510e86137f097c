/*
 * Tests StopWatch state rules. A new watch is already running, and stop freezes the elapsed time.
 * Seconds equal millis / 1000. start while running, a second stop, and reading a reset or
 * never-started watch all throw IllegalStateException. start is allowed after a stop.
 */
package bralabex.core.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StopWatchTest {

    @Test
    void elapsedIsFixedAfterStop() throws Exception {
        // The no-argument constructor starts timing at once.
        StopWatch watch = new StopWatch();
        Thread.sleep(20);
        watch.stop();
        long elapsed = watch.getElapsedMillis();
        assertTrue(elapsed >= 20, String.valueOf(elapsed));
        Thread.sleep(20);
        // Reading again after stop returns the same frozen value, despite 20 more ms of sleep.
        assertEquals(elapsed, watch.getElapsedMillis());
        // Seconds are the millisecond value / 1000 as a double, for example 20 ms gives 0.02.
        assertEquals(elapsed / 1000d, watch.getElapsedSeconds());
    }

    @Test
    void startWhileRunningAndASecondStopThrowUntilReset() {
        StopWatch watch = new StopWatch();
        // The watch is already running, so start throws.
        assertThrows(IllegalStateException.class, watch::start);
        watch.stop();
        assertThrows(IllegalStateException.class, watch::stop);
        assertSame(watch, watch.reset());
        // After reset there is no measurement to read until a start and a stop.
        assertThrows(IllegalStateException.class, watch::getElapsedMillis);
        watch.start();
        watch.stop();
        assertTrue(watch.getElapsedMillis() >= 0);
        // false makes a watch that is not started, so reading it throws.
        assertThrows(IllegalStateException.class, () -> new StopWatch(false).getElapsedMillis());
    }

    @Test
    void startAfterStopMeasuresAgain() throws Exception {
        StopWatch watch = new StopWatch();
        watch.stop();
        Thread.sleep(20);
        // Restarting after a stop is allowed and begins a new measurement.
        watch.start();
        assertTrue(watch.getElapsedMillis() >= 0);
        watch.stop();
        assertTrue(watch.getElapsedMillis() >= 0);
    }
}
