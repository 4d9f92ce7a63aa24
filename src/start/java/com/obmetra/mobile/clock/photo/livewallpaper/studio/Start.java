package com.obmetra.mobile.clock.photo.livewallpaper.studio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import applist.AppListServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a phone would, with Robolectric as the host: Splash from the launcher on to
 * the start screen (the app-list stand-in serving stubs/applist), then MyWallpaper bound, its
 * engine given a surface, sized and made visible. Writes target/start-screen.png and
 * target/wallpaper-frame.png. Run: mvn test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        AppListServer server = new AppListServer(new File("stubs/applist/catalogue.json"), 0);
        System.setProperty("applist.url", server.url());
        try {
            Activity splash = Robolectric.buildActivity(Splash.class).setup().get();
            System.out.println("Showing: Splash");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            Intent next = shadowOf(splash).getNextStartedActivity();
            Activity start = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            settle(3000);
            System.out.println("Showing: " + start.getClass().getSimpleName());
            write(draw(start.getWindow().getDecorView()), "target/start-screen.png");

            MyWallpaper service = Robolectric.setupService(MyWallpaper.class);
            WallpaperHost host = new WallpaperHost(service, start.getResources().getDisplayMetrics().widthPixels,
                    start.getResources().getDisplayMetrics().heightPixels);
            host.show();
            settle(200);
            System.out.println("Showing: MyWallpaper");
            write(host.frame, "target/wallpaper-frame.png");
        } finally {
            server.stop();
        }
    }

    /** Lets background work (app list, images) finish and its results reach the main thread. */
    static void settle(long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 50) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    static void write(Bitmap bitmap, String path) throws IOException {
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + path);
    }
}
