/*
 * Shows a settings screen whose three image buttons open the hand, tick and position pickers,
 * while it fills a placeholder with a Google native ad and preloads a Facebook interstitial.
 * onCreate loads the ads, binds the buttons to this activity's onClick, and sets up the toolbar.
 * Leaving through the back key or the toolbar's home arrow shows the interstitial when it has
 * loaded and finishes on its dismissal; otherwise the screen finishes at once.
 */
package com.obmetra.mobile.clock.photo.livewallpaper.studio;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;

public class World_Clock_Settings extends AppCompatActivity implements View.OnClickListener {
    ImageView clockHandButton, clockTickButton, clockPositionButton;

    TextView titleText;

    /**
     * This is the Facebook InterstitialAd, not the Google one. It is created in loadAds, which
     * onCreate runs before anything can press back.
     */
    private InterstitialAd fbInterstitialAd;

    /**
     * Copies a loaded native ad's assets into the inflated ad view and registers each asset view
     * with it. setNativeAd comes last, after every view has been set.
     */
    private void populateNativeAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        VideoController vc = nativeAd.getVideoController();
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        MediaView mediaView = (MediaView) adView.findViewById(R.id.ad_media);
        ImageView mainImageView = (ImageView) adView.findViewById(R.id.ad_image);
        // When vc.hasVideoContent() is true the media view is used and the static image is hidden.
        // Otherwise the first entry of nativeAd.getImages() is shown, so that list must hold at
        // least one entry.
        if (vc.hasVideoContent()) {
            adView.setMediaView(mediaView);
            mainImageView.setVisibility(View.GONE);
        } else {
            adView.setImageView(mainImageView);
            mediaView.setVisibility(View.GONE);
            mainImageView.setImageDrawable(nativeAd.getImages().get(0).getDrawable());
        }

        // These lookups need the ids from google_native_banner_ad_layout. Headline, body and
        // call-to-action are filled unconditionally, while icon, rating and advertiser are checked
        // below.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        // A missing icon uses GONE, which frees its space, whereas a missing rating or advertiser
        // below uses INVISIBLE, which keeps the layout's spacing.
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }
        adView.setNativeAd(nativeAd);
    }

    /**
     * Routes all three buttons to this activity's onClick, which tells them apart by view id.
     */
    private void bindButtons() {

        clockTickButton = (ImageView) findViewById(R.id.btn_set_clock_tick);
        clockTickButton.setOnClickListener(this);

        clockHandButton = (ImageView) findViewById(R.id.btn_set_clock_hand);
        clockHandButton.setOnClickListener(this);

        clockPositionButton = (ImageView) findViewById(R.id.btn_set_clock_position);
        clockPositionButton.setOnClickListener(this);
    }

    // load native ad and Facebook interstitial ad
    private void loadAds() {

        // The SDK is initialised with the app id before the loader is built.
        MobileAds.initialize(this, getResources().getString(R.string.Native_App_ID));

        AdLoader.Builder builder = new AdLoader.Builder(this, getResources().getString(R.string.Native_Banner_ID));

        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // Each loaded ad replaces whatever the placeholder held. The view is inflated with
                // no parent and attached only after it is populated.
                FrameLayout frameLayout = (FrameLayout) findViewById(R.id.fl_adplaceholder);
                UnifiedNativeAdView adView
                        = (UnifiedNativeAdView) getLayoutInflater()
                        .inflate(R.layout.google_native_banner_ad_layout, null);
                populateNativeAd(unifiedNativeAd, adView);
                frameLayout.removeAllViews();
                frameLayout.addView(adView);
            }
        });


        // Video ads start muted.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true).build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();
        builder.withNativeAdOptions(adOptions);
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            // A failure leaves the placeholder as it was.
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
        }).build();
        adLoader.loadAd(new AdRequest.Builder().build());

        // Facebook interstitial ad load

        fbInterstitialAd = new InterstitialAd(this, getResources().getString(R.string.FB_Intrestial));
        fbInterstitialAd.loadAd();
        fbInterstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError error) {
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
                // Dismissal is what closes the screen when back showed the ad.
                finish();
            }

        });
    }

    @Override
    public void onBackPressed() {

        // When isAdLoaded() returns true, show() is called and finish waits for the listener's
        // onInterstitialDismissed(). Otherwise the screen closes at once.
        if (fbInterstitialAd.isAdLoaded()) {
            fbInterstitialAd.show();
        } else {
            finish();
        }
    }

    /**
     * Ids not listed fall through and do nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btn_set_clock_hand:
                startActivity(new Intent(this, World_ChooseHands.class));
                break;
            case R.id.btn_set_clock_tick:
                startActivity(new Intent(this, World_ChooseClockTicks.class));
                break;
            case R.id.btn_set_clock_position:
                startActivity(new Intent(this, World_ClockPosition.class));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.world_clock_setting);

        // Ads load before the buttons are bound and the toolbar is set up.
        loadAds();
        bindButtons();

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        titleText = (TextView) findViewById(R.id.toolbar_title);
        titleText.setText("Clock Setting");
        setSupportActionBar(mToolbar);
        // The action bar title is cleared so only toolbar_title, set to Clock Setting, shows. The
        // home arrow sends android.R.id.home to onOptionsItemSelected.
        getSupportActionBar().setTitle(null);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home goes through onBackPressed, so the interstitial can show here too. The item counts
        // as handled and true is returned.
        if (item.getItemId() == android.R.id.home) {
            try {
                onBackPressed();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

}
