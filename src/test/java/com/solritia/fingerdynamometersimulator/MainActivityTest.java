package com.solritia.fingerdynamometersimulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;

    @Before
    public void setUp() {
        MainActivity.isTabletModeDetermined = false;
        MainActivity.isTabletMode = false;
        MainActivity.actionCounter = 0;
        MainActivity.isInnerAds = false;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private boolean visible(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Lets push()'s worker thread run in real time while the main looper is idled. */
    private void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private void playRound() throws InterruptedException {
        click(R.id.button_start);
        click(R.id.game_button);
        waitUntil(() -> visible(R.id.share_screen));
    }

    private void touch(View view, int action) {
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                SystemClock.uptimeMillis(), action, 1, 1, 0));
    }

    private int imageOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void startShowsTheGameScreenScrolledToItsBottom() {
        click(R.id.button_start);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertFalse(visible(R.id.start_screen));
        assertTrue(visible(R.id.game_screen));
        ScrollView gameScreen = activity.findViewById(R.id.game_screen);
        assertEquals(activity.findViewById(R.id.scale).getHeight() - gameScreen.getHeight(),
                gameScreen.getScrollY());
    }

    @Test
    public void roundLightsLampsUpToTheStrengthThenShowsTheResult() throws InterruptedException {
        click(R.id.button_start);
        click(R.id.game_button);
        waitUntil(() -> visible(activity.lampsId[10]));
        // a second press during the round must not start another one, which turns the lamps off
        click(R.id.game_button);
        assertTrue(visible(activity.lampsId[10]));

        waitUntil(() -> visible(R.id.light));
        assertFalse(visible(R.id.share_screen));
        for (int k = 0; k < activity.lampsId.length; k++) {
            assertEquals("lamp " + k, k >= activity.random, visible(activity.lampsId[k]));
        }
        assertEquals(191f * activity.random, activity.findViewById(R.id.light).getTranslationY(), 0);

        waitUntil(() -> visible(R.id.share_screen));
        assertFalse(visible(R.id.game_screen));
        ImageView screenshot = activity.findViewById(R.id.screenshot);
        assertNotNull(((BitmapDrawable) screenshot.getDrawable()).getBitmap());
        for (int lamp : activity.lampsId) {
            assertFalse(visible(lamp));
        }
        assertFalse(visible(R.id.light));
    }

    @Test
    public void gameButtonLooksPushedWhileTouchedAndStillClicks() throws InterruptedException {
        click(R.id.button_start);
        GameButtonView button = activity.findViewById(R.id.game_button);

        touch(button, MotionEvent.ACTION_DOWN);
        assertEquals(R.drawable.button_push, imageOf(button));
        touch(button, MotionEvent.ACTION_CANCEL);
        assertEquals(R.drawable.button, imageOf(button));

        touch(button, MotionEvent.ACTION_DOWN);
        touch(button, MotionEvent.ACTION_UP);
        assertEquals(R.drawable.button, imageOf(button));
        idle();
        assertTrue(activity.isPushed);
        waitUntil(() -> visible(R.id.share_screen));
    }

    @Test
    public void repeatReturnsToTheGameForANewRound() throws InterruptedException {
        playRound();

        click(R.id.btn_repeat);
        assertTrue(visible(R.id.game_screen));
        assertFalse(visible(R.id.share_screen));

        click(R.id.game_button);
        waitUntil(() -> visible(R.id.share_screen));
    }

    @Test
    public void backStepsFromShareToGameToStartThenFinishes() throws InterruptedException {
        playRound();

        activity.onBackPressed();
        assertTrue(visible(R.id.game_screen));
        assertFalse(visible(R.id.share_screen));

        activity.onBackPressed();
        assertTrue(visible(R.id.start_screen));
        assertFalse(visible(R.id.game_screen));
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
