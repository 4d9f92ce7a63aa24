/*
 * Exercises the start screen on Robolectric with native graphics: title, first-run preferences and
 * default photo, the Start button, the rate menu's store links, and the more-apps grid fed over
 * HTTP. Each test begins with the app-list URL property aimed at a local port nobody listens on,
 * so the list fails unless a test starts an AppListServer and repoints the property. The start
 * helper waits out AsyncTask work and the main looper before any assertion, and next insists that
 * each action starts exactly one activity.
 */
package com.obmetra.mobile.clock.photo.livewallpaper.studio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import applist.AppListServer;

import java.io.File;
import java.net.ServerSocket;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartActivityTest {
    private static final String PKG = "com.obmetra.mobile.clock.photo.livewallpaper.studio";
    private final Application app = RuntimeEnvironment.getApplication();
    private AppListServer server;

    @Before
    public void pointAppListAtClosedPort() throws Exception {
        // Binding port 0 takes a free port from the OS; closing the socket when the try ends
        // leaves that port unused, so connections to it are refused.
        try (ServerSocket s = new ServerSocket(0)) {
            System.setProperty("applist.url", "http://127.0.0.1:" + s.getLocalPort() + "/applist");
        }
    }

    @After
    public void cleanUp() {
        // System properties are JVM-wide, so clearing this one keeps one test's URL out of the
        // next.
        System.clearProperty("applist.url");
        if (server != null) server.stop();
    }

    /** Title, screen size, first-run default photo, Start button, rate menu (market:, else http). */
    @Test
    public void startScreen() throws Exception {
        World_StartActivity a = start();
        assertEquals(app.getString(R.string.app_name), ((TextView) a.findViewById(R.id.toolbar_title)).getText());
        SharedPreferences p = a.getSharedPreferences("MY_PREF", 0);
        Point size = new Point();
        a.getWindowManager().getDefaultDisplay().getRealSize(size);
        assertEquals(size.x, p.getInt("SCREEN_WIDTH", 0));
        assertEquals(size.y, p.getInt("SCREEN_HEIGHT", 0));
        assertEquals(2, p.getInt("firstTime", 0));
        File photo = new File(p.getString("myImage", ""));
        assertEquals("test.png", photo.getName());
        Bitmap b = BitmapFactory.decodeFile(photo.getPath());
        // Shifting an ARGB pixel right by 24 leaves only its alpha: a transparent corner gives 0
        // and an opaque centre gives 255.
        assertEquals(0, b.getPixel(0, 0) >>> 24);
        assertEquals(255, b.getPixel(b.getWidth() / 2, b.getHeight() / 2) >>> 24);

        a.findViewById(R.id.start_btn).performClick();
        assertEquals(World_Wallpaper_Settings.class.getName(), next(a).getComponent().getClassName());

        opensStorePage(a, PKG, () -> rate(a));
    }

    /** With no external storage the first-run photo is kept in the app's files folder. */
    @Test
    public void firstRunPhotoWithoutExternalStorage() throws Exception {
        // With the state unknown rather than mounted, the photo must land in getFilesDir.
        ShadowEnvironment.setExternalStorageState("unknown");
        SharedPreferences p = start().getSharedPreferences("MY_PREF", 0);
        assertEquals(2, p.getInt("firstTime", 0));
        assertEquals(new File(app.getFilesDir(), "test.png").getPath(), p.getString("myImage", ""));
        assertNotNull(BitmapFactory.decodeFile(p.getString("myImage", "")));
    }

    /** The grid lists the catalogue minus the app itself, a tap asks and opens the store; ad_txt opens privacy. */
    @Test
    public void moreAppsFromServer() throws Exception {
        server = new AppListServer(new File("stubs/applist/catalogue.json"), 0);
        System.setProperty("applist.url", server.url());
        World_StartActivity a = start();
        GridView grid = a.findViewById(R.id.link_layout).findViewById(R.id.bottom_gridview);
        // A cell shows its own icon once loaded; the one whose icon answers 404 shows icon128.
        Bitmap icon128 = BitmapFactory.decodeResource(app.getResources(), R.drawable.icon128);
        Set<String> names = new HashSet<>();
        // Icons load in the background, so each cell is polled up to 100 times, settling the
        // looper and sleeping 50 real milliseconds each round (about five seconds at most), until
        // it shows icon128 exactly when it is the Star Map cell.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            String name = ((TextView) cell.findViewById(R.id.bottom_name)).getText().toString();
            names.add(name);
            boolean missing = name.equals("Star Map");
            for (int t = 0; t < 100 && shows(cell, icon128) != missing; t++) {
                settle();
                Thread.sleep(50);
            }
            assertEquals(missing, shows(cell, icon128));
            assertNotNull(((ImageView) cell.findViewById(R.id.bottom_icon)).getDrawable());
        }
        assertEquals(Set.of("Alarm Clock", "Weather Now", "Quick Notes", "Star Map"), names);

        // Child 0 of the unscrolled grid is adapter item 0, the cell that tapYes taps.
        String pkg = ((AppLinks.Item) grid.getAdapter().getItem(0)).getPackageName();
        opensStorePage(a, pkg, () -> tapYes(grid));

        // opensStorePage left strict activity checking on; switching it off again means this start
        // is held to the same rules as the earlier ones.
        shadowOf(app).checkActivities(false);
        a.findViewById(R.id.ad_txt).performClick();
        assertEquals(PrivacyPolicyActivity.class.getName(), next(a).getComponent().getClassName());
    }

    /** Server down shows nothing in the area; no network hides it. */
    @Test
    public void moreAppsUnavailable() throws Exception {
        // With the setup port refusing connections, the area stays visible but gets no children.
        View area = start().findViewById(R.id.link_layout);
        assertEquals(View.VISIBLE, area.getVisibility());
        assertEquals(0, ((android.view.ViewGroup) area).getChildCount());

        // Clearing the active network makes a freshly started screen hide the area entirely.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(View.GONE, start().findViewById(R.id.link_layout).getVisibility());
    }

    private World_StartActivity start() throws Exception {
        World_StartActivity a = Robolectric.buildActivity(World_StartActivity.class).setup().get();
        // SERIAL_EXECUTOR runs tasks one at a time in submission order, so once this empty task
        // completes, every AsyncTask queued during setup has finished its background work;
        // otherwise the 10-second get fails with a TimeoutException.
        FutureTask<Void> drain = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(drain);
        drain.get(10, TimeUnit.SECONDS);
        // onPostExecute results are posted to the main looper, which settle then runs.
        settle();
        return a;
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    }

    private static boolean shows(View cell, Bitmap bitmap) {
        Drawable d = ((ImageView) cell.findViewById(R.id.bottom_icon)).getDrawable();
        // sameAs compares size, config and pixels, because decodeResource returns a new Bitmap
        // object and an identity check would not match.
        return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().sameAs(bitmap);
    }

    /**
     * Fails if no activity or more than one was started since the last check.
     */
    private static Intent next(World_StartActivity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertNotNull(i);
        assertNull(shadowOf(a).getNextStartedActivity());
        return i;
    }

    /** open shows the store page at market:, and at http once no app takes market:. */
    private void opensStorePage(World_StartActivity a, String pkg, Runnable open) {
        // The first call runs under Robolectric's default lax checking, so the market: intent
        // starts even though nothing handles it.
        open.run();
        assertEquals("market://details?id=" + pkg, next(a).getDataString());
        // With checking on, an intent that nothing resolves is refused instead of started, so the
        // second call must fall back to the http page that allowHttp registers.
        shadowOf(app).checkActivities(true);
        allowHttp("http://play.google.com/store/apps/details?id=" + pkg);
        open.run();
        assertEquals("http://play.google.com/store/apps/details?id=" + pkg, next(a).getDataString());
    }

    /**
     * Fires the toolbar's menu_like item as if the user had selected it.
     */
    private static void rate(World_StartActivity a) {
        ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_like, 0);
    }

    /**
     * Only this exact VIEW intent gets a resolve entry, so under strict checking this URL resolves
     * while market: does not.
     */
    private void allowHttp(String url) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "browser";
        info.activityInfo.name = "browser.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), info);
    }

    /**
     * Settling after the tap lets the confirm dialog show, and settling after the positive button
     * lets the resulting start be recorded.
     */
    private static void tapYes(GridView grid) {
        grid.getChildAt(0).findViewById(R.id.app_lay).performClick();
        settle();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }
}
