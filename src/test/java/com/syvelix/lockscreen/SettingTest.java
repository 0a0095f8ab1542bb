/*
 * Robolectric tests of the settings screen. The four option checkboxes and the PIN box write "psd"
 * at once, and the PIN box also manages the saved PIN and a link to change it. An existing PIN
 * makes the screen ask for it first, and Rate falls back to the store's web page when no app takes
 * the market link.
 */
package com.syvelix.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;

import host.Start;
import offerwall.OfferWall;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {
    private OfferWall wall;
    private SharedPreferences psd;
    private ShadowApplication app;

    @Before
    public void host() throws Exception {
        // host() also points Util at the local offer-wall server so that the promotion row can
        // load.
        wall = Start.host();
        psd = RuntimeEnvironment.getApplication().getSharedPreferences("psd", Context.MODE_PRIVATE);
        app = shadowOf(RuntimeEnvironment.getApplication());
    }

    @After
    public void stop() {
        wall.stop();
    }

    @Test
    public void checkboxesSaveTheirFlagsAtOnceAndTheLockScreenObeys() {
        Setting setting = Robolectric.setupActivity(Setting.class);
        int[] boxes = {R.id.chk_vib, R.id.chk_kiss, R.id.chk_clock, R.id.chk_bat};
        String[] keys = {"VIBRATE", "KISS", "TIME", "Bat"};
        for (int i = 0; i < boxes.length; i++) {
            CheckBox box = (CheckBox) setting.findViewById(boxes[i]);
            boolean was = box.isChecked();
            box.performClick();
            // The default is the box's old state, so the check fails unless the click wrote the
            // new value straight away.
            assertEquals(keys[i], !was, psd.getBoolean(keys[i], was));
        }
        // A LockScreen built afterwards reads the same keys, and after the toggles its clock and
        // battery text are expected to be hidden.
        LockScreen lock = Robolectric.setupActivity(LockScreen.class);
        assertEquals(View.INVISIBLE, lock.findViewById(R.id.time).getVisibility());
        assertEquals(View.INVISIBLE, lock.findViewById(R.id.bat).getVisibility());
    }

    @Test
    public void pinBoxSetsChangesAndClearsThePin() {
        Setting setting = Robolectric.setupActivity(Setting.class);
        View change = setting.findViewById(R.id.pintxt);
        // The change-PIN link stays hidden while the PIN option is off.
        assertEquals(View.GONE, change.getVisibility());

        // Ticking the box sets Pin, shows the link and opens PinScreen in save mode.
        setting.findViewById(R.id.chk_pin).performClick();
        assertTrue(psd.getBoolean("Pin", false));
        assertEquals(View.VISIBLE, change.getVisibility());
        Intent pin = app.getNextStartedActivity();
        assertEquals(PinScreen.class.getName(), pin.getComponent().getClassName());
        assertEquals("change", pin.getStringExtra("type"));

        change.performClick();
        assertEquals("change", app.getNextStartedActivity().getStringExtra("type"));

        // With a PIN saved, unticking clears the flag, empties the saved PIN and hides the link
        // again.
        SharedPref.SetPin(setting, "1234");
        setting.findViewById(R.id.chk_pin).performClick();
        assertFalse(psd.getBoolean("Pin", true));
        assertEquals("", SharedPref.GetPin(setting));
        assertEquals(View.GONE, change.getVisibility());
    }

    @Test
    public void openingWithAPinAsksForIt() {
        // The flag is written before the activity is built, so that onCreate sees it.
        psd.edit().putBoolean("Pin", true).commit();
        Robolectric.setupActivity(Setting.class);
        Intent pin = app.getNextStartedActivity();
        assertEquals(PinScreen.class.getName(), pin.getComponent().getClassName());
        // With no "type" extra, PinScreen checks the PIN instead of replacing it.
        assertNull(pin.getStringExtra("type"));
    }

    @Test
    public void rateOpensTheStoreOrElseItsWebPage() {
        Setting setting = Robolectric.setupActivity(Setting.class);
        setting.findViewById(R.id.btn_rate).performClick();
        // By default Robolectric records a start even when nothing resolves the intent, so the
        // market link is seen here.
        assertEquals("market://details?id=com.syvelix.lockscreen", app.getNextStartedActivity().getDataString());

        // From now on unresolved intents throw, and only the web store page has a browser
        // registered, so Rate must fall back to that page.
        app.checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/details?id=com.syvelix.lockscreen"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(setting.getPackageManager()).addResolveInfoForIntent(web, browser);
        setting.findViewById(R.id.btn_rate).performClick();
        assertEquals(web.getDataString(), app.getNextStartedActivity().getDataString());
    }
}
