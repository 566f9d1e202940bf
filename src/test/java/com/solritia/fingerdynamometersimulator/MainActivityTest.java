/*
 * Drives MainActivity under Robolectric through its start, game and share screens by clicking
 * views and draining the main looper, then checks what each step leaves visible. Tablet mode, the
 * action counter and the inner-ad turn are statics that outlive any one activity, so setUp clears
 * them before each test builds a fresh, fully set-up activity. Without that, one test's state
 * would leak into the next. A round ends off the main thread, so tests poll with waitUntil in
 * wall-clock time instead of advancing the fake clock. Further tests cover sharing, the store
 * link, ad pacing, stored text and tablet detection.
 */
package com.solritia.fingerdynamometersimulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.solritia.appacheads.AdsDialogOld;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;

    @Before
    public void setUp() {
        // These values survive from earlier tests in the same process, so each is reset before the
        // activity is created and reads them.
        MainActivity.isTabletModeDetermined = false;
        MainActivity.isTabletMode = false;
        MainActivity.actionCounter = 0;
        MainActivity.isInnerAds = false;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Runs the tasks already due on the paused main looper without moving its clock, so delayed
     * tasks stay queued.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Drains the looper after the click, so anything the click posted has run before the caller
     * asserts.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Only VISIBLE counts: INVISIBLE and GONE both read as false.
     */
    private boolean visible(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Lets push()'s worker thread run in real time while the main looper is idled. */
    private void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // The five-second deadline is real time, not looper time.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            idle();
        }
        // The condition is checked once more after the loop, so a timeout fails the test here
        // instead of passing silently.
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Plays one whole round from the start screen and returns once the share screen is up, so
     * later tests can begin from a finished round.
     */
    private void playRound() throws InterruptedException {
        click(R.id.button_start);
        click(R.id.game_button);
        waitUntil(() -> visible(R.id.share_screen));
    }

    private void touch(View view, int action) {
        // A single-pointer event at (1, 1) that uses the current uptime as both down time and
        // event time, which is enough to drive the view's touch handling.
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                SystemClock.uptimeMillis(), action, 1, 1, 0));
    }

    private int imageOf(ImageView view) {
        // Robolectric records the resource id each drawable was created from, which tells the test
        // which image the button is showing.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void startShowsTheGameScreenScrolledToItsBottom() {
        // After one second of looper time, the scroll offset must equal the scale's height minus
        // the viewport's. For example, a 2000 px scale in an 800 px view scrolls to 1200, which
        // puts the bottom of the scale in view.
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
        // Once lamp 10 shows, the round is running, so the next press lands in the middle of it.
        waitUntil(() -> visible(activity.lampsId[10]));
        // a second press during the round must not start another one, which turns the lamps off
        click(R.id.game_button);
        assertTrue(visible(activity.lampsId[10]));

        waitUntil(() -> visible(R.id.light));
        assertFalse(visible(R.id.share_screen));
        for (int k = 0; k < activity.lampsId.length; k++) {
            // A lamp is lit exactly when its index is at or above activity.random. With random 4,
            // lamps 0 to 3 stay dark and every later lamp shows.
            assertEquals("lamp " + k, k >= activity.random, visible(activity.lampsId[k]));
        }
        // The light moves down 191 per step of random, so random 4 gives a translationY of 764.
        assertEquals(191f * activity.random, activity.findViewById(R.id.light).getTranslationY(), 0);

        waitUntil(() -> visible(R.id.share_screen));
        assertFalse(visible(R.id.game_screen));
        // When the share screen is up, the captured screenshot must hold a bitmap, and all lamps
        // and the light must be hidden again.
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
        // A cancel must restore the normal image just as a release does, but only a down followed
        // by an up counts as a click.
        touch(button, MotionEvent.ACTION_CANCEL);
        assertEquals(R.drawable.button, imageOf(button));

        touch(button, MotionEvent.ACTION_DOWN);
        touch(button, MotionEvent.ACTION_UP);
        assertEquals(R.drawable.button, imageOf(button));
        // View delivers the click through a posted task on release, so isPushed is checked only
        // after the looper is drained.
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

        // Back walks the screens in reverse, share to game and then game to start, and only a
        // third press finishes the activity.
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

    @Test
    public void shareWritesTheResultAsJpegAndOffersItInAChooser() throws Exception {
        // With storage reported as mounted, the picture can be written under the public Pictures
        // folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        playRound();

        click(R.id.btn_share);
        File file = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "FDS Photos/share_file.jpg");
        byte[] jpeg = Files.readAllBytes(file.toPath());
        // 0xFF 0xD8 is the JPEG start-of-image marker, which shows the file was actually encoded
        // as JPEG.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);

        // The share is wrapped in a chooser titled with share_photo. The SEND intent inside
        // carries the saved file as a file URI stream.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(activity.getString(R.string.share_photo),
                chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void moreGamesOpensTheStoreOrElseItsWebPage() {
        click(R.id.button_more);
        // The store URI is started even though nothing resolves it, because Robolectric does not
        // check activities by default.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse(activity.getString(R.string.market_app)), store.getData());

        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.market_web)));
        // Only the web URI is made resolvable, and with checking on, starting anything else throws
        // ActivityNotFoundException, so the second click must fall back to the web page.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        shadowOf(activity.getApplication()).checkActivities(true);
        click(R.id.button_more);
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    /**
     * An inner-ads dialog that reports itself loaded, so the test can reach the branch that
     * actually shows the inner ad.
     */
    public static class LoadedInnerAd extends AdsDialogOld {
        @Override
        public boolean isLoaded() {
            return true;
        }
    }

    @Test
    public void everyThirdActionAsksForAnInterstitialTakingTurns() {
        click(R.id.button_start);
        activity.onBackPressed();
        // Start and Back count as two actions, which is below the third action that triggers an
        // ad.
        assertEquals(2, MainActivity.actionCounter);
        assertFalse(MainActivity.isInnerAds);

        // not a Back action: Google's, with the inner ad next
        click(R.id.button_start);
        assertEquals(0, MainActivity.actionCounter);
        assertTrue(MainActivity.isInnerAds);

        // a Back action whose inner ad has not loaded: Google's again
        MainActivity.actionCounter = 2;
        activity.onBackPressed();
        idle();
        assertEquals(0, MainActivity.actionCounter);
        assertTrue(MainActivity.isInnerAds);
        // The default dialog's isLoaded returns false, so no fragment is added under "tag" and the
        // inner ad keeps its turn.
        assertNull(activity.getFragmentManager().findFragmentByTag("tag"));

        click(R.id.button_start);
        // With a dialog that reports loaded, the third action shows it as the fragment tagged
        // "tag" and passes the turn back.
        activity.dial = new LoadedInnerAd();
        MainActivity.actionCounter = 2;
        activity.onBackPressed();
        idle();
        assertFalse(MainActivity.isInnerAds);
        assertNotNull(activity.getFragmentManager().findFragmentByTag("tag"));

        // No Unity video can be shown, since both UnityAds.canShow and canShowAds return false, so
        // the not_download toast is expected.
        activity.showUnityAd();
        assertEquals(activity.getString(R.string.not_download), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storedTextIsReadBackUnderItsNameAndAbsentNamesReadEmpty() {
        activity.dataKeeper.saveText("best", "7");
        activity.dataKeeper.saveText("last", "3");
        assertEquals("7", activity.dataKeeper.loadText("best"));
        assertEquals("3", activity.dataKeeper.loadText("last"));
        // A name that was never saved reads back as the empty string, not null.
        assertEquals("", activity.dataKeeper.loadText("never saved"));
    }

    @Test
    public void tabletModeIsDecidedOncePerProcessFromTheSmallestWidth() {
        assertFalse(activity.isTablet(activity));

        // The first activity has already decided tablet mode, so a new activity on a 600dp-wide
        // configuration keeps the old answer until the flag is cleared.
        RuntimeEnvironment.setQualifiers("+sw600dp");
        Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(MainActivity.isTabletMode);

        MainActivity.isTabletModeDetermined = false;
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(MainActivity.isTabletMode);
    }
}
