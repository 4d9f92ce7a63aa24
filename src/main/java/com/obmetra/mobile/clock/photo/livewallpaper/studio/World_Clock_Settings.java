package com.obmetra.mobile.clock.photo.livewallpaper.studio;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.c;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.facebook.ads.h;
import com.google.android.gms.ads.c_2;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.formats.l;
import com.google.android.gms.ads.j;
import com.google.android.gms.ads.k;

public class World_Clock_Settings extends c implements View.OnClickListener {
    ImageView clockHandButton, clockTickButton, clockPositionButton;

    TextView titleText;

    private h fbInterstitialAd;

    /**
     * Binds the loaded ad's fields to the views of adView. setNativeAd runs last, after every
     * asset view is registered.
     */
    private void populateNativeAd(l nativeAd, UnifiedNativeAdView adView) {
        j vc = nativeAd.j();
        vc.a(new j.a() {
            @Override
            public void d() {
                super.d();
            }
        });

        MediaView mediaView = (MediaView) adView.findViewById(R.id.ad_media);
        ImageView mainImageView = (ImageView) adView.findViewById(R.id.ad_image);
        // When vc.b() is true the media view is used and the static image is hidden. Otherwise the
        // first entry of nativeAd.b() is shown, so that list must hold at least one entry.
        if (vc.b()) {
            adView.setMediaView(mediaView);
            mainImageView.setVisibility(View.GONE);
        } else {
            adView.setImageView(mainImageView);
            mediaView.setVisibility(View.GONE);
            mainImageView.setImageDrawable(((com.google.android.gms.ads.formats.b.b_2) nativeAd.b().get(0)).a());
        }

        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
        ((TextView) adView.getHeadlineView()).setText(nativeAd.a());
        ((TextView) adView.getBodyView()).setText(nativeAd.c());
        ((Button) adView.getCallToActionView()).setText(nativeAd.e());
        // A missing icon removes its view with GONE. A missing rating or advertiser below uses
        // INVISIBLE, which keeps its space in the layout.
        if (nativeAd.d() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.d().a());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.g() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.g().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.f() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.f());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }
        adView.setNativeAd(nativeAd);
    }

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

        com.google.android.gms.ads.h.a(this, getResources().getString(R.string.Native_App_ID));

        com.google.android.gms.ads.b_2.a builder = new com.google.android.gms.ads.b_2.a(this, getResources().getString(R.string.Native_Banner_ID));

        builder.a(new l.a() {
            @Override
            public void a(l unifiedNativeAd) {
                FrameLayout frameLayout = (FrameLayout) findViewById(R.id.fl_adplaceholder);
                UnifiedNativeAdView adView
                        = (UnifiedNativeAdView) getLayoutInflater()
                        .inflate(R.layout.google_native_banner_ad_layout, null);
                populateNativeAd(unifiedNativeAd, adView);
                // Clearing first makes each loaded ad replace the previous one instead of
                // stacking.
                frameLayout.removeAllViews();
                frameLayout.addView(adView);
            }
        });


        k videoOptions = new k.a()
                .a(true).a();
        com.google.android.gms.ads.formats.c adOptions = new com.google.android.gms.ads.formats.c.a()
                .a(videoOptions)
                .a();
        builder.a(adOptions);
        // The failure callback is empty, so on error the placeholder keeps whatever it already
        // held.
        com.google.android.gms.ads.b_2 adLoader = builder.a(new com.google.android.gms.ads.a_2() {
            @Override
            public void a(int errorCode) {
            }
        }).a();
        adLoader.a(new c_2.a().a());

        // Facebook interstitial ad load

        fbInterstitialAd = new h(this, getResources().getString(R.string.FB_Intrestial));
        fbInterstitialAd.a();
        fbInterstitialAd.a(new com.facebook.ads.k() {
            @Override
            public void a(com.facebook.ads.a_2 ad) {
            }

            @Override
            public void a(com.facebook.ads.a_2 ad, com.facebook.ads.c error) {
            }

            @Override
            public void b(com.facebook.ads.a_2 ad) {
            }

            @Override
            public void c(com.facebook.ads.a_2 ad) {

            }

            @Override
            public void d(com.facebook.ads.a_2 ad) {

            }

            // Finishing in this callback lets onBackPressed hand the exit over to the ad.
            @Override
            public void e(com.facebook.ads.a_2 ad) {
                finish();
            }

        });
    }

    @Override
    public void onBackPressed() {

        // When b() returns true, c() is called and finish waits for the listener's e(). Otherwise
        // the screen closes at once.
        if (fbInterstitialAd.b()) {
            fbInterstitialAd.c();
        } else {
            finish();
        }
    }

    /**
     * Each button opens its own screen and leaves this one on the back stack.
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

        loadAds();
        bindButtons();

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        titleText = (TextView) findViewById(R.id.toolbar_title);
        titleText.setText("Clock Setting");
        // The visible title comes from toolbar_title, which is set just above.
        a(mToolbar);
        g().a((CharSequence) null);
        g().a(true);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's home arrow takes the same path as the back key, including the ad check,
        // and the event counts as handled.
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
