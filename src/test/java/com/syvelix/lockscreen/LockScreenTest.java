/*
 * Robolectric tests of the zipper lock screen, driven by synthetic touches on imageView1. open()
 * writes the five option flags to "psd" and sends a sticky battery broadcast, then builds
 * LockScreen. Each test drags down the screen in twentieths of its height and checks the frame
 * drawable, the fading of the other views, the vibration, the kiss sound and what is launched on
 * unlock.
 */
package com.syvelix.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvelix.lockscreen.promo.Promo;

import host.Start;
import offerwall.OfferWall;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
    private OfferWall wall;
    private ShadowMediaPlayer kiss;
    private LockScreen lock;
    private int w, h;

    @Before
    public void host() throws Exception {
        // preloadUrl is static, so it is cleared here to keep one test's promotion link out of the
        // next test.
        wall = Start.host();
        Promo.preloadUrl = null;
        // Keeps the shadow of each MediaPlayer as it is created, so kiss ends up as the last
        // player made during the test.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> kiss = shadow);
    }

    @After
    public void stop() {
        wall.stop();
    }

    private void open(boolean vib, boolean kissSound, boolean time, boolean bat, boolean pin) {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("psd", Context.MODE_PRIVATE).edit().putBoolean("VIBRATE", vib)
                .putBoolean("KISS", kissSound).putBoolean("TIME", time).putBoolean("Bat", bat)
                .putBoolean("Pin", pin).commit();
        // The broadcast is sticky, so level 57 is already there when the activity starts, and it
        // is shown as "57%".
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 57));
        lock = Robolectric.setupActivity(LockScreen.class);
        DisplayMetrics metrics = new DisplayMetrics();
        lock.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        w = metrics.widthPixels;
        h = metrics.heightPixels;
    }

    /** Touches the zipper at x in band n of the 20 bands of the screen's height. */
    private void touch(int action, float x, int band) {
        long now = SystemClock.uptimeMillis();
        // y is band × (h / 20) + 1, one pixel inside the top edge of the band, with integer
        // division. For an example height of 800, band 5 touches y = 5 × 40 + 1 = 201.
        lock.findViewById(R.id.imageView1).dispatchTouchEvent(
                MotionEvent.obtain(now, now, action, x, band * (h / 20) + 1, 0));
    }

    private void zip(int from, int to) {
        // Presses at the horizontal centre in band from, then moves band by band down to band to;
        // ACTION_UP is never sent.
        touch(MotionEvent.ACTION_DOWN, w / 2f, from);
        for (int band = from + 1; band <= to; band++) {
            touch(MotionEvent.ACTION_MOVE, w / 2f, band);
        }
    }

    private int frame() {
        // Returns the resource id that the shown drawable was created from, which is compared with
        // R.drawable.atN to tell the frame.
        return shadowOf(((ImageView) lock.findViewById(R.id.imageView1)).getDrawable()).getCreatedFromResId();
    }

    private Intent started() {
        return shadowOf(lock.getApplication()).getNextStartedActivity();
    }

    @Test
    public void showsTimeAndBattery() {
        open(false, false, true, true, false);
        TextView time = (TextView) lock.findViewById(R.id.time);
        TextView bat = (TextView) lock.findViewById(R.id.bat);
        assertTrue(time.getText().toString().matches("\\d\\d:\\d\\d (AM|PM)"));
        assertEquals("57%", bat.getText().toString());
        assertEquals(View.VISIBLE, time.getVisibility());
        assertEquals(View.VISIBLE, bat.getVisibility());
    }

    @Test
    public void zipStepsThroughTheFramesThenVibratesKissesAndUnlocks() throws Exception {
        open(true, true, true, true, false);
        zip(1, 5);
        assertEquals(R.drawable.at5, frame());
        // Five bands down, the other views have faded to alpha 0.8. By band 18 the battery text is
        // fully transparent and the screen is still open.
        assertEquals(0.8f, lock.findViewById(R.id.time).getAlpha(), 0.001f);
        assertEquals(0.8f, lock.findViewById(R.id.promo).getAlpha(), 0.001f);
        zip(5, 18);
        assertEquals(R.drawable.at18, frame());
        assertEquals(0f, lock.findViewById(R.id.bat).getAlpha(), 0.001f);
        assertFalse(lock.isFinishing());

        touch(MotionEvent.ACTION_MOVE, w / 2f, 19);
        assertEquals(R.drawable.at19, frame());
        assertEquals(200, shadowOf((Vibrator) lock.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        // Polls up to 100 × 20 ms, about 2 s, because the sound may start after the touch has been
        // handled.
        for (int i = 0; i < 100 && kiss.getState() != ShadowMediaPlayer.State.STARTED; i++) {
            Thread.sleep(20);
        }
        assertEquals(ShadowMediaPlayer.State.STARTED, kiss.getState());
        // With no PIN set, the unlock launches nothing and only finishes.
        assertNull(started());
        assertTrue(lock.isFinishing());
    }

    @Test
    public void zipWithPinSetOpensThePinScreenAndFlagsOffKeepQuiet() throws Exception {
        open(false, false, true, true, true);
        zip(1, 19);
        assertEquals(PinScreen.class.getName(), started().getComponent().getClassName());
        assertTrue(lock.isFinishing());
        // The pause lets any late vibration or sound show up before the test checks that both
        // stayed off; the player is prepared but never started.
        Thread.sleep(100);
        assertFalse(shadowOf((Vibrator) lock.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        assertEquals(ShadowMediaPlayer.State.PREPARED, kiss.getState());
    }

    @Test
    public void earlyReleaseSnapsBackAndOnlyTheStripFromTheTopThirdZips() {
        open(false, false, true, true, false);
        zip(1, 7);
        // Letting go at band 7 snaps the zipper back to the first frame and restores full alpha.
        touch(MotionEvent.ACTION_UP, w / 2f, 7);
        assertEquals(R.drawable.at1, frame());
        assertEquals(1f, lock.findViewById(R.id.time).getAlpha(), 0.001f);

        // A drag down the quarter-width strip moves no frame, and neither does a drag that starts
        // at band 8, below the top third.
        touch(MotionEvent.ACTION_DOWN, w / 4f, 1);
        for (int band = 2; band <= 19; band++) {
            touch(MotionEvent.ACTION_MOVE, w / 4f, band);
        }
        touch(MotionEvent.ACTION_UP, w / 4f, 19);
        assertEquals(R.drawable.at1, frame());

        zip(8, 19);
        assertEquals(R.drawable.at1, frame());
        assertFalse(lock.isFinishing());
    }
}
