/*
 * Lets the user pick a clock tick style from a vertical list and redraws a preview of the composed
 * clock face after each pick. A tap goes through TicksItemTouchListener to the click handler in
 * onCreate. That handler maps the row to a tick number, saves it as text under "ticks" in the
 * "previewTicks" preferences, and rebuilds the preview from that value plus the stored background,
 * hands and photo. The "ADT" flag in the "native" preferences decides whether a native ad row
 * shifts the row numbers, and this screen writes it as "0" on create and on leaving. Ads start
 * loading in onCreate, and leaving frees the preview bitmap and shows a loaded interstitial before
 * finishing.
 */
package com.obmetra.mobile.clock.photo.livewallpaper.studio;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.obmetra.mobile.clock.photo.livewallpaper.studio.adapter.TicksAdapter;

import java.util.ArrayList;
import java.util.List;

public class World_ChooseClockTicks extends Activity {

    ImageView backButton, previewImage, backTicksButton;
    RecyclerView ticksRecycler;
    TicksAdapter adapter;
    TextView clockTickText;
    Bitmap previewBitmap;
    InterstitialAd interstitialAd;
    /**
     * Row index held by the native ad row when the "ADT" flag reads 1. It is parsed from the
     * native_ticks_position string resource in onCreate and is 0 until then.
     */
    int nativeTicksPosition = 0;
    private com.facebook.ads.InterstitialAd fbInterstitialAd;
    /**
     * Kept in a field so the load callback can check that the ad it receives is the one now held
     * here.
     */
    private NativeBannerAd smallNativeAd;
    /**
     * Set only once a native ad has loaded: nativeAdView is inflated into nativeAdContainer.
     */
    private LinearLayout nativeAdView, nativeAdContainer;

    /**
     * Used by the second back button; any exception thrown by onBackPressed is printed instead of
     * propagating.
     */
    private void goBack() {
        try {
            onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rows are 0-based and tick numbers 1-based, so pos 0 is stored as "1" and later drawn from
     * ticks_c1. The preference is written before loadPreview, so the choice is kept even if
     * drawing throws. In that case adapter.setSelected is skipped.
     */
    private void selectTick(int pos) {
        SharedPreferences previewTicks =
                getSharedPreferences("previewTicks", Context.MODE_PRIVATE);
        // apply() updates the in-memory preferences at once, so the loadPreview call below already
        // reads the new value.
        previewTicks.edit().putString("ticks", String.valueOf(pos + 1)).apply();

        loadPreview();
        adapter.setSelected(pos);
    }

    /**
     * Fills the native banner layout from the loaded ad and adds it to native_ad_container.
     * unregisterView runs first so the ad is not still bound to an earlier view.
     */
    private void inflateNativeAd(NativeBannerAd ad) {
        ad.unregisterView();

        nativeAdContainer = findViewById(R.id.native_ad_container);
        // Inflated with attachToRoot false and then added by hand on the next line, so the
        // container gets it exactly once.
        nativeAdView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.native_banner_ad_layout, nativeAdContainer, false);
        nativeAdContainer.addView(nativeAdView);

        RelativeLayout adChoicesContainer = nativeAdView.findViewById(R.id.ad_choices_container);
        AdChoicesView adChoicesView = new AdChoicesView(this, ad, true);
        // Index 0 puts the AdChoices view ahead of any children already in its container.
        adChoicesContainer.addView(adChoicesView, 0);

        TextView nativeAdTitle = nativeAdView.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = nativeAdView.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = nativeAdView.findViewById(R.id.native_ad_sponsored_label);
        AdIconView nativeAdIcon = nativeAdView.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = nativeAdView.findViewById(R.id.native_ad_call_to_action);
        nativeAdCallToAction.setText(ad.getAdCallToAction());
        // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
        // call to action.
        nativeAdCallToAction.setVisibility(ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(ad.getAdvertiserName());
        nativeAdSocialContext.setText(ad.getAdSocialContext());
        sponsoredLabel.setText(ad.getSponsoredTranslation());

        // Only the title and the call-to-action button react to clicks; the icon is passed
        // separately as the icon view.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);

        ad.registerViewForInteraction(nativeAdView, nativeAdIcon, clickableViews);
    }

    /**
     * Builds the preview: the user's photo is scaled to the tick image's size and layered between
     * the background and the ticks, with the hands on top. The photo path comes from
     * "myImageFilter" when a filter position is saved, and from "myImage" otherwise. The "noImage"
     * default selects the temp_image placeholder.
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

        // The stored strings must be decimal integers. With no saved choice each defaults to "1",
        // giving clock_background_1, ticks_c1 and hands_1_custom.
        int bgValue = Integer.parseInt(preBg);
        int ticksValue = Integer.parseInt(preTicks);
        int handsValue = Integer.parseInt(preHands);

        // Drawables are found by a name built from the numbers; for example, a ticks value of "4"
        // resolves to ticks_c4.
        Bitmap bg = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier(
                "clock_background_" + bgValue, "drawable", getPackageName()));
        Bitmap ticks = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier(
                "ticks_c" + ticksValue, "drawable", getPackageName()));
        Bitmap hands = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier(
                "hands_" + handsValue + "_custom", "drawable", getPackageName()));

        // The output takes the tick image's width and height. The photo is stretched to that size,
        // while the other layers are drawn unscaled at the top-left corner.
        Bitmap result = Bitmap.createScaledBitmap(imgBitmap, ticks.getWidth(), ticks.getHeight(), true);

        previewBitmap = Bitmap.createBitmap(ticks.getWidth(), ticks.getHeight(), bg.getConfig());
        Canvas canvas = new Canvas(previewBitmap);
        // The draw order sets the stacking: background, then photo, then ticks, with the hands on
        // top.
        canvas.drawBitmap(bg, new Matrix(), null);
        canvas.drawBitmap(result, new Matrix(), null);
        canvas.drawBitmap(ticks, new Matrix(), null);
        canvas.drawBitmap(hands, new Matrix(), null);

        previewImage.setImageBitmap(previewBitmap);

        // The four source bitmaps can be freed because the draws above have already copied their
        // pixels into previewBitmap.
        bg.recycle();
        result.recycle();
        ticks.recycle();
        hands.recycle();
    }

    /**
     * Starts the native banner load first. It then sets up a Google interstitial for
     * showInterstitial and a Facebook interstitial with its own listener.
     */
    private void loadAds() {

        loadNativeAd();

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial));
        // The onAdClosed() callback requests a fresh interstitial on the same object, so there can be
        // another one for a later showInterstitial.
        interstitialAd.setAdListener(new AdListener() {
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

        fbInterstitialAd = new com.facebook.ads.InterstitialAd(this, getResources().getString(R.string.FB_Intrestial));
        // The toast appears each time this runs, whether or not an ad arrives.
        Toast.makeText(getApplicationContext(), "Please wait adloading...", Toast.LENGTH_SHORT).show();
        fbInterstitialAd.loadAd();
        // The Facebook interstitial is shown from its onAdLoaded(Ad) callback when isAdLoaded() holds, not from back
        // navigation.
        fbInterstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                if (fbInterstitialAd.isAdLoaded()) {
                    fbInterstitialAd.show();
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }
        });
    }

    /**
     * Loads into the same InterstitialAd, so the listener set in loadAds stays attached.
     */
    private void reloadInterstitial() {
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Shown only when isLoaded() holds. Otherwise leaving the screen goes ahead with no ad.
     */
    private void showInterstitial() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Creates the native banner ad and inflates its views only after it has loaded.
     */
    private void loadNativeAd() {
        smallNativeAd = new NativeBannerAd(this, getResources().getString(R.string.FB_Small_Native));
        smallNativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                // Ignores a callback for any ad other than the one now held in smallNativeAd.
                if (smallNativeAd == null || smallNativeAd != ad) {
                    return;
                }

                inflateNativeAd(smallNativeAd);
            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onMediaDownloaded(Ad ad) {

            }
        });
        smallNativeAd.loadAd();

    }

    /**
     * Leaves the screen without calling the superclass. It frees the preview, writes ADT as "0",
     * shows the interstitial only if it has loaded, then finishes.
     */
    @Override
    public void onBackPressed() {

        // The bitmap is taken off the view, recycled and the field nulled, so a second call does
        // not recycle it again.
        if (previewBitmap != null) {
            // Clearing the ImageView first keeps it from drawing a recycled bitmap.
            previewImage.setImageDrawable(null);
            previewBitmap.recycle();
            previewBitmap = null;
        }

        SharedPreferences native_preference =
                getSharedPreferences("native", Context.MODE_PRIVATE);
        // Written as "0" so later reads of ADT take the unshifted path until something sets it to
        // 1.
        native_preference.edit().putString("ADT", "0").apply();

        showInterstitial();
        finish();
    }

    /**
     * setContentView must come first, because the findViewById calls below and in inflateNativeAd
     * need the inflated layout. previewImage is found before the final loadPreview call, which
     * draws into it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.world_choose_clock_ticks);

        loadAds();
        clockTickText = findViewById(R.id.txtClockTick);

        // The resource string must parse as an integer, or onCreate throws.
        nativeTicksPosition = Integer.parseInt(getString(R.string.native_ticks_position));

        SharedPreferences native_preference =
                getSharedPreferences("native", Context.MODE_PRIVATE);
        // With the flag at "0", taps use the row index directly until ADT is set to "1".
        native_preference.edit().putString("ADT", "0").apply();

        adapter = new TicksAdapter(this);
        ticksRecycler = findViewById(R.id.recyclerChooseTicks);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        ticksRecycler.setLayoutManager(layoutManager);
        ticksRecycler.setAdapter(adapter);

        // Each tap reaches onItemClick with the adapter position of the row under the finger.
        ticksRecycler.addOnItemTouchListener(new TicksItemTouchListener(getApplicationContext(), ticksRecycler, new TicksItemClickListener() {
            @Override
            public void onItemLongClick(View view, int position) {

            }

            @Override
            public void onItemClick(View view, int position) {
                // Read on every tap, so a change to ADT made while the screen is open is picked
                // up.
                int native_ad =
                        Integer.parseInt(getSharedPreferences("native", Context.MODE_PRIVATE).getString("ADT", "0"));

                // Without a native ad row, the row index is the tick index.
                if (native_ad != 1) {
                    try {
                        // Decoding or lookup failures are printed and the tap is dropped. The
                        // preference may already hold the new value by then.
                        selectTick(position);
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
                    // A tap on the ad row itself selects nothing.
                    if (position != nativeTicksPosition) {
                        try {
                            Log.e("TAG", String.valueOf(position) + " " + "TICK");
                            // Rows after the native ad row are shifted down by one
                            if (position < nativeTicksPosition) {
                                try {
                                    selectTick(position);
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
                                // Example with nativeTicksPosition 3: row 2 selects pos 2 and
                                // stores "3", while row 5 selects pos 4, stores "5" and draws
                                // ticks_c5.
                                try {
                                    selectTick(position - 1);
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
            }
        }));

        backButton = findViewById(R.id.imgback);
        // This button calls onBackPressed directly, while the other back button goes through
        // goBack.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        previewImage = findViewById(R.id.imgPreviewTicks);
        backTicksButton = findViewById(R.id.imgBackTicks);
        backTicksButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        // Draws the first preview from whatever choices are already saved.
        loadPreview();

    }

    /**
     * Callbacks that receive the touched row view and its adapter position.
     */
    public interface TicksItemClickListener {
        void onItemLongClick(View childView, int position);

        void onItemClick(View childView, int position);
    }

    /**
     * Turns raw RecyclerView touches into item tap and long-press callbacks through a
     * GestureDetector, without consuming the touch stream.
     */
    public static class TicksItemTouchListener implements RecyclerView.OnItemTouchListener {

        private TicksItemClickListener listener;

        private GestureDetector gestureDetector;

        public TicksItemTouchListener(Context context, final RecyclerView recyclerView,
                                      final TicksItemClickListener listener) {
            this.listener = listener;
            // Because onSingleTapUp returns true, gestureDetector.onTouchEvent reports true on the
            // finger-up of a tap. That is the signal onInterceptTouchEvent uses to fire
            // onItemClick.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }

                // Reports a long press on the row under the touch. The listener given in onCreate
                // leaves onItemLongClick empty.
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
         * Every event is fed to the detector so it can follow the gesture. Returning false each
         * time lets the RecyclerView keep scrolling and delivering touches to rows.
         */
        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            View child = rv.findChildViewUnder(e.getX(), e
                    .getY());
            if (child != null && listener != null && gestureDetector.onTouchEvent(e)) {
                listener.onItemClick(child, rv.getChildAdapterPosition(child));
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
