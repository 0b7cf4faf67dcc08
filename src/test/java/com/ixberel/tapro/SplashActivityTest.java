/*
 * Checks that the splash screen starts nothing and stays open until two seconds of main-looper
 * time pass. After that it must have started MainActivity, with its connect layout visible, and be
 * finishing.
 */
package com.ixberel.tapro;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void opensMainAfterTwoSecondsAndFinishes() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());

        // Moves the paused main looper's clock ahead 2000 ms, which runs the delayed work that
        // opens the main screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(LoggerLink.next(splash, MainActivity.class).findViewById(R.id.connect_layout).isShown());
        assertTrue(splash.isFinishing());
    }
}
