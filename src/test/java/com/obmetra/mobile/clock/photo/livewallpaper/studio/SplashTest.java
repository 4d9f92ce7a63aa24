/*
 * Runs the splash activity on Robolectric using the main looper's virtual clock. Three seconds
 * after setup it must have started the start screen and be finishing, and nothing more may start
 * later. A splash destroyed first must start nothing.
 */
package com.obmetra.mobile.clock.photo.livewallpaper.studio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void opensStartScreenOnceAfterTheFailedLoad() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // Advancing three virtual seconds runs every main-looper task due by then, including
        // posted ad callbacks and delayed handovers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(World_StartActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Ten more seconds let any remaining timer fire; a second start here would mean the screen
        // was opened twice.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    /** Leaving the splash screen before the ad or the timer: nothing opens afterwards. */
    @Test
    public void leftSplashOpensNothingLater() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().pause().stop().destroy().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
