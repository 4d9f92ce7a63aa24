/*
 * Shows a splash layout while an interstitial ad loads, then opens World_StartActivity at most
 * once. The ad callbacks and two timers share navigationPending. The first path to run clears it
 * and navigates, and the later ones then do nothing. Moving on happens when the ad closes, three
 * seconds after a load failure, or ten seconds after the start.
 */
package com.obmetra.mobile.clock.photo.livewallpaper.studio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class Splash extends Activity {
    private InterstitialAd interstitialAd;
    boolean navigationPending = false;

    private void loadAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        navigationPending = true;
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // After a failed load, the next screen opens three seconds later unless another
                // path already moved on.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (navigationPending) {
                            Intent intent = new Intent(Splash.this, World_StartActivity.class);
                            navigationPending = false;
                            startActivity(intent);
                            finish();
                        }
                    }
                }, 3000);
            }

            @Override
            public void onAdLoaded() {
                // The ad is shown only while navigation is still pending, so an ad that loads
                // after a timer has navigated stays hidden.
                if (interstitialAd.isLoaded()) {
                    if (navigationPending) {
                        interstitialAd.show();
                    }
                }
            }

            @Override
            public void onAdClosed() {
                if (navigationPending) {
                    Intent intent = new Intent(Splash.this, World_StartActivity.class);
                    navigationPending = false;
                    startActivity(intent);
                    finish();
                }
            }
        });

        // Opens the next screen after ten seconds whatever the ad's state, including while an ad
        // is still showing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (navigationPending) {
                    Intent intent = new Intent(Splash.this, World_StartActivity.class);
                    navigationPending = false;
                    startActivity(intent);
                    finish();
                }
            }
        }, 10000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.splash_screen);
        loadAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Once the screen is gone, a late ad callback or timer opens nothing.
        navigationPending = false;
    }
}
