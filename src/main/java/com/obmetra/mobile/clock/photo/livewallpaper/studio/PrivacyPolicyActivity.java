/*
 * Displays a remote privacy page in a zoomable WebView. Its only other job is to preload a Google
 * Mobile Ads interstitial during onCreate so the back handler can show it. Closing that ad
 * finishes the activity.
 */
package com.obmetra.mobile.clock.photo.livewallpaper.studio;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Shows the privacy page in a WebView. Back shows a Google interstitial when isLoaded() is true,
 * and otherwise finishes.
 */
public class PrivacyPolicyActivity extends Activity
{
	protected WebView webView;
	private InterstitialAd interstitialAd;

	private void setUpInterstitial()
	{
		interstitialAd = new InterstitialAd(this);

		interstitialAd.setAdUnitId(getString(R.string.interstitial));
		// Both load callbacks are empty, so a failed load only leaves isLoaded() false. Closing
		// the ad calls finish, which ends the page the same way a back press without an ad does.
		interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener()
		{
			@Override
			public void onAdFailedToLoad(int errorCode)
			{

			}

			@Override
			public void onAdLoaded()
			{

			}

			@Override
			public void onAdClosed()
			{
				finish();
			}
		});

		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
	}

	@Override
	public void onBackPressed()
	{
		if (interstitialAd.isLoaded())
			interstitialAd.show();
		else
			finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.world_activity_privacy);

		// This runs before the page loads so the ad request starts early. interstitialAd is
		// assigned only here, and onBackPressed dereferences it.
		setUpInterstitial();

		webView = (WebView) findViewById(R.id.webView);
		webView.setWebViewClient(new WebViewClient());
		WebSettings webSettings = webView.getSettings();
		// A wide viewport combined with overview mode fits the page width to the screen when it
		// loads.
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		refreshWebView(webView);
	}

	/**
	 * The View argument is ignored, and onCreate passes the WebView itself. Each call reloads the
	 * same fixed page.
	 */
	public void refreshWebView(View v)
	{
		webView.loadUrl("http://www.app-publisher.example/privacy/privacy_policy.html");
	}
}
