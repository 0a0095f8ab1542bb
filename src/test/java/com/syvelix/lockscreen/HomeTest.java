/*
 * Robolectric tests of the home activity. A fresh MainActivity is built before each test, one
 * control is clicked, and the result is read back from the application shadow, the "psd"
 * preferences or the latest toast; the application shadow records launched activities and started
 * or stopped services.
 */
package com.syvelix.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvelix.lockscreen.utils.LockscreenService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private MainActivity home;
    private ShadowApplication app;

    @Before
    public void open() {
        home = Robolectric.setupActivity(MainActivity.class);
        app = shadowOf(home.getApplication());
    }

    @Test
    public void promotionRowOpensTheAdFreeVersion() {
        ViewGroup promo = (ViewGroup) home.findViewById(R.id.promo);
        // Exactly one promotion row is expected; its second child holds the title, and clicking it
        // must open the market page of the ad-free package.
        assertEquals(1, promo.getChildCount());
        ViewGroup row = (ViewGroup) promo.getChildAt(0);
        assertEquals("Get Ads FREE version!", ((TextView) row.getChildAt(1)).getText().toString());
        row.performClick();
        assertEquals("market://details?id=com.syvelix.lockscreenp", app.getNextStartedActivity().getDataString());
    }

    @Test
    public void previewAndSettingsOpenTheirScreens() {
        home.findViewById(R.id.btn_preview).performClick();
        assertEquals(LockScreen.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.btn_setting).performClick();
        assertEquals(Setting.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void enableAndDisableToggleTheLockAndItsService() {
        // This is the same "psd" file that the lock and settings tests use; the toggle keeps its
        // state under "islockkey".
        SharedPreferences psd = home.getSharedPreferences("psd", Context.MODE_PRIVATE);
        TextView set = (TextView) home.findViewById(R.id.btn_set);

        // The first click enables the lock: the flag is written true, the text colour becomes
        // 0xFFFFFFFF, a toast appears and LockscreenService is started. Each getBoolean default is
        // the opposite of the expected value, so an unwritten key fails the check.
        set.performClick();
        assertTrue(psd.getBoolean("islockkey", false));
        assertEquals(0xFFFFFFFF, set.getCurrentTextColor());
        assertEquals("Lock Screen Enabled", ShadowToast.getTextOfLatestToast());
        assertEquals(LockscreenService.class.getName(), app.getNextStartedService().getComponent().getClassName());

        // The second click undoes each effect: the flag becomes false, the other colour is used, a
        // new toast appears and the same service is stopped.
        set.performClick();
        assertFalse(psd.getBoolean("islockkey", true));
        assertEquals(0xFF061E75, set.getCurrentTextColor());
        assertEquals("Lock Screen Disabled", ShadowToast.getTextOfLatestToast());
        assertEquals(LockscreenService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void closeEndsTheHomeScreen() {
        home.findViewById(R.id.close).performClick();
        assertTrue(home.isFinishing());
    }
}
