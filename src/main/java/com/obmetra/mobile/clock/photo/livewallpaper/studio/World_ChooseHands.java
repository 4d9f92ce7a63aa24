/*
 * Lets the user pick a clock hands style from a vertical list and redraws a preview of the
 * composed clock face after each pick. A tap passes through HandsItemTouchListener to the handler
 * in onCreate. That handler maps the row to a hands number, saves it under "hands" in the
 * "previewHands" preferences, and rebuilds the preview from that value plus the stored background,
 * ticks and photo. The "ADH" flag in the "native" preferences decides whether a native ad row
 * shifts the row numbers, and it is written as "0" on create and on leaving. A banner and an
 * interstitial load in onCreate, and leaving frees the preview and shows the interstitial if it
 * has loaded.
 */
package com.obmetra.mobile.clock.photo.livewallpaper.studio;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.obmetra.mobile.clock.photo.livewallpaper.studio.adapter.HandsAdapter;

public class World_ChooseHands extends Activity {

    ImageView backButton, previewImage, backHandsButton;
    Bitmap previewBitmap;
    HandsAdapter adapter;
    RecyclerView handsRecycler;
    TextView clockHandsText;
    InterstitialAd interstitialAd;
    /**
     * Row index taken by the native ad row when ADH reads 1. It is read from the
     * native_hands_position string resource in onCreate.
     */
    int nativeHandsPosition = 0;

    /**
     * Any exception from onBackPressed is printed instead of propagating.
     */
    private void goBack() {
        try {
            onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Row pos is 0-based and stored 1-based, so pos 2 becomes "3" and draws hands_3_custom. The
     * write comes first, so the pick is saved even if loadPreview throws, in which case
     * setSelected is skipped.
     */
    private void selectHands(int pos) {
        SharedPreferences previewHands =
                getSharedPreferences("previewHands", Context.MODE_PRIVATE);
        previewHands.edit().putString("hands", String.valueOf(pos + 1)).apply();

        loadPreview();
        adapter.setSelected(pos);
    }

    /**
     * Layers the background, the saved photo, the ticks and the hands into previewBitmap, then
     * shows it. The photo is scaled to the tick image's size, and missing style numbers default to
     * "1".
     */
    private void loadPreview() {
        String pathImage = null;

        int filterPosition = getSharedPreferences("MY_PREF", Context.MODE_PRIVATE).getInt("filterPosition", -1);

        if (filterPosition != -1) {
            try {
                pathImage = getSharedPreferences("MY_PREF", MODE_PRIVATE).getString("myImageFilter", "noImage");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                pathImage = getSharedPreferences("MY_PREF", MODE_PRIVATE).getString("myImage", "noImage");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Bitmap imgBitmap = null;
        if (pathImage.equals("noImage")) {
            try {
                imgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.temp_image);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                imgBitmap = BitmapFactory.decodeFile(pathImage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A saved file that is gone or cannot be decoded gets the same placeholder.
        if (imgBitmap == null) {
            imgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.temp_image);
        }

        SharedPreferences previewBG, previewTicks, previewHands;

        String preBg, preTicks, preHands;
        previewBG =
                getSharedPreferences("previewBG", Context.MODE_PRIVATE);
        preBg = previewBG.getString("BG", "1");

        previewTicks =
                getSharedPreferences("previewTicks", Context.MODE_PRIVATE);
        preTicks = previewTicks.getString("ticks", "1");

        previewHands =
                getSharedPreferences("previewHands", Context.MODE_PRIVATE);
        preHands = previewHands.getString("hands", "1");

        int bgValue = Integer.parseInt(preBg);
        int ticksValue = Integer.parseInt(preTicks);
        int handsValue = Integer.parseInt(preHands);

        Bitmap bg = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier(
                "clock_background_" + bgValue, "drawable", getPackageName()));
        Bitmap ticks = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier(
                "ticks_c" + ticksValue, "drawable", getPackageName()));
        Bitmap hands = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier(
                "hands_" + handsValue + "_custom", "drawable", getPackageName()));

        // Every layer shares the tick image's size and is drawn at the top-left corner.
        Bitmap result = Bitmap.createScaledBitmap(imgBitmap, ticks.getWidth(), ticks.getHeight(), true);

        previewBitmap = Bitmap.createBitmap(ticks.getWidth(), ticks.getHeight(), bg.getConfig());
        Canvas canvas = new Canvas(previewBitmap);
        canvas.drawBitmap(bg, new Matrix(), null);
        canvas.drawBitmap(result, new Matrix(), null);
        canvas.drawBitmap(ticks, new Matrix(), null);
        canvas.drawBitmap(hands, new Matrix(), null);

        previewImage.setImageBitmap(previewBitmap);

        // The sources can be freed because their pixels are already drawn into previewBitmap.
        bg.recycle();
        result.recycle();
        ticks.recycle();
        hands.recycle();
    }

    /**
     * The banner view comes from the layout, so this must run after setContentView.
     */
    private void loadAds() {
        AdRequest adRequest = new AdRequest.Builder().build();

        AdView mAdView = findViewById(R.id.google_ad_banner);
        mAdView.loadAd(adRequest);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial));
        interstitialAd.setAdListener(new AdListener() {
            // The onAdClosed() callback requests a fresh interstitial on the same object.
            @Override
            public void onAdClosed() {
                reloadInterstitial();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdLoaded() {

            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());

    }

    /**
     * Loads into the same object, so the listener set in loadAds stays attached.
     */
    private void reloadInterstitial() {
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    private void showInterstitial() {

        // Shown only when isLoaded() holds. Otherwise leaving the screen just finishes.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Does not call the superclass. It frees the preview, writes ADH as "0", shows the
     * interstitial only if it has loaded, then finishes.
     */
    @Override
    public void onBackPressed() {
        // The bitmap is taken off the view, recycled and the field nulled, so a second back press
        // skips it.
        if (previewBitmap != null) {
            try {
                previewImage.setImageDrawable(null);
                previewBitmap.recycle();
                previewBitmap = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        SharedPreferences native_preference =
                getSharedPreferences("native", Context.MODE_PRIVATE);
        // Written as "0" so later reads of ADH take the unshifted path until something sets it to
        // 1.
        native_preference.edit().putString("ADH", "0").apply();

        showInterstitial();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.world_choose_hands);

        loadAds();
        clockHandsText = findViewById(R.id.txtClockHands);

        // The resource string must parse as an integer, or onCreate throws.
        nativeHandsPosition = Integer.parseInt(getString(R.string.native_hands_position));

        SharedPreferences native_preference =
                getSharedPreferences("native", Context.MODE_PRIVATE);
        native_preference.edit().putString("ADH", "0").apply();

        adapter = new HandsAdapter(this);
        handsRecycler = findViewById(R.id.recyclerChooseHands);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        handsRecycler.setLayoutManager(layoutManager);
        handsRecycler.setAdapter(adapter);
        handsRecycler.addOnItemTouchListener(new HandsItemTouchListener(getApplicationContext(), handsRecycler,
                new HandsItemClickListener() {
                    @Override
                    public void onItemLongClick(View view, int position) {

                    }

                    @Override
                    public void onItemClick(View view, int position) {
                        // Read on each tap, so a change to ADH while the screen is open takes
                        // effect.
                        int native_ad =
                                Integer.parseInt(getSharedPreferences("native", Context.MODE_PRIVATE).getString("ADH", "0"));

                        if (native_ad != 1) {
                            try {
                                selectHands(position);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // A tap on the ad row itself selects nothing.
                            if (position != nativeHandsPosition) {
                                try {
                                    Log.e("TAG", String.valueOf(position) + " " + "HANDS");
                                    // Rows after the native ad row are shifted down by one
                                    if (position < nativeHandsPosition) {
                                        try {
                                            selectHands(position);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        // Example with nativeHandsPosition 4: row 3 selects 3 and
                                        // stores "4", while row 6 selects 5 and stores "6".
                                        try {
                                            selectHands(position - 1);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }));

        // Calls onBackPressed directly; the second back button goes through goBack.
        backButton = findViewById(R.id.imgback);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        previewImage = findViewById(R.id.imgPreviewHands);
        backHandsButton = findViewById(R.id.imgBackHands);
        backHandsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        // previewImage has been found above, so the first preview can be drawn from the saved
        // choices.
        loadPreview();

    }

    /**
     * Requests garbage collection after teardown; the runtime is free to ignore the request.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        System.gc();
        Runtime.getRuntime().gc();
    }

    /**
     * Receives the touched row view and its adapter position.
     */
    public interface HandsItemClickListener {
        void onItemLongClick(View childView, int position);

        void onItemClick(View childView, int position);
    }

    /**
     * Detects taps and long presses the same way as the ticks screen. Here, though, an exception
     * from the item click handler is caught and printed.
     */
    public static class HandsItemTouchListener implements RecyclerView.OnItemTouchListener {

        private HandsItemClickListener listener;

        private GestureDetector gestureDetector;

        public HandsItemTouchListener(Context context, final RecyclerView recyclerView,
                                      final HandsItemClickListener listener) {
            this.listener = listener;
            // Returning true from onSingleTapUp makes the detector report a completed tap, which
            // triggers onItemClick.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }

                public void onLongPress(MotionEvent e) {
                    View child =
                            recyclerView.findChildViewUnder(e.getX(), e.getY());

                    if (child != null && listener != null) {
                        try {
                            listener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            });
        }

        /**
         * Every event feeds the detector. Returning false lets the RecyclerView keep handling
         * scrolls and row touches.
         */
        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            View child = rv.findChildViewUnder(e.getX(), e
                    .getY());
            if (child != null && listener != null && gestureDetector.onTouchEvent(e)) {
                try {
                    listener.onItemClick(child, rv.getChildAdapterPosition(child));
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            return false;
        }

        /**
         * Not reached, since onInterceptTouchEvent never claims the touch stream.
         */
        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }
}
