/*
 * Checks the launch flow under Robolectric: the package's launch intent opens SplashScreen in
 * portrait, and after five seconds of looper time it starts MainActivity and finishes. The second
 * test pauses and stops the splash partway through, advances the clock far past the timeout, and
 * expects nothing to start while it is away. After it resumes, a fresh full five seconds is
 * needed.
 */
package com.solritia.fingerdynamometersimulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @Test
    public void launchShowsSplashThenMainActivityAfterFiveSeconds() {
        // Resolving the launcher intent from the manifest confirms that SplashScreen is the entry
        // point.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.solritia.fingerdynamometersimulator");
        assertEquals(SplashScreen.class.getName(), launch.getComponent().getClassName());
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, splash.getRequestedOrientation());

        // At 4900 ms nothing has started. The following 100 ms reaches exactly 5000 ms, which is
        // when MainActivity is launched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Building MainActivity from the intent the splash sent shows it opens on the start
        // screen, with the other two screens INVISIBLE rather than GONE.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.start_screen).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.game_screen).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.share_screen).getVisibility());
    }

    @Test
    public void leavingSplashStopsTheTimeoutUntilItComesBack() {
        ActivityController<SplashScreen> controller =
                Robolectric.buildActivity(SplashScreen.class).setup();
        SplashScreen splash = controller.get();
        // Two seconds pass before leaving, then ten more while stopped, far beyond the five-second
        // timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10000));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());

        controller.restart().start().resume();
        // After resuming, the wait counts from zero: the earlier two seconds are not credited, so
        // 4900 ms still starts nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
