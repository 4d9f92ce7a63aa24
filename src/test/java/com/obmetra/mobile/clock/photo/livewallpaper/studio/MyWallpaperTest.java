/*
 * Robolectric tests that run MyWallpaper's engine through WallpaperHost on a 360x640 frame and
 * read drawn pixels back. show() stores background 2, ticks 1, hands 1, the screen size and a
 * green 300x300 photo in the preference files, then creates and shows the engine; tests change
 * preferences before or after that to check placement, filtering, fallbacks, the tick handler and
 * double taps.
 */
package com.obmetra.mobile.clock.photo.livewallpaper.studio;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyWallpaperTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Background, photo face at the saved X/Y, hands on top; ticks queued while visible, stopped when hidden. */
    @Test
    public void drawsFaceAtSavedPlaceAndTicksWhileVisible() throws Exception {
        prefs().edit().putInt("X", 10).putInt("Y", 20).apply();
        WallpaperHost h = show();
        // The top-left pixel of R.drawable.bg2 is the reference for background 2.
        int bg = BitmapFactory.decodeResource(app.getResources(), R.drawable.bg2).getPixel(0, 0);
        assertEquals(bg, h.frame.getPixel(0, 0));
        // (5, 25) lies left of the face, which starts at x 10, so the background shows there even
        // inside the face's rows.
        assertEquals(bg, h.frame.getPixel(5, 25));
        // (20, 30) is 10 pixels into the face from its saved corner (10, 20), where the green
        // photo shows.
        assertEquals(Color.GREEN, h.frame.getPixel(20, 30));
        // (160, 170) is 150 pixels in from the corner on both axes, the face's centre, where the
        // hands cover the photo.
        assertNotEquals(Color.GREEN, h.frame.getPixel(160, 170));

        shadowOf(getMainLooper()).idle();
        // Message what 0 is the queued tick; it must exist after idling while visible and be gone
        // once hidden.
        assertTrue(h.engine.handler.hasMessages(0));
        h.setVisible(false);
        assertFalse(h.engine.handler.hasMessages(0));
    }

    /** A double tap opens the wallpaper settings as a new task. */
    @Test
    public void doubleTapOpensSettings() throws Exception {
        WallpaperHost h = show();
        long t = SystemClock.uptimeMillis();
        // Two down/up pairs 150 ms apart at one point form a double tap within the platform's
        // double-tap timeout.
        tap(h, t, t, MotionEvent.ACTION_DOWN);
        tap(h, t, t + 50, MotionEvent.ACTION_UP);
        tap(h, t + 150, t + 150, MotionEvent.ACTION_DOWN);
        tap(h, t + 150, t + 200, MotionEvent.ACTION_UP);
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(World_Wallpaper_Settings.class.getName(), i.getComponent().getClassName());
        // The start comes from a service context, not an activity, so the intent must carry
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    /** No saved X/Y centres the face; a saved filterPosition draws myImageFilter instead of myImage. */
    @Test
    public void centresFaceAndDrawsFilteredImage() throws Exception {
        prefs().edit().putInt("filterPosition", 3).putString("myImageFilter", png(Color.RED, "f.png")).apply();
        WallpaperHost h = show();
        // With no saved X/Y the face sits at (360 - 300) / 2 = 30 and (640 - 300) / 2 = 170, so
        // (40, 180) is 10 pixels inside it and shows the red filtered image.
        assertEquals(Color.RED, h.frame.getPixel(40, 180));
        // (25, 175) is just left of the face; (180, 320) is its centre, under the hands.
        assertNotEquals(Color.RED, h.frame.getPixel(25, 175));
        assertNotEquals(Color.RED, h.frame.getPixel(180, 320));
    }

    /** A photo file that is gone draws the face without it, and so does a switch to a predefined clock. */
    @Test
    public void drawsFaceWithoutPhotoWhenGoneOrPredefined() throws Exception {
        WallpaperHost h = show();
        assertEquals(Color.GREEN, h.frame.getPixel(40, 180));
        // type "1" with pClock "1" selects a predefined clock; setVisible(true) is how the test
        // gets the engine to draw again.
        app.getSharedPreferences("activity", 0).edit().putString("type", "1").apply();
        app.getSharedPreferences("predefinedClock", 0).edit().putString("pClock", "1").apply();
        h.setVisible(true);
        shadowOf(getMainLooper()).idle();
        assertNotEquals(Color.GREEN, h.frame.getPixel(40, 180));

        app.getSharedPreferences("activity", 0).edit().putString("type", "0").apply();
        // Points myImage at a cache file that is never written, then builds a fresh engine that
        // starts from that path.
        prefs().edit().putString("myImage", new File(app.getCacheDir(), "gone.png").getPath()).apply();
        h = new WallpaperHost(Robolectric.setupService(MyWallpaper.class), 360, 640);
        h.show();
        assertNotEquals(Color.GREEN, h.frame.getPixel(40, 180));
        assertEquals(BitmapFactory.decodeResource(app.getResources(), R.drawable.bg2).getPixel(0, 0), h.frame.getPixel(0, 0));
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("MY_PREF", 0);
    }

    /**
     * apply writes to disk later but updates in-memory values at once, so the engine created next
     * already sees them.
     */
    private WallpaperHost show() throws Exception {
        app.getSharedPreferences("previewBG", 0).edit().putString("BG", "2").apply();
        app.getSharedPreferences("previewTicks", 0).edit().putString("ticks", "1").apply();
        app.getSharedPreferences("previewHands", 0).edit().putString("hands", "1").apply();
        prefs().edit().putInt("SCREEN_WIDTH", 360).putInt("SCREEN_HEIGHT", 640).putString("myImage", png(Color.GREEN, "u.png")).apply();
        WallpaperHost h = new WallpaperHost(Robolectric.setupService(MyWallpaper.class), 360, 640);
        h.show();
        return h;
    }

    private String png(int color, String name) throws Exception {
        // 300x300 is the face size the pixel coordinates in these tests assume.
        Bitmap b = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        File f = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getPath();
    }

    private static void tap(WallpaperHost h, long down, long at, int action) {
        // Every event lands at (100, 100); only the times and the action differ.
        h.engine.onTouchEvent(MotionEvent.obtain(down, at, action, 100, 100, 0));
    }
}
