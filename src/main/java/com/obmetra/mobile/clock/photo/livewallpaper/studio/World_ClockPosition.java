/*
 * Lets the user drag a preview of the composed clock (saved photo, tick ring and hands layered
 * into one bitmap) over the chosen background, and stores where it was dropped. onCreate reads the
 * screen metrics and views, then loadPreviewImages builds the preview from indices and paths kept
 * in SharedPreferences and places it at the stored X and Y, or centred when none are stored. A
 * touch listener moves the preview, and the reset button recentres it. The imgBack button writes
 * the current X and Y to MY_PREF and finishes, either at once or after the interstitial closes.
 */
package com.obmetra.mobile.clock.photo.livewallpaper.studio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

@SuppressLint("NewApi")
public class World_ClockPosition extends Activity {
    /**
     * touchOffsetX and touchOffsetY hold the gap between the finger's raw screen position and the
     * preview's X and Y. They are taken on ACTION_DOWN so the view keeps its grip point while
     * dragged.
     */
    int touchOffsetX;
    int touchOffsetY;

    ImageView clockPreview;

    Button resetButton;

    /**
     * Filled in onCreate before loadPreviewImages runs. Its pixel sizes bound dragging and give
     * the centred default position.
     */
    DisplayMetrics displayMetrics;

    RelativeLayout rootLayout;

    ImageView backButton, backImage;

    /**
     * Created and loaded in setupAds. The imgBack handler shows it when loaded, and its onAdClosed
     * saves the position and finishes.
     */
    InterstitialAd interstitialAd;

    /**
     * Returns the factor that makes a width by height image cover a maxWidth by maxHeight area. It
     * uses the larger of the two ratios when the image is bigger or smaller on both axes,
     * otherwise the ratio that grows the short axis to fill. Example: 1200x2400 on a 1080x1920
     * screen gives max(0.9, 0.8) = 0.9, so 1080x2160.
     */
    private float fitScale(int width, int height, int maxWidth, int maxHeight) {
        // This branch is checked first, so an exact match on both sides returns max(1, 1) = 1
        // here.
        if (width >= maxWidth && height >= maxHeight) {
            float scaleWidth = (float) maxWidth / width;
            float scaleHeight = (float) maxHeight / height;
            try {
                return Math.max(scaleWidth, scaleHeight);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (StackOverflowError e) {
                e.printStackTrace();
            }
        }
        // Both sides no larger: e.g. 540x800 on 1080x1920 gives max(2.0, 2.4) = 2.4, so 1296x1920.
        if (width <= maxWidth && height <= maxHeight) {
            float scaleWidth = (float) maxWidth / width;
            float scaleHeight = (float) maxHeight / height;
            try {
                return Math.max(scaleWidth, scaleHeight);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (StackOverflowError e) {
                e.printStackTrace();
            }
        }
        // Wider but not taller: scale by height, e.g. 1200x1600 on 1080x1920 gives 1.2, so
        // 1440x1920, which overflows in width.
        if (width > maxWidth && height <= maxHeight) {
            return (float) maxHeight / height;
        }
        // Taller but not wider: scale by width, a factor of at least 1.
        if (height > maxHeight && width <= maxWidth) {
            return (float) maxWidth / width;
        }

        return 1f;
    }

    /**
     * Moves the preview to the screen centre using its laid-out size, e.g. 1080 wide with a
     * 600-pixel view gives X 240; integer division drops halves. Nothing is saved here; the spot
     * is stored only when imgBack is pressed.
     */
    private void centerPreview() {
        try {
            clockPreview.setX((displayMetrics.widthPixels / 2) - (clockPreview.getWidth() / 2));
            clockPreview.setY((displayMetrics.heightPixels / 2) - (clockPreview.getHeight() / 2));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the preview bitmap and places it. It needs displayMetrics and clockPreview to be set
     * first.
     */
    private void loadPreviewImages() {

        // The background, tick and hand choices are stored as strings and parsed to ints, so each
        // must hold digits. Absent ones default to 1.
        SharedPreferences bgPref = getSharedPreferences("previewBG", MODE_PRIVATE);
        int bgIndex = Integer.parseInt(bgPref.getString("BG", "1"));

        SharedPreferences ticksPref = getSharedPreferences("previewTicks", MODE_PRIVATE);
        int ticksIndex = Integer.parseInt(ticksPref.getString("ticks", "1"));

        SharedPreferences handsPref = getSharedPreferences("previewHands", MODE_PRIVATE);
        int handsIndex = Integer.parseInt(handsPref.getString("hands", "1"));


        String imagePath = null;
        // A filterPosition of -1 selects the unfiltered photo path under myImage; any other value
        // selects the path under myImageFilter.
        if (getSharedPreferences("MY_PREF", MODE_PRIVATE).getInt("filterPosition", -1) == -1) {

            try {
                imagePath = getSharedPreferences("MY_PREF", MODE_PRIVATE).getString("myImage", "noImage");
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (StackOverflowError e) {
                e.printStackTrace();
            }
        } else {

            try {
                imagePath = getSharedPreferences("MY_PREF", MODE_PRIVATE).getString("myImageFilter", "noImage");
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (StackOverflowError e) {
                e.printStackTrace();
            }
        }
        Bitmap photo = BitmapFactory.decodeFile(imagePath);
        // With no photo saved, or its file gone or unreadable, the bundled temp_image stands in.
        if (photo == null) {
            photo = BitmapFactory.decodeResource(getResources(), R.drawable.temp_image);
        }

        // Drawable names are built from the indices, e.g. index 3 gives bg3, ticks_c3 and
        // hands_3_custom. Each must exist as a drawable in this package.
        Bitmap imgBg = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("bg" + bgIndex, "drawable", getPackageName()));
        Bitmap imgTicks = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("ticks_c" + ticksIndex, "drawable", getPackageName()));
        Bitmap imgHand = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("hands_" + handsIndex + "_custom", "drawable", getPackageName()));
        // The photo is resized to the hand image's size so the layers share one frame when drawn
        // at the origin.
        photo = Bitmap.createScaledBitmap(photo, imgHand.getWidth(), imgHand.getHeight(), true);
        // One factor, taken from the background against the screen, is applied to all four bitmaps
        // so they keep their relative sizes.
        float scale = fitScale(imgBg.getWidth(), imgBg.getHeight(), displayMetrics.widthPixels, displayMetrics.heightPixels);

        // A factor of exactly 1 skips rescaling, e.g. when the background matches the screen.
        if (scale != 1f) {
            try {
                imgBg = Bitmap.createScaledBitmap(imgBg, (int) (imgBg.getWidth() * scale), (int) (imgBg.getHeight() * scale), true);
                imgTicks = Bitmap.createScaledBitmap(imgTicks, (int) (imgTicks.getWidth() * scale), (int) (imgTicks.getHeight() * scale), true);
                photo = Bitmap.createScaledBitmap(photo, (int) (photo.getWidth() * scale), (int) (photo.getHeight() * scale), true);
                imgHand = Bitmap.createScaledBitmap(imgHand, (int) (imgHand.getWidth() * scale), (int) (imgHand.getHeight() * scale), true);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (StackOverflowError e) {
                e.printStackTrace();
            }
        }

        // imgBg stays in use as the layout background, so unlike the other three it is not
        // recycled below.
        rootLayout.setBackground(new BitmapDrawable(imgBg));
        // The overlay takes the scaled hand size, so any part of the ticks beyond it is clipped at
        // the right and bottom.
        Bitmap bmOverlay = Bitmap.createBitmap(imgHand.getWidth(), imgHand.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bmOverlay);
        // Draw order sets stacking: the photo is at the bottom, the ticks go over it, and the
        // hands are on top.
        canvas.drawBitmap(photo, new Matrix(), null);
        canvas.drawBitmap(imgTicks, new Matrix(), null);
        canvas.drawBitmap(imgHand, new Matrix(), null);

        clockPreview.setImageBitmap(bmOverlay);

        // Stored X and Y win. Without them the overlay is centred, e.g. a 1080 screen and a 600
        // overlay give 240.
        int x = getSharedPreferences("MY_PREF", MODE_PRIVATE).getInt("X", ((displayMetrics.widthPixels / 2) - (bmOverlay.getWidth() / 2)));
        int y = getSharedPreferences("MY_PREF", MODE_PRIVATE).getInt("Y", ((displayMetrics.heightPixels / 2) - (bmOverlay.getHeight() / 2)));

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // The position is applied as margins inside the RelativeLayout, so later getX readings
        // start from it and add any drag translation.
        lp.leftMargin = x;
        lp.topMargin = y;
        clockPreview.setLayoutParams(lp);

        // The source layers are no longer needed once they are drawn into bmOverlay.
        imgTicks.recycle();
        imgHand.recycle();
        photo.recycle();
    }


    /**
     * Runs first in onCreate, before the imgBack handler that reads interstitialAd can fire.
     */
    private void setupAds() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdLoaded() {
            }

            // Closing the ad saves the preview's current X and Y, cast down to ints, then
            // finishes.
            @Override
            public void onAdClosed() {
                World_ClockPosition.this.getSharedPreferences("MY_PREF", MODE_PRIVATE).edit().putInt("X", (int) clockPreview.getX()).apply();
                World_ClockPosition.this.getSharedPreferences("MY_PREF", MODE_PRIVATE).edit().putInt("Y", (int) clockPreview.getY()).apply();
                finish();
            }
        });
        AdRequest ad = new AdRequest.Builder().build();
        interstitialAd.loadAd(ad);
    }

    /**
     * When the preview has moved, back does nothing, and the user leaves through imgBack, which
     * saves. The stored values are ints compared against the float getX, so a drag ending on a
     * fractional coordinate also counts as moved.
     */
    @Override
    public void onBackPressed() {

        // leave only when the preview was not moved away from its saved position
        if (getSharedPreferences("MY_PREF", MODE_PRIVATE).getInt("X", ((displayMetrics.widthPixels / 2) - (clockPreview.getWidth() / 2))) == clockPreview.getX() && getSharedPreferences("MY_PREF", MODE_PRIVATE).getInt("Y", ((displayMetrics.heightPixels / 2) - (clockPreview.getHeight() / 2))) == clockPreview.getY()) {

            try {
                finish();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (StackOverflowError e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.world_clock_position);

        setupAds();

        // Metrics are read before loadPreviewImages, which scales and positions with them.
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        rootLayout = (RelativeLayout) findViewById(R.id.activity_clock_position);

        resetButton = (Button) findViewById(R.id.btnReset);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This only recentres the preview; the saved position changes only when imgBack is
                // pressed.
                centerPreview();
            }
        });

        backImage = (ImageView) findViewById(R.id.imgback);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The imgback view behaves like the system back key, so it also finishes only when
                // the preview is unmoved.
                World_ClockPosition.this.onBackPressed();
            }
        });

        backButton = (ImageView) findViewById(R.id.imgBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // When isLoaded() returns true, show() is called and closing is left to the listener's onAdClosed(),
                // which saves the position. Otherwise the position is saved here directly.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    // X and Y are truncated to ints with a cast, matching what onAdClosed writes.
                    World_ClockPosition.this.getSharedPreferences("MY_PREF", MODE_PRIVATE).edit().putInt("X", (int) clockPreview.getX()).apply();
                    World_ClockPosition.this.getSharedPreferences("MY_PREF", MODE_PRIVATE).edit().putInt("Y", (int) clockPreview.getY()).apply();
                    finish();
                }

            }
        });

        clockPreview = (ImageView) findViewById(R.id.imgClockPreview);
        // clockPreview must be found first, since loadPreviewImages sets its bitmap and layout.
        loadPreviewImages();

        clockPreview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                // ACTION_MASK strips the pointer index bits so only the action kind is switched
                // on. Other actions are ignored.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        // Example: view X 200 with the finger at raw X 350 gives an offset of
                        // -150, so moving the finger to 400 puts the view at 250.
                        touchOffsetX = ((int) (clockPreview.getX() - event.getRawX()));
                        touchOffsetY = ((int) (clockPreview.getY() - event.getRawY()));
                        Log.e("TAG", clockPreview.getX() + " " + clockPreview.getY());
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Each axis moves only while the new value stays strictly between 0 and
                        // the screen size minus the view's size. A step past an edge leaves that
                        // axis where it was, while the other axis can still move.
                        if ((event.getRawX() + touchOffsetX) < displayMetrics.widthPixels - clockPreview.getWidth() && (event.getRawX() + touchOffsetX) > 0)
                            try {
                                clockPreview.setX(event.getRawX() + touchOffsetX);
                            } catch (OutOfMemoryError e) {
                                e.printStackTrace();
                            } catch (ArrayIndexOutOfBoundsException e) {
                                e.printStackTrace();
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            } catch (Resources.NotFoundException e) {
                                e.printStackTrace();
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            } catch (StackOverflowError e) {
                                e.printStackTrace();
                            }
                        if ((event.getRawY() + touchOffsetY) < displayMetrics.heightPixels - clockPreview.getHeight() && (event.getRawY() + touchOffsetY) > 0)
                            try {
                                clockPreview.setY(event.getRawY() + touchOffsetY);
                            } catch (OutOfMemoryError e) {
                                e.printStackTrace();
                            } catch (ArrayIndexOutOfBoundsException e) {
                                e.printStackTrace();
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            } catch (Resources.NotFoundException e) {
                                e.printStackTrace();
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            } catch (StackOverflowError e) {
                                e.printStackTrace();
                            }
                        break;
                }
                // Returning true consumes the DOWN, which keeps the gesture's MOVE events coming
                // to this listener.
                return true;
            }
        });

    }

}
