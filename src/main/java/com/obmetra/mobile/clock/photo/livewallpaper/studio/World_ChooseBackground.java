/*
 * Lets the user pick a clock background from a grid and shows a preview of the custom clock with
 * that choice. A tap stores the chosen index as BG in the previewBG prefs, which the wallpaper
 * engine also reads. renderPreview then rebuilds the preview from the stored background, ticks and
 * hands indexes and the user photo. When the ADB flag in the native prefs is 1, one grid cell is
 * treated as a native ad and tap positions shift around it. An interstitial loads on start,
 * reloads after each close, and is shown when the screen is left.
 */
package com.obmetra.mobile.clock.photo.livewallpaper.studio;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.obmetra.mobile.clock.photo.livewallpaper.studio.adapter.BackgroundAdapter;

import java.util.ArrayList;
import java.util.List;

public class World_ChooseBackground extends Activity {
    GridView gridView;
    BackgroundAdapter adapter;
    ImageView backImage, backButtonImage, previewImage;
    Bitmap previewBitmap;
    InterstitialAd interstitialAd;
    TextView backgroundText;
    private NativeBannerAd nativeAd;
    private LinearLayout adView, nativeAdContainer;
    int nativeAdPosition = 0;

    /**
     * Builds the preview as four layers in a bitmap the size of the ticks image: background, photo
     * scaled to the ticks, ticks, then hands. Every layer is drawn at the top-left corner.
     */
    private void renderPreview() {
        Bitmap userImageBitmap = null;
        String userImagePath = "";
        int selectedFilterPosition = getSharedPreferences("MY_PREF", MODE_PRIVATE).getInt("filterPosition", -1);

        if (selectedFilterPosition != -1) {
            try {
                userImagePath = getSharedPreferences("MY_PREF", MODE_PRIVATE).getString("myImageFilter", "noImage");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                userImagePath = getSharedPreferences("MY_PREF", MODE_PRIVATE).getString("myImage", "noImage");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // noImage is the default when no photo path was saved, and the bundled temp_image is shown
        // instead.
        if (userImagePath.equals("noImage")) {
            try {
                userImageBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.temp_image);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                userImageBitmap = BitmapFactory.decodeFile(userImagePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A saved file that is gone or cannot be decoded gets the same placeholder.
        if (userImageBitmap == null) {
            userImageBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.temp_image);
        }

        int backgroundIndex = Integer.parseInt(getSharedPreferences("previewBG", MODE_PRIVATE).getString("BG", "1"));
        int ticksIndex = Integer.parseInt(getSharedPreferences("previewTicks", MODE_PRIVATE).getString("ticks", "1"));
        int handsIndex = Integer.parseInt(getSharedPreferences("previewHands", MODE_PRIVATE).getString("hands", "1"));

        // The preview uses its own images, clock_background_N and one combined hands_N_custom, not
        // the bg and separate hand images the wallpaper draws. Indexes 2, 5 and 3 load
        // clock_background_2, ticks_c5 and hands_3_custom.
        Bitmap backgroundBitmap = BitmapFactory.decodeResource(
                getResources(),
                getResources().getIdentifier("clock_background_" + backgroundIndex, "drawable", getPackageName()));
        Bitmap ticksBitmap = BitmapFactory.decodeResource(
                getResources(),
                getResources().getIdentifier("ticks_c" + ticksIndex, "drawable", getPackageName()));
        Bitmap handsBitmap = BitmapFactory.decodeResource(
                getResources(),
                getResources().getIdentifier("hands_" + handsIndex + "_custom", "drawable", getPackageName()));

        Bitmap scaledUserImage = Bitmap.createScaledBitmap(userImageBitmap, ticksBitmap.getWidth(), ticksBitmap.getHeight(), true);
        // Takes the size of the ticks and the pixel config of the background. A background larger
        // than the ticks shows only its top-left part.
        previewBitmap = Bitmap.createBitmap(ticksBitmap.getWidth(), ticksBitmap.getHeight(), backgroundBitmap.getConfig());

        Canvas canvas = new Canvas(previewBitmap);
        canvas.drawBitmap(backgroundBitmap, new Matrix(), null);
        canvas.drawBitmap(scaledUserImage, new Matrix(), null);
        canvas.drawBitmap(ticksBitmap, new Matrix(), null);
        canvas.drawBitmap(handsBitmap, new Matrix(), null);

        previewImage.setImageBitmap(previewBitmap);

        // The layers can be recycled right away because drawing has already copied their pixels
        // into previewBitmap, the only bitmap the ImageView keeps.
        backgroundBitmap.recycle();
        scaledUserImage.recycle();
        ticksBitmap.recycle();
        handsBitmap.recycle();
    }

    /**
     * Grid positions start at 0 and drawable indexes at 1, so cell 0 stores BG 1 and loads
     * clock_background_1.
     */
    private void selectBackground(int position) {
        getSharedPreferences("previewBG", MODE_PRIVATE).edit().putString("BG", String.valueOf(position + 1)).apply();
        renderPreview();
    }

    /**
     * Inflates the banner layout into native_ad_container and fills it from the loaded ad. Only
     * the title and the call-to-action button are registered as clickable.
     */
    private void showNativeAd(NativeBannerAd ad) {
        // Detaches the ad from any views it was registered with before it is bound to new ones.
        ad.unregisterView();
        nativeAdContainer = (LinearLayout) findViewById(R.id.native_ad_container);
        adView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.native_banner_ad_layout, nativeAdContainer, false);
        nativeAdContainer.addView(adView);
        RelativeLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
        AdChoicesView adChoicesView = new AdChoicesView(this, ad, true);
        adChoicesContainer.addView(adChoicesView, 0);

        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
        AdIconView nativeAdIcon = adView.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);
        nativeAdCallToAction.setText(ad.getAdCallToAction());
        // INVISIBLE hides the button but keeps its space, so the banner layout does not shift.
        nativeAdCallToAction.setVisibility(ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(ad.getAdvertiserName());
        nativeAdSocialContext.setText(ad.getAdSocialContext());
        sponsoredLabel.setText(ad.getSponsoredTranslation());
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        ad.registerViewForInteraction(adView, nativeAdIcon, clickableViews);
    }

    /**
     * Also starts the native banner load. The listener loads a new ad after each close, so the
     * next showInterstitial can find one ready.
     */
    private void loadInterstitial() {
        loadNativeAd();
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
                reloadInterstitial();
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    private void reloadInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Shows the ad only once it has finished loading; otherwise leaving the screen goes ahead
     * without one.
     */
    private void showInterstitial() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    private void loadNativeAd() {
        nativeAd = new NativeBannerAd(World_ChooseBackground.this, getResources().getString(R.string.FB_Small_Native));
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                // Ignores callbacks for any ad object other than the current nativeAd.
                if (nativeAd == null || nativeAd != ad) {
                    return;
                }
                showNativeAd(nativeAd);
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
        nativeAd.loadAd();
    }

    @Override
    public void onBackPressed() {
        // Clears the ADB flag, then frees the preview before the screen closes.
        getSharedPreferences("native", MODE_PRIVATE).edit().putString("ADB", "0").apply();
        Log.e("TAG", "RECYCLER1");
        // The preview bitmap is taken off the view and freed before the screen closes.
        if (previewBitmap != null) {
            try {
                previewImage.setImageDrawable(null);
                previewBitmap.recycle();
                previewBitmap = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The ad is shown before finish(), so it appears as this screen goes away.
        showInterstitial();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.world_choose_background);
        loadInterstitial();
        backgroundText = findViewById(R.id.txtBackground);
        // The ad cell position is read from a string resource and parsed as an int.
        nativeAdPosition = Integer.parseInt(getString(R.string.native_bg_position));
        // ADB starts at 0, so taps map straight to backgrounds until the flag is set to 1.
        getSharedPreferences("native", MODE_PRIVATE).edit().putString("ADB", "0").apply();
        adapter = new BackgroundAdapter(this);
        gridView = findViewById(R.id.grid);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int adBackground = Integer.parseInt(getSharedPreferences("native", MODE_PRIVATE).getString("ADB", "0"));
                if (adBackground != 1) {
                    selectBackground(position);
                } else {
                    // When the native ad occupies a grid cell, that cell selects nothing and later cells shift by one
                    if (position == nativeAdPosition) {
                    } else {
                        // With the ad at position 4, cells 0 to 3 store BG 1 to 4, and cell 6 is
                        // treated as position 5 and stores BG 6.
                        if (position < nativeAdPosition) {
                            selectBackground(position);
                        } else {
                            selectBackground(position - 1);
                        }
                    }
                }
            }
        });
        previewImage = findViewById(R.id.imgPreviewBG);

        backImage = findViewById(R.id.imgback);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // This back control shows the ad and closes the screen without the bitmap cleanup and ADB
        // reset that onBackPressed does.
        backButtonImage = findViewById(R.id.imgBackBG);
        backButtonImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInterstitial();
                finish();
            }
        });
        // Draws the preview once from the stored selection before any tap.
        renderPreview();
    }
}
