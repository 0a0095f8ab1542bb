/*
 * A single Robolectric test of LockscreenService. The service is created but not started, so only
 * onCreate has run and registered the screen-off receiver. A screen-off broadcast must then launch
 * LockScreen in a new task, and after destroy the same broadcast must launch nothing.
 */
package com.syvelix.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.syvelix.lockscreen.utils.LockscreenService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class LockServiceTest {
    @Test
    public void screenOffBringsUpTheLockScreenUntilTheServiceStops() {
        ServiceController<LockscreenService> service = Robolectric.buildService(LockscreenService.class).create();
        ShadowApplication app = shadowOf(service.get().getApplication());

        service.get().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Idling the main looper delivers the broadcast to the receiver before the started
        // activities are read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent lock = app.getNextStartedActivity();
        assertEquals(LockScreen.class.getName(), lock.getComponent().getClassName());
        // The new-task flag is needed because the activity is started from a service rather than
        // from an activity.
        assertTrue((lock.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        service.destroy();
        service.get().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(app.getNextStartedActivity());
    }
}
