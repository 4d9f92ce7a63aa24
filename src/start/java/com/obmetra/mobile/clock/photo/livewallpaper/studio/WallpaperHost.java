package com.obmetra.mobile.clock.photo.livewallpaper.studio;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.service.wallpaper.WallpaperService;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.lang.reflect.Field;

/**
 * The host's part of a live wallpaper under Robolectric, where no window manager attaches a
 * surface: it lets the engine draw, hands its holder a Surface whose canvas draws into
 * {@link #frame}, and reports the surface and visibility changes as the system would.
 */
public class WallpaperHost {
    public final Bitmap frame;
    public final MyWallpaper.WallpaperEngine engine;
    public final SurfaceHolder holder;

    public WallpaperHost(MyWallpaper service, int width, int height) throws ReflectiveOperationException {
        frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        engine = (MyWallpaper.WallpaperEngine) service.onCreateEngine();
        holder = engine.getSurfaceHolder();
        set(WallpaperService.Engine.class, engine, "mDrawingAllowed", true);
        set(holder.getClass().getSuperclass(), holder, "mSurface", new Surface() {
            @Override
            public Canvas lockCanvas(Rect dirty) {
                return new Canvas(frame);
            }

            @Override
            public void unlockCanvasAndPost(Canvas canvas) {
            }
        });
    }

    /** Surface created and sized, then the wallpaper made visible. */
    public void show() throws ReflectiveOperationException {
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, frame.getWidth(), frame.getHeight());
        setVisible(true);
    }

    public void setVisible(boolean visible) throws ReflectiveOperationException {
        set(WallpaperService.Engine.class, engine, "mReportedVisible", visible);
        engine.onVisibilityChanged(visible);
    }

    private static void set(Class<?> type, Object target, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
