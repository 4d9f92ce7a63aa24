/*
 * Robolectric tests for the clock-position screen, whose preview image the user drags. Each test
 * saves a blue 10x10 photo as MY_PREF/myImage, opens the screen, sends touch events to the preview
 * and checks its X/Y, the X and Y ints written to MY_PREF, and whether back or save finishes the
 * screen. The expected numbers rest on a 360x640 screen and a 300-wide preview.
 */
package com.obmetra.mobile.clock.photo.livewallpaper.studio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClockPositionTest {
    private SharedPreferences prefs;

    @Before
    public void savePhoto() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        Bitmap b = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        File f = new File(c.getFilesDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        prefs = c.getSharedPreferences("MY_PREF", 0);
        prefs.edit().putString("myImage", f.getPath()).commit();
    }

    private static World_ClockPosition open() {
        World_ClockPosition a = Robolectric.buildActivity(World_ClockPosition.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static View preview(World_ClockPosition a) {
        return a.findViewById(R.id.imgClockPreview);
    }

    private static void assertAt(World_ClockPosition a, float x, float y) {
        // Delta 0 demands exact positions; getX includes translation as well as the layout
        // position.
        assertEquals(x, preview(a).getX(), 0f);
        assertEquals(y, preview(a).getY(), 0f);
    }

    /**
     * Every event starts and happens at the same time; only the action and coordinates matter to
     * the drag expectations, which are differences between successive events.
     */
    private static void touch(View v, int action, float rawX, float rawY) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, rawX, rawY, 0));
    }

    /** The preview sits at the saved X/Y; with none it is centred on the 360x640 screen. */
    @Test
    public void previewPlacedAtSavedOrCentredPosition() {
        World_ClockPosition a = open();
        assertEquals(300, preview(a).getWidth());
        // Centred across: (360 - 300) / 2 = 30.
        assertAt(a, 30, 170);

        prefs.edit().putInt("X", 12).putInt("Y", 34).commit();
        assertAt(open(), 12, 34);
    }

    /** A drag moves within the screen, an off-screen step is dropped on that axis; back stays after a drag, leaves after reset. */
    @Test
    public void dragStaysOnScreenAndBackLeavesOnlyWhenUnmoved() {
        World_ClockPosition a = open();
        View v = preview(a);
        touch(v, MotionEvent.ACTION_DOWN, 100, 300);
        // From (30, 170), the step (+20, +30) gives (50, 200).
        touch(v, MotionEvent.ACTION_MOVE, 120, 330);
        assertAt(a, 50, 200);
        // x 500 would push the preview off the 360-wide screen, so x stays 50 while y follows +10
        // to 210.
        touch(v, MotionEvent.ACTION_MOVE, 500, 340);
        assertAt(a, 50, 210);
        // x moves by 110 - 120 = -10 to 40, measured from the last accepted x (120), not the
        // dropped 500; y's step to 900 is dropped.
        touch(v, MotionEvent.ACTION_MOVE, 110, 900);
        assertAt(a, 40, 210);

        // Back after a drag keeps the screen open; reset returns to the centred (30, 170), and
        // back then finishes.
        a.onBackPressed();
        assertFalse(a.isFinishing());
        a.findViewById(R.id.btnReset).performClick();
        assertAt(a, 30, 170);
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    /** The save button stores the dragged X/Y and closes (no interstitial loaded). */
    @Test
    public void saveStoresPositionAndFinishes() {
        World_ClockPosition a = open();
        touch(preview(a), MotionEvent.ACTION_DOWN, 100, 300);
        // The step (-10, +10) from the centre gives (20, 180), the values the save button stores.
        touch(preview(a), MotionEvent.ACTION_MOVE, 90, 310);
        a.findViewById(R.id.imgBack).performClick();
        assertEquals(20, prefs.getInt("X", -1));
        assertEquals(180, prefs.getInt("Y", -1));
        assertTrue(a.isFinishing());
    }
}
