/*
 * Robolectric tests for World_SetPicture, where a gallery photo is picked, mirrored, filtered and
 * moved or zoomed in an RDSImageView, and for the BitmapUtils rules the pick uses. open() grants
 * storage, stores a 360x640 screen size in MY_PREF and waits until the view shows a drawable;
 * settle polls the main looper until its condition holds or about 5 seconds pass. Results are read
 * back from MY_PREF: myImageOriginal, myImage, myImageFilter, filterPosition, MIRRORED and matrix.
 */
package com.obmetra.mobile.clock.photo.livewallpaper.studio;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;

import com.obmetra.mobile.clock.photo.livewallpaper.studio.helper.BitmapUtils;
import com.obmetra.mobile.clock.photo.livewallpaper.studio.helper.RDSImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SetPictureTest {

    /** Gallery pick turned upright from EXIF and saved, mirror, back composes test.png under the mask. */
    @Test
    public void picksPhotoMirrorsAndComposesIt() throws Exception {
        World_SetPicture a = open();
        a.findViewById(R.id.imgGallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        // receiveResult below replays this same intent, so the screen gets its own request code
        // back.
        assertEquals(4321, pick.requestCode);

        Bitmap src = Bitmap.createBitmap(360, 320, Bitmap.Config.ARGB_8888);
        src.eraseColor(Color.BLUE);
        Canvas c = new Canvas(src);
        // Paints only the top-left 180x160 quarter red; the rest stays blue.
        c.clipRect(0, 0, 180, 160);
        c.drawColor(Color.RED);
        File jpg = save(src, "photo.jpg", Bitmap.CompressFormat.JPEG);
        ExifInterface exif = new ExifInterface(jpg.getPath());
        // Orientation 6 is a quarter turn clockwise (exifRotation(6) gives 90), so the 360x320
        // photo must come out 320 wide and 360 high.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpg)));
        settle(() -> prefs().contains("myImageOriginal"));

        Bitmap shown = shown(a);
        assertEquals(320, shown.getWidth());
        assertEquals(360, shown.getHeight());
        // After the clockwise turn the red block moves from top-left to top-right, x 160..319 and
        // y 0..179, so (240, 90) is red and (80, 90) is blue.
        assertTrue(red(shown.getPixel(240, 90)) && !red(shown.getPixel(80, 90)));
        String original = prefs().getString("myImageOriginal", "");
        assertTrue(original.endsWith("userImage.png"));
        // The saved original is the turned photo, hence 320 wide, not 360.
        assertEquals(320, BitmapFactory.decodeFile(original).getWidth());

        a.findViewById(R.id.imgMirror).performClick();
        assertTrue(prefs().getBoolean("MIRRORED", false));
        // Mirroring flips left and right, so red moves back to the left half.
        assertTrue(red(shown(a).getPixel(80, 90)) && !red(shown(a).getPixel(240, 90)));

        a.findViewById(R.id.imgBackSetPicture).performClick();
        assertTrue(a.isFinishing());
        String composed = prefs().getString("myImage", "");
        assertTrue(composed.endsWith("test.png"));
        Bitmap out = BitmapFactory.decodeFile(composed);
        assertEquals(300, out.getWidth());
        // The composed file is 300 wide; (5, 5) lies outside the mask and is fully transparent,
        // while the centre (150, 150) is fully opaque.
        assertEquals(0, Color.alpha(out.getPixel(5, 5)));
        assertEquals(255, Color.alpha(out.getPixel(150, 150)));
        // The stored string must equal the view's current matrix as matrixToString renders it.
        assertEquals(a.rdsImageView.matrixToString(), prefs().getString("matrix", ""));
    }

    /** A filter tap stores filterPosition, shows the task's result; leaving writes testFilter.png. */
    @Test
    public void filterTapIsShownAndComposedApart() throws Exception {
        World_SetPicture a = openWithFilter(2);
        assertEquals(2, prefs().getInt("filterPosition", -1));

        a.onBackPressed();
        // Back after a filter writes testFilter.png and stores its path as myImageFilter, and
        // stores no myImage.
        assertTrue(prefs().getString("myImageFilter", "").endsWith("testFilter.png"));
        assertTrue(new File(prefs().getString("myImageFilter", "")).exists());
        assertFalse(prefs().contains("myImage"));
    }

    /** RDSImageView: drag translates, pinch apart scales, the stored matrix is restored on reopening. */
    @Test
    public void gesturesMoveAndZoomAndMatrixIsKept() throws Exception {
        World_SetPicture a = open();
        RDSImageView v = a.rdsImageView;
        // A one-finger drag from (50, 50) to (80, 40) translates by (+30, -10).
        v.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, 50, 50));
        v.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, 80, 40));
        v.dispatchTouchEvent(ev(MotionEvent.ACTION_UP, 80, 40));
        assertEquals(30, value(v, Matrix.MTRANS_X), 1e-3);
        assertEquals(-10, value(v, Matrix.MTRANS_Y), 1e-3);

        v.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, 100, 100));
        // Adds pointer index 1 through ACTION_POINTER_DOWN with the index shifted in; the fingers
        // start 100 apart at (100, 100) and (200, 100).
        v.dispatchTouchEvent(ev(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 100, 200, 100));
        // Moving them to 50 and 250 widens the gap from 100 to 200, giving scale 2 on both axes.
        v.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, 50, 100, 250, 100));
        assertEquals(2, value(v, Matrix.MSCALE_X), 1e-3);
        assertEquals(2, value(v, Matrix.MSCALE_Y), 1e-3);

        a.onBackPressed();
        assertEquals(v.matrixToString(), prefs().getString("matrix", ""));
        // A newly opened screen must restore a matrix equal to the one saved by back.
        assertEquals(v.imageMatrix, open().rdsImageView.getImageMatrix());
    }

    /** A cancelled or empty gallery result keeps the filter, the mirror and the shown photo. */
    @Test
    public void cancelledPickKeepsFilterAndMirror() throws Exception {
        World_SetPicture a = openWithFilter(3);
        a.findViewById(R.id.imgMirror).performClick();
        Drawable shown = a.rdsImageView.getDrawable();

        // Both a cancel and an OK with no data must leave filter, mirror and drawable unchanged.
        for (int result : new int[] {Activity.RESULT_CANCELED, Activity.RESULT_OK}) {
            a.findViewById(R.id.imgGallery).performClick();
            // Each click starts a new pick, so each result answers the intent from that same
            // click.
            shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, result, null);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals(3, prefs().getInt("filterPosition", -1));
        assertTrue(prefs().getBoolean("MIRRORED", false));
        // The very same drawable object must still be shown.
        assertEquals(shown, a.rdsImageView.getDrawable());
    }

    /** RDSImageView: after a pinch, lifting one finger and moving the other keeps the zoom. */
    @Test
    public void pinchIsKeptWhenOneFingerLifts() throws Exception {
        RDSImageView v = open().rdsImageView;
        v.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, 100, 100));
        v.dispatchTouchEvent(ev(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 100, 200, 100));
        v.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, 50, 100, 250, 100));
        // Lifting pointer 1 leaves pointer 0 at (50, 100); the next move to (51, 100) must
        // translate by exactly +1 and keep scale 2, so the lifted finger causes no jump.
        v.dispatchTouchEvent(ev(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 50, 100, 250, 100));
        float x = value(v, Matrix.MTRANS_X);
        v.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, 51, 100));
        assertEquals(2, value(v, Matrix.MSCALE_X), 1e-3);
        assertEquals(x + 1, value(v, Matrix.MTRANS_X), 1e-3);
    }

    /** Opened before storage permission, a grant builds the screen and a denial closes it. */
    @Test
    public void permissionResultBuildsOrClosesScreen() throws Exception {
        String[] storage = {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE};
        prefs().edit().putInt("SCREEN_WIDTH", 360).putInt("SCREEN_HEIGHT", 640).apply();
        World_SetPicture a = Robolectric.buildActivity(World_SetPicture.class).setup().get();
        // Without grants, opening the screen requests both storage permissions in this order.
        assertArrayEquals(storage, shadowOf(a).getLastRequestedPermission().requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        // 0 is PERMISSION_GRANTED; the -1 values below are PERMISSION_DENIED.
        a.onRequestPermissionsResult(0, storage, new int[] {0, 0});
        // The screen is built only after the grant, so settle waits for its drawable.
        settle(() -> a.rdsImageView.getDrawable() != null);
        a.onBackPressed();
        assertTrue(prefs().getString("myImage", "").endsWith("test.png"));

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(storage);
        World_SetPicture b = Robolectric.buildActivity(World_SetPicture.class).setup().get();
        b.onRequestPermissionsResult(0, storage, new int[] {-1, -1});
        assertTrue(b.isFinishing());
    }

    /** With no external storage and the saved original gone, the placeholder shows and leaving saves in the app's files. */
    @Test
    public void storageGoneShowsPlaceholderAndSavesInAppFiles() throws Exception {
        // External storage is made unavailable and myImageOriginal points at a missing file, so
        // the composed test.png must land in getFilesDir().
        ShadowEnvironment.setExternalStorageState("unknown");
        prefs().edit().putString("myImageOriginal", "/gone.png").apply();
        World_SetPicture a = open();
        a.onBackPressed();
        File composed = new File(a.getFilesDir(), "test.png");
        assertEquals(composed.getPath(), prefs().getString("myImage", ""));
        assertTrue(composed.exists());
    }

    /** BitmapUtils rules the gallery pick rests on: EXIF angles and the sample size (height, then width). */
    @Test
    public void exifAnglesAndSampleSize() throws Exception {
        // EXIF orientations 6, 3 and 8 map to 90, 180 and 270 degrees; 1, the normal orientation,
        // maps to 0.
        assertEquals(90, BitmapUtils.exifRotation(6));
        assertEquals(180, BitmapUtils.exifRotation(3));
        assertEquals(270, BitmapUtils.exifRotation(8));
        assertEquals(0, BitmapUtils.exifRotation(1));
        // 200x1280 against 360x640: the height needs one halving (1280 / 2 = 640), so sample size
        // 2 gives width 100.
        Bitmap b = BitmapUtils.decodeSampledBitmap(save(Bitmap.createBitmap(200, 1280, Bitmap.Config.ARGB_8888), "h.png", Bitmap.CompressFormat.PNG).getPath(), 360, 640);
        assertEquals(100, b.getWidth());
        // 1440x1280: the height allows 2 (640), but width 720 still exceeds 360, so the size grows
        // to 4, giving 360x320.
        b = BitmapUtils.decodeSampledBitmap(save(Bitmap.createBitmap(1440, 1280, Bitmap.Config.ARGB_8888), "w.png", Bitmap.CompressFormat.PNG).getPath(), 360, 640);
        assertEquals(360, b.getWidth());
        assertEquals(320, b.getHeight());
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MY_PREF", 0);
    }

    private static World_SetPicture open() throws InterruptedException {
        // Grants both storage permissions first so the screen builds at once instead of waiting
        // for a permission result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        // apply suffices: in-memory values are visible at once to the screen created next.
        prefs().edit().putInt("SCREEN_WIDTH", 360).putInt("SCREEN_HEIGHT", 640).apply();
        World_SetPicture a = Robolectric.buildActivity(World_SetPicture.class).setup().get();
        // The photo may arrive after setup returns; waiting for a drawable makes the view ready
        // before the test touches it.
        settle(() -> a.rdsImageView.getDrawable() != null);
        return a;
    }

    /** Opens the screen, taps the filter at position and waits until its result shows. */
    private static World_SetPicture openWithFilter(int position) throws InterruptedException {
        World_SetPicture a = open();
        RecyclerView list = a.findViewById(R.id.recyclerFilter);
        Drawable before = a.rdsImageView.getDrawable();
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.imgFilter).performClick();
        // The filter result arrives later, so this waits for a different drawable object, compared
        // by reference.
        settle(() -> a.rdsImageView.getDrawable() != before);
        return a;
    }

    private static void settle(BooleanSupplier done) throws InterruptedException {
        // Up to 100 rounds of idle plus a 50 ms sleep, then a last idle and a hard assert, so a
        // condition that never holds fails the test instead of hanging.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    private static File save(Bitmap b, String name, Bitmap.CompressFormat format) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(format, 100, out);
        }
        return f;
    }

    private static Bitmap shown(World_SetPicture a) {
        // Assumes a BitmapDrawable; any other drawable makes the cast throw.
        return ((BitmapDrawable) a.rdsImageView.getDrawable()).getBitmap();
    }

    private static boolean red(int c) {
        // A loose red check that tolerates JPEG colour shifts: red above 200, blue below 60.
        return Color.red(c) > 200 && Color.blue(c) < 60;
    }

    private static float value(RDSImageView v, int index) {
        float[] m = new float[9];
        // Reads the view's imageMatrix field directly rather than through getImageMatrix.
        v.imageMatrix.getValues(m);
        return m[index];
    }

    private static MotionEvent ev(int action, float... xy) {
        // Each pair of floats becomes one pointer, with ids 0..n-1 matching the index; an odd
        // trailing value is ignored.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] p = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            p[i] = new MotionEvent.PointerProperties();
            p[i].id = i;
            c[i] = new MotionEvent.PointerCoords();
            c[i].x = xy[2 * i];
            c[i].y = xy[2 * i + 1];
        }
        // Down and event times are 0 and precision is 1; the pointer count n must match both
        // arrays.
        return MotionEvent.obtain(0, 0, action, n, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
