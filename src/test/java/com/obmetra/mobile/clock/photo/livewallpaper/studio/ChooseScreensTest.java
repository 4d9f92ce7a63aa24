/*
 * Robolectric tests for the background, hands, ticks, position and clock-settings screens. A
 * @Before step saves a photo and points MY_PREF/myImage at it; each test opens a screen through
 * open, taps grid cells or list rows, and checks what the screen wrote to its SharedPreferences
 * file and what its preview ImageView now holds. Choices are compared by pixel, with bgPixel
 * reading drawable resources, and the "native" preference file decides which position acts as an
 * ad cell.
 */
package com.obmetra.mobile.clock.photo.livewallpaper.studio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChooseScreensTest {

    /** Stores a user photo whose top-left corner is transparent, so the background shows there. */
    @Before
    public void savePhoto() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        Bitmap b = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        // Clears the 5x5 top-left block, pixels (0..4, 0..4), leaving the other 75 of 100 pixels
        // red.
        for (int x = 0; x < 5; x++) for (int y = 0; y < 5; y++) b.setPixel(x, y, Color.TRANSPARENT);
        File f = new File(c.getFilesDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // commit finishes the write before returning, so the screens opened later read this path.
        c.getSharedPreferences("MY_PREF", 0).edit().putString("myImage", f.getPath()).commit();
    }

    private static <T extends Activity> T open(Class<T> screen) {
        T a = Robolectric.buildActivity(screen).setup().get();
        // Runs queued main-looper work so anything posted during setup has happened before
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static Bitmap shown(Activity a, int id) {
        // Assumes the ImageView holds a BitmapDrawable; any other drawable makes the cast throw
        // ClassCastException.
        return ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap();
    }

    private static String pref(Activity a, String file, String key) {
        // Gives null when the key is absent, so a screen that stored nothing fails the comparison
        // with a digit string.
        return a.getSharedPreferences(file, 0).getString(key, null);
    }

    private static int bgPixel(Activity a, int n) {
        // Looks up clock_background_n by name at run time, so n must name an existing drawable;
        // pixel (5, 5) is the single probe used for every comparison.
        return BitmapFactory.decodeResource(a.getResources(), a.getResources()
                .getIdentifier("clock_background_" + n, "drawable", a.getPackageName())).getPixel(5, 5);
    }

    /** 12 cells; a tap stores BG = p+1 and redraws; with ADB "1" the ad cell selects nothing and later cells shift. */
    @Test
    public void backgroundTapStoresChoiceRedrawsAndShiftsPastNativeCell() {
        World_ChooseBackground a = open(World_ChooseBackground.class);
        GridView grid = a.findViewById(R.id.grid);
        assertEquals(12, grid.getAdapter().getCount());
        assertEquals(bgPixel(a, 1), shown(a, R.id.imgPreviewBG).getPixel(5, 5));
        // Guards the later checks: if backgrounds 1 and 5 matched at that pixel, a redraw could
        // not be detected.
        assertNotEquals(bgPixel(a, 1), bgPixel(a, 5));

        // Position 4 is the fifth cell, stored as BG "5" (position + 1).
        grid.performItemClick(null, 4, 0);
        assertEquals("5", pref(a, "previewBG", "BG"));
        assertEquals(bgPixel(a, 5), shown(a, R.id.imgPreviewBG).getPixel(5, 5));

        // With ADB "1", position 3 is the ad cell and leaves BG at "5"; position 1 before it still
        // maps to "2", while position 7 after it maps to "7" instead of "8", the one-step shift.
        a.getSharedPreferences("native", 0).edit().putString("ADB", "1").commit();
        grid.performItemClick(null, 3, 0);
        assertEquals("5", pref(a, "previewBG", "BG"));
        grid.performItemClick(null, 1, 0);
        assertEquals("2", pref(a, "previewBG", "BG"));
        grid.performItemClick(null, 7, 0);
        assertEquals("7", pref(a, "previewBG", "BG"));
        assertEquals(bgPixel(a, 7), shown(a, R.id.imgPreviewBG).getPixel(5, 5));
        leave(a, R.id.imgPreviewBG);
    }

    /** The three buttons open hands, ticks and position; back finishes with no interstitial. */
    @Test
    public void clockSettingsButtonsOpenTheirScreens() {
        World_Clock_Settings a = open(World_Clock_Settings.class);
        int[] ids = {R.id.btn_set_clock_hand, R.id.btn_set_clock_tick, R.id.btn_set_clock_position};
        Class<?>[] screens = {World_ChooseHands.class, World_ChooseClockTicks.class, World_ClockPosition.class};
        for (int i = 0; i < 3; i++) {
            // getNextStartedActivity removes the intent it returns, so each round reads the intent
            // from its own click.
            a.findViewById(ids[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    /** The clock_num hand styles; a row tap stores hands = row+1, redraws and moves the highlight. */
    @Test
    public void handsRowTapStoresChoiceRedrawsAndMovesHighlight() {
        World_ChooseHands a = open(World_ChooseHands.class);
        // Row 1 is tapped, so the stored value is row + 1 = "2".
        checkRowTap(a, R.id.recyclerChooseHands, R.id.imgPreviewHands, 1);
        assertEquals("2", pref(a, "previewHands", "hands"));
        leave(a, R.id.imgPreviewHands);
    }

    /** The same for ticks; with ADT "1" a tap on the native ticks row selects nothing. */
    @Test
    public void ticksRowTapStoresChoiceAndNativeRowSelectsNothing() {
        World_ChooseClockTicks a = open(World_ChooseClockTicks.class);
        RecyclerView rv = checkRowTap(a, R.id.recyclerChooseTicks, R.id.imgPreviewTicks, 1);
        assertEquals("2", pref(a, "previewTicks", "ticks"));

        // ADT "1" makes row 3 the native row: the tap leaves ticks at "2", and once ADT is back to
        // "0" the same row stores "4" (3 + 1).
        a.getSharedPreferences("native", 0).edit().putString("ADT", "1").commit();
        // Row 3 may not be laid out yet; scrolling and idling make
        // findViewHolderForAdapterPosition return a holder instead of null.
        rv.scrollToPosition(3);
        shadowOf(Looper.getMainLooper()).idle();
        tap(rv, 3);
        assertEquals("2", pref(a, "previewTicks", "ticks"));
        a.getSharedPreferences("native", 0).edit().putString("ADT", "0").commit();
        tap(rv, 3);
        assertEquals("4", pref(a, "previewTicks", "ticks"));
        leave(a, R.id.imgPreviewTicks);
    }

    /** A saved photo whose file is gone: each preview screen opens and shows its preview. */
    @Test
    @SuppressWarnings("unchecked")
    public void previewsOpenWhenPhotoFileIsGone() {
        // The path names no file, so each screen must still produce a preview bitmap;
        // assertNotNull checks only that one is present.
        RuntimeEnvironment.getApplication().getSharedPreferences("MY_PREF", 0).edit().putString("myImage", "/gone.png").commit();
        Class<? extends Activity>[] screens = new Class[] {World_ChooseBackground.class, World_ChooseHands.class, World_ChooseClockTicks.class, World_ClockPosition.class};
        int[] previews = {R.id.imgPreviewBG, R.id.imgPreviewHands, R.id.imgPreviewTicks, R.id.imgClockPreview};
        for (int i = 0; i < screens.length; i++) {
            assertNotNull(shown(open(screens[i]), previews[i]));
        }
    }

    /** Back finishes the screen, and its preview can still be drawn while it closes. */
    private static void leave(Activity a, int previewId) {
        a.onBackPressed();
        assertTrue(a.isFinishing());
        // If the preview's bitmap had been recycled on back, drawing it here would throw.
        a.findViewById(previewId).draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
    }

    private static RecyclerView checkRowTap(Activity a, int listId, int previewId, int row) {
        RecyclerView rv = a.findViewById(listId);
        // The adapter must offer exactly as many rows as the clock_num string resource gives.
        assertEquals(Integer.parseInt(a.getString(R.string.clock_num)), rv.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, selector(rv, 0));
        assertEquals(View.GONE, selector(rv, row));
        Bitmap before = shown(a, previewId);
        tap(rv, row);
        // sameAs compares size and pixels, so the preview must truly change, not just be replaced
        // by an equal bitmap.
        assertFalse(before.sameAs(shown(a, previewId)));
        assertEquals(View.GONE, selector(rv, 0));
        assertEquals(View.VISIBLE, selector(rv, row));
        return rv;
    }

    private static int selector(RecyclerView rv, int row) {
        return rv.findViewHolderForAdapterPosition(row).itemView
                .findViewById(R.id.imgListItemPredefinedSelector).getVisibility();
    }

    private static void tap(RecyclerView rv, int row) {
        View v = rv.findViewHolderForAdapterPosition(row).itemView;
        // Takes the row's centre in RecyclerView coordinates, since getLeft and getTop are
        // relative to the parent.
        float x = v.getLeft() + v.getWidth() / 2f, y = v.getTop() + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Dispatching down then up through the RecyclerView lets its touch handling deliver the
        // tap to the row under (x, y).
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
