/*
 * Robolectric tests of PinScreen's save and check modes. open() builds the activity with the given
 * "type" extra, where null means check mode, and runs it to resumed with setup(). enter() types a
 * PIN and presses OK.
 */
package com.syvelix.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PinScreenTest {
    private PinScreen open(String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PinScreen.class);
        return Robolectric.buildActivity(PinScreen.class, intent.putExtra("type", type)).setup().get();
    }

    private void enter(PinScreen screen, String pin) {
        ((EditText) screen.findViewById(R.id.pin)).setText(pin);
        screen.findViewById(R.id.btn_ok).performClick();
    }

    @Test
    public void changeStoresTheNewPinButNotAnEmptyOne() {
        PinScreen screen = open("change");
        // An empty entry only raises a toast and leaves the screen open.
        enter(screen, "");
        assertEquals("Please enter a PIN", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        enter(screen, "4321");
        assertEquals("4321", SharedPref.GetPin(screen));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void askLetsThroughOnlyTheStoredPin() {
        // A PIN is saved first so that check mode has a value to compare against.
        SharedPref.SetPin(RuntimeEnvironment.getApplication(), "4321");
        PinScreen screen = open(null);
        // Back is pressed first to show that it does not end the screen: the screen is still open
        // after the wrong PIN.
        screen.onBackPressed();
        enter(screen, "");
        assertEquals("Please enter a PIN", ShadowToast.getTextOfLatestToast());
        enter(screen, "1111");
        assertEquals("Wrong PIN", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        enter(screen, "4321");
        // Checking a PIN does not rewrite the saved PIN.
        assertEquals("4321", SharedPref.GetPin(screen));
        assertTrue(screen.isFinishing());
    }
}
