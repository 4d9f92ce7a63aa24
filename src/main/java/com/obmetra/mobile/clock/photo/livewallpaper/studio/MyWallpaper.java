/*
 * Runs a live wallpaper that draws an analog clock from layered bitmaps and redraws it once a
 * second while it is visible. Each engine reads its settings from several SharedPreferences files:
 * predefined or custom clock, drawable indexes, an optional user photo path, the screen size and
 * the face offset. A surface change reads the stored screen size, loads and scales the bitmaps,
 * then draws one frame. Visibility changes start or stop a handler loop that draws on each whole
 * second. A frame stacks the background, the user photo, the ticks and three rotated hands, and a
 * double tap can open the settings screen.
 */
package com.obmetra.mobile.clock.photo.livewallpaper.studio;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Message;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

@SuppressLint("WrongConstant")
public class MyWallpaper extends WallpaperService {

    /**
     * The framework calls this for each wallpaper instance it shows, so every instance gets its
     * own engine with its own bitmaps and handler.
     */
    public Engine onCreateEngine() {
        return new WallpaperEngine(this);
    }

    public class WallpaperEngine extends Engine {
        final MyWallpaper service;
        Paint paint;
        /**
         * Filled in onSurfaceChanged from the MY_PREF keys SCREEN_WIDTH and SCREEN_HEIGHT, not
         * from the surface size; both default to 1.
         */
        int screenWidth;
        int screenHeight;
        /**
         * loadBitmaps fills these and recycleBitmaps clears them. drawFrame reads background,
         * ticks and all three hands without null checks.
         */
        Bitmap background;
        Bitmap hourHand;
        Bitmap minuteHand;
        Bitmap secondHand;
        Bitmap userImage;
        Bitmap ticks;
        Handler handler;
        /**
         * Width of the scaled ticks bitmap. It is used for both axes, so the face is treated as
         * square when the offset and center are set.
         */
        int faceSize;
        int centerX;
        int centerY;
        /**
         * Top-left corner of the ticks and user photo. When both are -1, drawBackground centers
         * the ticks on the screen.
         */
        int offsetX;
        int offsetY;
        GestureDetector gestureDetector;

        @SuppressLint("HandlerLeak")
        WallpaperEngine(MyWallpaper service) {
            this.service = service;
            // Sets the visibility counter c back to 1 whenever an engine is built.
            // onVisibilityChanged then reloads bitmaps on the next three visible events, raising c
            // to 4.
            service.getSharedPreferences("cc", MODE_PRIVATE).edit().putString("c", "1").apply();
            this.gestureDetector = new GestureDetector(service.getApplicationContext(), new GestureListener());
            // A Handler built with no Looper binds to the thread that builds the engine, so every
            // frame from the loop is drawn on that thread.
            this.handler = new Handler() {
                public void handleMessage(Message msg) {
                    if (msg.what == 0) {
                        try {
                            drawFrame();
                            if (isVisible()) {
                                try {
                                    long delay = TimeUnit.SECONDS.toMillis(1);
                                    // Waits until the next whole wall-clock second: at 345 ms past
                                    // a second the delay is 1000 - 345 = 655 ms, so the second
                                    // hand steps close to the real change.
                                    handler.sendEmptyMessageDelayed(0, delay - System.currentTimeMillis() % delay);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
        }

        /**
         * A separate try around each recycle lets the others still be freed if one throws. Each
         * field is nulled after its bitmap is freed.
         */
        private void recycleBitmaps() {
            if (ticks != null) {
                try {
                    ticks.recycle();
                    ticks = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (hourHand != null) {
                try {
                    hourHand.recycle();
                    hourHand = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (minuteHand != null) {
                try {
                    minuteHand.recycle();
                    minuteHand = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (secondHand != null) {
                try {
                    secondHand.recycle();
                    secondHand = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (background != null) {
                try {
                    background.recycle();
                    background = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (userImage != null) {
                try {
                    userImage.recycle();
                    userImage = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        private void applyPreset(int presetIndex) {
        }

        /**
         * Reads the time once so all three hands show the same instant. At 12:00:00 every hand is
         * drawn unrotated, so the stored hand images point at 12.
         */
        private void drawHands(Canvas c) {
            Calendar calendar = Calendar.getInstance();
            Matrix hourMat = new Matrix();
            // Calendar.HOUR runs 0-11. The hour hand moves 30 degrees per hour plus 0.5 per minute,
            // so 3:30 gives 90 + 15 = 105 degrees.
            hourMat.postRotate((float) (calendar.get(Calendar.HOUR) * 30 + calendar.get(Calendar.MINUTE) * 0.5) % 360.0F, hourHand.getWidth() / 2, hourHand.getHeight() / 2);
            // The rotation is about the bitmap's own center, and the translate then puts that
            // center on (centerX, centerY). A 40x200 hand with center (540, 960) moves by (520,
            // 860).
            hourMat.postTranslate(centerX - hourHand.getWidth() / 2, centerY - hourHand.getHeight() / 2);
            c.drawBitmap(hourHand, hourMat, paint);
            Matrix minMat = new Matrix();
            // Uses whole minutes only, so the minute hand jumps 6 degrees once a minute; 45
            // minutes gives 270 degrees.
            minMat.postRotate(calendar.get(Calendar.MINUTE) * 6 % 360, minuteHand.getWidth() / 2, minuteHand.getHeight() / 2);
            minMat.postTranslate(centerX - minuteHand.getWidth() / 2, centerY - minuteHand.getHeight() / 2);
            c.drawBitmap(minuteHand, minMat, paint);
            Matrix secMat = new Matrix();
            // At 6 degrees per second, 15 seconds gives 90 degrees.
            secMat.postRotate(calendar.get(Calendar.SECOND) * 6 % 360, secondHand.getWidth() / 2, secondHand.getHeight() / 2);
            secMat.postTranslate(centerX - secondHand.getWidth() / 2, centerY - secondHand.getHeight() / 2);
            c.drawBitmap(secondHand, secMat, paint);
        }

        private void drawBackground(Canvas c) {
            Matrix ticksMat = new Matrix();
            // A ticks bitmap 600 wide on a 1080-wide screen centers at x = 240. Any other offset
            // pair places the top-left corner exactly there.
            if (offsetX == -1 && offsetY == -1) {
                try {
                    ticksMat.setTranslate((screenWidth - ticks.getWidth()) / 2, (screenHeight - ticks.getHeight()) / 2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    ticksMat.setTranslate(offsetX, offsetY);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Predefined clocks have no user image
            if (userImage != null) {
                c.drawBitmap(userImage, ticksMat, paint);
            }
            // Drawn after the photo, so the tick marks sit on top of it.
            c.drawBitmap(ticks, ticksMat, paint);
        }

        /**
         * Called from onSurfaceChanged and from each handler tick.
         */
        private void drawFrame() {
            SurfaceHolder holder = getSurfaceHolder();
            Canvas c = holder.lockCanvas();
            // Clears the whole surface first, so transparent parts of the background do not keep
            // hands from the last frame.
            c.drawColor(0, PorterDuff.Mode.CLEAR);
            Matrix bgMat = new Matrix();
            // A background wider than the screen gets a negative x and is cropped evenly: 1200 on
            // a 1080 screen gives x = -60.
            bgMat.setTranslate((screenWidth - background.getWidth()) / 2, (screenHeight - background.getHeight()) / 2);
            c.drawBitmap(background, bgMat, paint);
            this.drawBackground(c);
            this.drawHands(c);
            holder.unlockCanvasAndPost(c);
        }

        /**
         * In every branch the result equals max(targetWidth / sourceWidth, targetHeight /
         * sourceHeight), so the scaled source covers the target in both directions. For example,
         * 2000x3000 into 1080x1920 gives max(0.54, 0.64) = 0.64, which is 1280x1920. 500x800 gives
         * max(2.16, 2.4) = 2.4. 1200x1000, wider only, gives 1920 / 1000 = 1.92. Later checks
         * override earlier ones, and equal sizes give 1 in each branch they reach.
         */
        private float computeScale(int sourceWidth, int sourceHeight, int targetWidth, int targetHeight) {
            float ratio = 1.0F;
            if (sourceWidth >= targetWidth && sourceHeight >= targetHeight) {
                float widthRatio = (float) targetWidth / (float) sourceWidth;
                float heightRatio = (float) targetHeight / (float) sourceHeight;

                try {
                    ratio = Math.max(widthRatio, heightRatio);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (sourceWidth <= targetWidth && sourceHeight <= targetHeight) {
                float widthRatio = (float) targetWidth / (float) sourceWidth;
                float heightRatio = (float) targetHeight / (float) sourceHeight;

                try {
                    ratio = Math.max(widthRatio, heightRatio);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (sourceWidth > targetWidth && sourceHeight <= targetHeight) {
                ratio = (float) targetHeight / (float) sourceHeight;
            }

            if (sourceHeight > targetHeight && sourceWidth <= targetWidth) {
                ratio = (float) targetWidth / (float) sourceWidth;
            }

            return ratio;
        }

        /**
         * Picks drawables from the prefs and scales every layer by one factor. It then sets
         * faceSize, the offsets and the center. screenWidth and screenHeight must already be set,
         * and onSurfaceChanged sets them before its first call.
         */
        void loadBitmaps() {
            Log.e("SET", "BITMAPS");
            // Type 1 in the activity prefs selects a predefined clock, where one index picks every
            // image. Any other value builds a custom clock from separate indexes.
            int selectedType = Integer.parseInt(service.getSharedPreferences("activity", MODE_PRIVATE).getString("type", "0"));
            if (selectedType == 1) {
                try {
                    int bgId = Integer.parseInt(service.getSharedPreferences("predefinedClock", MODE_PRIVATE).getString("pClock", "0"));
                    // Names are built from the index: index 3 gives bg3, ticks_c3, hour_3, min_3
                    // and sec_3. getIdentifier returns 0 for a name with no matching drawable.
                    background = BitmapFactory.decodeResource(service.getResources(), service.getResources().getIdentifier("bg" + bgId, "drawable", service.getPackageName()));
                    ticks = BitmapFactory.decodeResource(service.getResources(), service.getResources().getIdentifier("ticks_c" + bgId, "drawable", service.getPackageName()));
                    hourHand = BitmapFactory.decodeResource(service.getResources(), service.getResources().getIdentifier("hour_" + bgId, "drawable", service.getPackageName()));
                    minuteHand = BitmapFactory.decodeResource(service.getResources(), service.getResources().getIdentifier("min_" + bgId, "drawable", service.getPackageName()));
                    secondHand = BitmapFactory.decodeResource(service.getResources(), service.getResources().getIdentifier("sec_" + bgId, "drawable", service.getPackageName()));
                    // Predefined clocks have no user image, so one left from a custom clock goes.
                    userImage = null;
                    this.applyPreset(bgId);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    String imagePath = null;
                    // One hands index picks all three hand images, so they always come from the
                    // same set.
                    int bgIndex = Integer.parseInt(service.getSharedPreferences("previewBG", MODE_PRIVATE).getString("BG", "1"));
                    int ticksIndex = Integer.parseInt(service.getSharedPreferences("previewTicks", MODE_PRIVATE).getString("ticks", "1"));
                    int handsIndex = Integer.parseInt(service.getSharedPreferences("previewHands", MODE_PRIVATE).getString("hands", "1"));
                    int presetIndex = Integer.parseInt(service.getSharedPreferences("previewWidgets", MODE_PRIVATE).getString("widgets", "1"));
                    background = BitmapFactory.decodeResource(service.getResources(), service.getResources().getIdentifier("bg" + bgIndex, "drawable", service.getPackageName()));
                    ticks = BitmapFactory.decodeResource(service.getResources(), service.getResources().getIdentifier("ticks_c" + ticksIndex, "drawable", service.getPackageName()));
                    hourHand = BitmapFactory.decodeResource(service.getResources(), service.getResources().getIdentifier("hour_" + handsIndex, "drawable", service.getPackageName()));
                    minuteHand = BitmapFactory.decodeResource(service.getResources(), service.getResources().getIdentifier("min_" + handsIndex, "drawable", service.getPackageName()));
                    secondHand = BitmapFactory.decodeResource(service.getResources(), service.getResources().getIdentifier("sec_" + handsIndex, "drawable", service.getPackageName()));

                    // A filterPosition other than -1 selects the filtered photo path,
                    // myImageFilter. Otherwise the original path, myImage, is used.
                    int filterIndex = service.getSharedPreferences("MY_PREF", MODE_PRIVATE).getInt("filterPosition", -1);
                    if (filterIndex != -1) {
                        try {
                            imagePath = service.getSharedPreferences("MY_PREF", MODE_PRIVATE).getString("myImageFilter", "noImage");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            imagePath = service.getSharedPreferences("MY_PREF", MODE_PRIVATE).getString("myImage", "noImage");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    userImage = BitmapFactory.decodeFile(imagePath);
                    // Sized to the ticks so it sits exactly under them with the same matrix in
                    // drawBackground. With no readable image the face is drawn without one.
                    if (userImage != null) {
                        userImage = Bitmap.createScaledBitmap(userImage, ticks.getWidth(), ticks.getHeight(), true);
                    }
                    this.applyPreset(presetIndex);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            // The same factor, taken from the background against the screen, is used for every
            // layer, so ticks and hands keep their size relative to the background. A 540x960
            // background on 1080x1920 gives 2.0, and 300-wide ticks become 600.
            float scale = this.computeScale(background.getWidth(), background.getHeight(), screenWidth, screenHeight);
            if (scale != 1.0F) {
                try {
                    // The int cast truncates the sizes: 301 * 1.5 = 451.5 becomes 451.
                    background = Bitmap.createScaledBitmap(background, (int) (background.getWidth() * scale), (int) (background.getHeight() * scale), true);
                    ticks = Bitmap.createScaledBitmap(ticks, (int) (ticks.getWidth() * scale), (int) (ticks.getHeight() * scale), true);
                    hourHand = Bitmap.createScaledBitmap(hourHand, (int) (hourHand.getWidth() * scale), (int) (hourHand.getHeight() * scale), true);
                    minuteHand = Bitmap.createScaledBitmap(minuteHand, (int) (minuteHand.getWidth() * scale), (int) (minuteHand.getHeight() * scale), true);
                    secondHand = Bitmap.createScaledBitmap(secondHand, (int) (secondHand.getWidth() * scale), (int) (secondHand.getHeight() * scale), true);
                    userImage = Bitmap.createScaledBitmap(userImage, (int) (userImage.getWidth() * scale), (int) (userImage.getHeight() * scale), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            faceSize = ticks.getWidth();
            // A predefined clock is centered and returns early, ignoring any saved X and Y. A
            // 600-wide face on 1080x1920 gets offset (240, 660) and center (540, 960).
            if (Integer.parseInt(service.getSharedPreferences("activity", MODE_PRIVATE).getString("type", "0")) == 1) {
                try {
                    offsetX = screenWidth / 2 - faceSize / 2;
                    offsetY = screenHeight / 2 - faceSize / 2;
                    centerX = faceSize / 2 + offsetX;
                    centerY = faceSize / 2 + offsetY;
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A custom clock uses the saved X and Y. With nothing saved, it falls back to the same
            // centered position.
            offsetX = service.getSharedPreferences("MY_PREF", MODE_PRIVATE).getInt("X", screenWidth / 2 - faceSize / 2);
            offsetY = service.getSharedPreferences("MY_PREF", MODE_PRIVATE).getInt("Y", screenHeight / 2 - faceSize / 2);
            centerX = faceSize / 2 + offsetX;
            centerY = faceSize / 2 + offsetY;
        }

        /**
         * Pending ticks are removed before the bitmaps are freed, so a queued frame does not run
         * after the fields are cleared.
         */
        public void onDestroy() {
            super.onDestroy();
            handler.removeMessages(0);
            this.recycleBitmaps();
            Log.e("TAG", "DESTROY");
        }

        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Log.e("TAG", "SURFACE CHANGE");
            screenWidth = service.getSharedPreferences("MY_PREF", MODE_PRIVATE).getInt("SCREEN_WIDTH", 1);
            screenHeight = service.getSharedPreferences("MY_PREF", MODE_PRIVATE).getInt("SCREEN_HEIGHT", 1);
            // Bitmap filtering and anti-aliasing smooth the rotated hands and the scaled layers.
            this.paint = new Paint();
            this.paint.setFilterBitmap(true);
            this.paint.setAntiAlias(true);
            // Bitmaps are loaded again on every surface change, and one frame is drawn at once
            // without waiting for the next tick.
            this.loadBitmaps();
            this.drawFrame();
        }

        public void onSurfaceCreated(SurfaceHolder holder) {
            Log.e("TAG", "SURFACE CREATE");
            super.onSurfaceCreated(holder);
        }

        /**
         * Drops any queued tick so nothing is drawn after the surface is gone.
         */
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            this.handler.removeMessages(0);
            Log.e("TAG", "SURFACE DESTROY");
        }

        public void onTouchEvent(MotionEvent event) {
            super.onTouchEvent(event);
            this.gestureDetector.onTouchEvent(event);
        }

        /**
         * The c counter in the cc prefs limits reloads on becoming visible. Values 1 to 3 reload
         * the bitmaps and store one more, and at 4 or above only the loop restarts.
         */
        public void onVisibilityChanged(boolean visible) {
            int count = Integer.parseInt(service.getSharedPreferences("cc", MODE_PRIVATE).getString("c", "1"));
            Log.e("COUNT", count + "");
            if (visible) {
                if (count < 4) {
                    try {
                        ++count;
                        loadBitmaps();
                        service.getSharedPreferences("cc", MODE_PRIVATE).edit().putString("c", String.valueOf(count)).apply();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                try {
                    // Starts the loop at once, and the handler then keeps it on whole seconds. The
                    // return skips the removeMessages below.
                    this.handler.sendEmptyMessage(0);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Reached when the wallpaper is hidden, so no frames are drawn while it is off screen.
            this.handler.removeMessages(0);
        }

        private class GestureListener extends GestureDetector.SimpleOnGestureListener {
            private GestureListener() {
            }

            /**
             * GestureDetector reports the rest of a gesture, including double taps, only when
             * onDown returns true.
             */
            public boolean onDown(MotionEvent e) {
                return true;
            }

            public boolean onDoubleTap(MotionEvent e) {
                Log.d("Double Tap", "Tapped at: (" + e.getX() + "," + e.getY() + ")");
                // The cbx setting, true by default, decides whether a double tap opens
                // World_Wallpaper_Settings.
                if (service.getSharedPreferences("MY_PREF", MODE_PRIVATE).getBoolean("cbx", true)) {
                    try {
                        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service
                        // context. FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing
                        // settings screen.
                        service.startActivity(new Intent(service, World_Wallpaper_Settings.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                return true;
            }
        }
    }
}
