/*
 * Robolectric tests of the promotion row and its feed, run against the local offer-wall server
 * that host() starts. Setting and LockScreen must each show one row, taps must open its market
 * link at the right moment and only once, and no row may appear when the ad-free package is
 * installed. The tests also check which apps Util.getApps hands to its callback.
 */
package com.syvelix.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvelix.lockscreen.promo.App;
import com.syvelix.lockscreen.promo.Promo;
import com.syvelix.lockscreen.promo.Util;

import host.Start;
import offerwall.OfferWall;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PromoTest {
    private static final String AD_FREE = "market://details?id=com.syvelix.lockscreenp";
    private static final String FIRST_APP = "market://details?id=com.example.puzzlegarden";
    private OfferWall wall;
    private Context context;

    @Before
    public void host() throws Exception {
        wall = Start.host();
        context = RuntimeEnvironment.getApplication();
        // preloadUrl is static and would carry over between tests, so each test starts with none.
        Promo.preloadUrl = null;
    }

    @After
    public void stop() {
        wall.stop();
    }

    /** Waits for the one promotion row of the screen and returns it. */
    private static ViewGroup row(Activity screen) throws InterruptedException {
        ViewGroup promo = (ViewGroup) screen.findViewById(R.id.promo);
        // The row appears only after a background load. This loop polls for up to 250 × 20 ms,
        // about 5 s, and idles the main looper each time so that work posted to it runs.
        for (int i = 0; i < 250 && promo.getChildCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, promo.getChildCount());
        return (ViewGroup) promo.getChildAt(0);
    }

    /** The link that the row stands for: the ad-free version or the first app of the offer wall. */
    private static String link(ViewGroup row) {
        // Either row is accepted. The ad-free title stands for the ad-free link; any other row
        // must be Puzzle Garden, the first app of apps.json, with its image already loaded as a
        // bitmap.
        String title = ((TextView) row.getChildAt(1)).getText().toString();
        if (title.equals("Get Ads FREE version!")) {
            return AD_FREE;
        }
        assertEquals("Puzzle Garden", title);
        assertNotNull(((BitmapDrawable) ((ImageView) row.getChildAt(0)).getDrawable()).getBitmap());
        return FIRST_APP;
    }

    private Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void settingsRowOpensItsLink() throws Exception {
        ViewGroup row = row(Robolectric.setupActivity(Setting.class));
        String link = link(row);
        // A down and up pair at (5, 5), 10 ms apart, is used instead of performClick so that the
        // row's own touch handling runs.
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(link, started().getDataString());
        // The second read returns null, which proves that the tap launched exactly one activity.
        assertNull(started());
    }

    @Test
    public void lockScreenRowIsSavedAndOpenedOnceByTheUnlock() throws Exception {
        LockScreen lock = Robolectric.setupActivity(LockScreen.class);
        ViewGroup row = row(lock);
        String link = link(row);
        // On the lock screen a click only changes the title to "Thank you!"; nothing opens until
        // the unlock.
        row.performClick();
        assertEquals("Thank you!", ((TextView) row.getChildAt(1)).getText().toString());
        assertNull(started());

        int h = lock.getResources().getDisplayMetrics().heightPixels;
        float x = lock.getResources().getDisplayMetrics().widthPixels / 2f;
        // Drags the zipper at mid-width from band 1 to band 19, the same gesture that unlocks in
        // LockScreenTest.
        for (int band = 1; band <= 19; band++) {
            lock.findViewById(R.id.imageView1).dispatchTouchEvent(MotionEvent.obtain(0, 0,
                    band == 1 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, band * (h / 20) + 1, 0));
        }
        Intent opened = null;
        for (int i = 0; i < 100 && opened == null; i++) {
            Thread.sleep(20);
            opened = started();
        }
        assertEquals(link, opened.getDataString());
        // The saved link has already been used, so a further open launches nothing.
        Promo.open(context);
        Thread.sleep(100);
        assertNull(started());
    }

    @Test
    public void openLaunchesOnceOnQuickCallsAndSurvivesALinkNothingHandles() throws Exception {
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Collects uncaught exceptions from any thread. The handler is restored in finally so that
        // later tests keep the previous one.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            Promo.preloadUrl = FIRST_APP;
            Promo.open(context);
            // Two calls in quick succession must still launch the link only once.
            Promo.open(context);
            Thread.sleep(300);
            assertEquals(FIRST_APP, started().getDataString());
            assertNull(started());

            // From here on, an intent that no activity resolves makes startActivity throw. open
            // must absorb that, so the list of crashes must stay empty.
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
            Promo.preloadUrl = FIRST_APP;
            Promo.open(context);
            Thread.sleep(300);
            assertEquals(0, crashes.size());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void noRowWhenTheAdFreeVersionIsInstalled() {
        PackageInfo adFree = new PackageInfo();
        adFree.packageName = "com.syvelix.lockscreenp";
        // Once the ad-free package is installed, neither screen adds a row.
        shadowOf(context.getPackageManager()).installPackage(adFree);
        Activity setting = Robolectric.setupActivity(Setting.class);
        Activity lock = Robolectric.setupActivity(LockScreen.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((ViewGroup) setting.findViewById(R.id.promo)).getChildCount());
        assertEquals(0, ((ViewGroup) lock.findViewById(R.id.promo)).getChildCount());
    }

    /** The apps that Util.getApps hands on, or null when it calls nothing. */
    private List<App> getApps(int cnt) throws InterruptedException {
        final AtomicReference<List<App>> apps = new AtomicReference<>();
        // The callback may run on another thread, so its list is passed back through an
        // AtomicReference and a latch. If no call comes within 2 s, the result stays null.
        final CountDownLatch loaded = new CountDownLatch(1);
        Util.getApps(context, "placement", cnt, list -> {
            apps.set(list);
            loaded.countDown();
        });
        loaded.await(2, TimeUnit.SECONDS);
        return apps.get();
    }

    @Test
    public void getAppsHandsOnWellFormedAppsOnly() throws Exception {
        List<App> apps = getApps(2);
        assertEquals(2, apps.size());
        assertEquals("Night Sky", apps.get(1).getTitle());
        assertEquals("Name the stars above you.", apps.get(1).getDesc());
        // The server rewrites each relative urlImg onto its own address, so the image path sits
        // beside offerWallApi.aspx.
        assertEquals(wall.url.replace("offerWallApi.aspx", "app2.png"), apps.get(1).getUrlImg());
        assertEquals("market://details?id=com.example.nightsky", apps.get(1).getUrlApp());

        File data = File.createTempFile("apps", ".json");
        // App B has no desc. The server returns all three apps, since min(5, 3) is 3, and getApps
        // drops B, which leaves A and C.
        Files.write(data.toPath(), ("[{\"title\":\"A\",\"desc\":\"a\",\"urlImg\":\"/a.png\",\"urlApp\":\"market://a\"},"
                + "{\"title\":\"B\",\"urlImg\":\"/b.png\",\"urlApp\":\"market://b\"},"
                + "{\"title\":\"C\",\"desc\":\"c\",\"urlImg\":\"/c.png\",\"urlApp\":\"market://c\"}]").getBytes());
        OfferWall malformed = new OfferWall(data);
        // Points Util at the second server; host() in the next test points it back.
        Util.offerWallUrl = malformed.url;
        apps = getApps(5);
        malformed.stop();
        assertEquals(2, apps.size());
        assertEquals("C", apps.get(1).getTitle());
    }

    @Test
    public void getAppsCallsNothingOnAFailedRequestOrNoApps() throws Exception {
        // cnt 0 yields an empty apps array. The missing path is answered with a 404 by the
        // server's image handler. In neither case is the callback called.
        assertNull(getApps(0));
        Util.offerWallUrl = wall.url.replace("offerWallApi.aspx", "missing.aspx");
        assertNull(getApps(5));
    }
}
