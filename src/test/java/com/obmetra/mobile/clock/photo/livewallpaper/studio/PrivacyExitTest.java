/*
 * Robolectric tests for the privacy page and the exit prompt. The exit test sets up the start
 * screen so back opens the prompt, then checks each prompt button through assertStarted, which
 * pops recorded started intents from the activity's shadow.
 */
package com.obmetra.mobile.clock.photo.livewallpaper.studio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrivacyExitTest {

    /** The WebView loads the policy address; back closes the page. */
    @Test
    public void privacyPage() {
        PrivacyPolicyActivity a = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        assertEquals("http://www.app-publisher.example/privacy/privacy_policy.html",
                shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    /** Back on the start screen opens the exit screen; Yes closes it, No returns to the start screen. */
    @Test
    public void exit() {
        Context app = RuntimeEnvironment.getApplication();
        // firstTime 2 and no active network are the conditions under which back on the start
        // screen must open the exit prompt.
        app.getSharedPreferences("MY_PREF", 0).edit().putInt("firstTime", 2).commit();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        World_StartActivity start = Robolectric.buildActivity(World_StartActivity.class).setup().get();
        start.onBackPressed();
        assertStarted(start, World_Mobile_Location_Exit.class);

        // A fresh prompt per button, since the first one is already finished after Yes.
        Activity exit = Robolectric.buildActivity(World_Mobile_Location_Exit.class).setup().get();
        exit.findViewById(R.id.exit_yes).performClick();
        assertStarted(exit, null);

        exit = Robolectric.buildActivity(World_Mobile_Location_Exit.class).setup().get();
        exit.findViewById(R.id.exit_no).performClick();
        assertStarted(exit, World_StartActivity.class);
    }

    private static void assertStarted(Activity from, Class<?> screen) {
        // A null screen means no activity may have started; otherwise the next started intent must
        // name that screen.
        if (screen != null) {
            assertEquals(screen.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
        }
        // No further intent may follow, so exactly zero or one activity was started.
        assertNull(shadowOf(from).getNextStartedActivity());
        // Either way the source activity must be finishing.
        assertTrue(from.isFinishing());
    }
}
