/*
 * Runs the wallpaper settings hub. Four image buttons, dispatched by view id in onClick, open the
 * background chooser, the picture setter, clock settings, or the system live wallpaper picker for
 * MyWallpaper. onCreate sets the layout first, then setUpAds assigns the ad fields that
 * onBackPressed and showInterstitial read. It then records storage permission in storageGranted
 * before wiring the buttons. The picture button checks storageGranted; when it is false it asks
 * for permission, and onRequestPermissionsResult updates the flag and opens the picture screen on
 * a grant. Ads are a Google banner, a Facebook native banner, a Google interstitial after opening
 * clock settings, and a Facebook interstitial on back.
 */
package com.obmetra.mobile.clock.photo.livewallpaper.studio;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AdIconView;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class World_Wallpaper_Settings extends AppCompatActivity implements OnClickListener {

	/**
	 * Google interstitial shown after the clock settings button. It is reloaded every time it
	 * closes so a later click can show another.
	 */
	InterstitialAd interstitialAd;
	/**
	 * Facebook interstitial shown only from onBackPressed. Its dismissal listener finishes the
	 * activity.
	 */
	private com.facebook.ads.InterstitialAd facebookInterstitial;
	ImageView   pictureButton, clockSettingsButton, wallpaperButton, backButton;
	/**
	 * Read by the picture button to choose between requesting permission and opening
	 * World_SetPicture. It is set in onCreate and changed again in onRequestPermissionsResult.
	 */
	private boolean storageGranted;
	TextView toolbarTitle;

	/**
	 * Array order decides result order: grantResults[0] is READ_EXTERNAL_STORAGE and
	 * grantResults[1] is WRITE_EXTERNAL_STORAGE.
	 */
	private static String[] storagePermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
	/**
	 * Code 0 links the callback in onRequestPermissionsResult to this activity's storage request.
	 */
	private static int storageRequestCode = 0;

	private LinearLayout nativeAdContainer;
	private LinearLayout nativeAdView;
	/**
	 * Kept so onAdLoaded can ignore callbacks for any ad object other than the current one.
	 */
	private NativeBannerAd nativeAd;
	

	/**
	 * Called from the native ad's onAdLoaded. It unregisters the ad's previous view, inflates the
	 * banner layout without attaching it, then adds it to the container, so each call appends
	 * another child.
	 */
	private void showNativeAd(NativeBannerAd ad) {
		ad.unregisterView();
		nativeAdContainer = (LinearLayout) findViewById(R.id.native_ad_container);
		nativeAdView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.native_banner_ad_layout,
				nativeAdContainer, false);
		nativeAdContainer.addView(nativeAdView);

		RelativeLayout adChoicesContainer = (RelativeLayout) nativeAdView.findViewById(R.id.ad_choices_container);
		com.facebook.ads.AdChoicesView adChoicesView = new com.facebook.ads.AdChoicesView(this, ad, true);
		// Index 0 puts the AdChoices view first in its container.
		adChoicesContainer.addView(adChoicesView, 0);
		TextView nativeAdTitle = (TextView) nativeAdView.findViewById(R.id.native_ad_title);
		TextView nativeAdSocialContext = (TextView) nativeAdView.findViewById(R.id.native_ad_social_context);
		TextView sponsoredLabel = (TextView) nativeAdView.findViewById(R.id.native_ad_sponsored_label);
		AdIconView nativeAdIcon = (AdIconView) nativeAdView.findViewById(R.id.native_icon_view);
		Button nativeAdCallToAction = (Button) nativeAdView.findViewById(R.id.native_ad_call_to_action);

		// Setting the Text
		nativeAdCallToAction.setText(ad.getAdCallToAction());
		// INVISIBLE instead of GONE keeps the button's space in the layout when the ad has no call
		// to action.
		nativeAdCallToAction.setVisibility(ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
		nativeAdTitle.setText(ad.getAdvertiserName());
		nativeAdSocialContext.setText(ad.getAdSocialContext());
		sponsoredLabel.setText(ad.getSponsoredTranslation());

		// Register the Title and CTA button to listen for clicks

		List<View> clickableViews = new ArrayList<>();
		clickableViews.add(nativeAdTitle);
		clickableViews.add(nativeAdCallToAction);

		// Only the title and call-to-action button take clicks. The icon view is passed separately
		// as the ad's icon.
		ad.registerViewForInteraction(nativeAdView,nativeAdIcon,clickableViews);
	}
	
	/**
	 * All four buttons share this activity as their click listener, and onClick tells them apart
	 * by id.
	 */
	private void setUpButtons() {
		backButton = (ImageView) findViewById(R.id.btn_set_back);
		backButton.setOnClickListener(this);
		pictureButton = (ImageView) findViewById(R.id.btn_set_picture);
		pictureButton.setOnClickListener(this);
		clockSettingsButton = (ImageView) findViewById(R.id.btn_set_clock_setting);
		clockSettingsButton.setOnClickListener(this);
		wallpaperButton = (ImageView) findViewById(R.id.btn_set_wallpaper);
		wallpaperButton.setOnClickListener(this);
	}

	/**
	 * If a rationale should be shown for either permission, a dialog explains and the request
	 * happens only when Ok is pressed; the return skips the direct request. If building or showing
	 * the dialog throws one of the caught types, control falls through to the direct request
	 * below.
	 */
	private void requestStoragePermission() {

		if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) || android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
			try {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.permission_have_to));
				builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						android.support.v4.app.ActivityCompat.requestPermissions(World_Wallpaper_Settings.this, storagePermissions, storageRequestCode);
					}
				});
				builder.create().show();
				return;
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
		// Reached on a first request, after "don't ask again", or when the rationale dialog
		// failed.
		android.support.v4.app.ActivityCompat.requestPermissions(this, storagePermissions, storageRequestCode);
	}


	/**
	 * Loads the banner, starts the native ad load, then creates both interstitials and starts
	 * their loads. Every callback is asynchronous, so a back press or click soon after onCreate
	 * may find no ad loaded.
	 */
	private void setUpAds() {

		AdView mAdView = (AdView) findViewById(R.id.google_ad_banner);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		loadNativeAd();

		/*Setting up intertitalAd*/
		interstitialAd = new InterstitialAd(this);

		interstitialAd.setAdUnitId(getString(R.string.interstitial));

		interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {

			}

			@Override
			public void onAdLoaded() {

			}

			@Override
			public void onAdClosed() {
				// Loading again on close keeps one ad ready for the next clock settings click.
				reloadInterstitial();
			}

		});

		AdRequest adRequestInterstitial = new AdRequest.Builder()
				.build();
		interstitialAd.loadAd(adRequestInterstitial);

		facebookInterstitial = new com.facebook.ads.InterstitialAd(this,getResources().getString(R.string.FB_Intrestial));
		facebookInterstitial.loadAd();
		facebookInterstitial.setAdListener(new InterstitialAdListener() {
			@Override
			public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {

			}

			@Override
			public void onAdLoaded(com.facebook.ads.Ad ad) {

			}

			@Override
			public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {

			}

			@Override
			public void onInterstitialDismissed(com.facebook.ads.Ad ad) {
				finish();
			}

			@Override
			public void onLoggingImpression(com.facebook.ads.Ad ad) {

			}

			@Override
			public void onAdClicked(com.facebook.ads.Ad ad) {

			}
		});
	}

	/**
	 * Reuses the same InterstitialAd object with a fresh request.
	 */
	private void reloadInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
	}

	private void showInterstitial() {
		// When isLoaded() is false nothing is shown, and the click goes on without an ad.
		if (interstitialAd.isLoaded()) {
			interstitialAd.show();
		}
	}

	/**
	 * Builds a NativeBannerAd from the unit id in resources. The result arrives later in
	 * onAdLoaded, which renders it through showNativeAd. onError is empty, so on failure the
	 * container stays empty.
	 */
	private void loadNativeAd() {

			nativeAd = new NativeBannerAd(this, getResources().getString(R.string.FB_Small_Native));
			nativeAd.setAdListener(new NativeAdListener() {
				@Override
				public void onAdLoaded(com.facebook.ads.Ad ad) {
					// Drops callbacks when the field is null or refers to a different ad object.
					if (nativeAd == null || nativeAd != ad) {
						return;
					}
					// Inflate Native Ad into Container
					showNativeAd(nativeAd);
				}

				@Override
				public void onAdClicked(com.facebook.ads.Ad ad) {

				}

				@Override
				public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError aDError) {

				}

				@Override
				public void onMediaDownloaded(com.facebook.ads.Ad ad) {

				}

				@Override
				public void onLoggingImpression(com.facebook.ads.Ad ad) {

				}
			});
			nativeAd.loadAd();


	}

	@Override
	public void onBackPressed() {
		// If isAdLoaded() is false the activity closes at once. Otherwise closing waits for the
		// listener's onInterstitialDismissed() callback.
		if (facebookInterstitial.isAdLoaded())
		{
			facebookInterstitial.show();
		}
		else
		{
			finish();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_set_back:
			try {
				// Any exception from starting the background chooser is logged and ignored.
				startActivity(new Intent(this, World_ChooseBackground.class));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case R.id.btn_set_picture:
			// With no grant, the tap only requests permission. The picture screen then opens from
			// onRequestPermissionsResult after a grant, so the user needs no second tap.
			if (!storageGranted) {
				try {
					requestStoragePermission();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {
					try {
						startActivity(new Intent(World_Wallpaper_Settings.this,
								World_SetPicture.class));

					} catch (Exception e) {
						e.printStackTrace();
					}

				} catch (Exception e) {

					try {
						e.printStackTrace();
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				}
			}
			break;

		case R.id.btn_set_clock_setting:
			// This path has no permission check and no exception handling. The interstitial is
			// requested only after the settings screen is started.
			startActivity(new Intent(World_Wallpaper_Settings.this,
					World_Clock_Settings.class));
			showInterstitial();
			break;

		case R.id.btn_set_wallpaper:
			try {
				// On API 16 and up, ACTION_CHANGE_LIVE_WALLPAPER with MyWallpaper as its component
				// opens this app's wallpaper directly, and break leaves the switch on success. If
				// that launch throws, for example when no activity handles the action, control
				// falls through to the generic chooser below.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					try {
						Intent intent = new Intent(
								WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
						intent.putExtra(
								WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
								new ComponentName(World_Wallpaper_Settings.this,
										MyWallpaper.class));
						// Writes type "0" to the private "activity" preferences before launching.
						// apply() saves asynchronously.
						getSharedPreferences("activity", MODE_PRIVATE).edit()
								.putString("type", "0").apply();
						startActivity(intent);
						Toast.makeText(getApplicationContext(),
								"Double Tap To Go Back !", Toast.LENGTH_SHORT).show();
						break;
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				// Fall back to the generic live wallpaper chooser
				Intent intent = new Intent(
						WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
				// Reached below API 16 or after the direct launch threw. It writes the same
				// preference value; an exception here is logged and the switch ends.
				getSharedPreferences("activity", MODE_PRIVATE).edit()
						.putString("type", "0").apply();
				startActivity(intent);
				Toast.makeText(getApplicationContext(),
						"Double Tap To Go Back !",  Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;

		default:
			break;
		}

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set first because setUpAds and setUpButtons look up views by id.
		setContentView(R.layout.wallpaper_setting);

		setUpAds();

		// Below API 23, permissions are granted at install, so the flag is set to true without a
		// check.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			try {
				storageGranted = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else {
			// Both permissions must be granted. If only one is granted the flag stays false.
			if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && android.support.v4.content.ContextCompat.checkSelfPermission(this,Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
			{
				try {
					storageGranted = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {
					storageGranted = false;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}


		setUpButtons();

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

		toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
		toolbarTitle.setText(getResources().getString(R.string.app_name));

		setSupportActionBar(toolbar);

		// Clearing the action bar title leaves only toolbarTitle's text visible. The up arrow it
		// enables is handled in onOptionsItemSelected.
		getSupportActionBar().setTitle(null);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			try {
				// The up arrow goes through onBackPressed, so it can also show the Facebook
				// interstitial before closing.
				onBackPressed();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Only storageRequestCode results with exactly two entries are handled. An empty grantResults,
	 * as from a cancelled request, changes nothing.
	 */
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if(requestCode == storageRequestCode){
			if(grantResults.length == 2){
				// A denial of either permission clears storageGranted.
				if (grantResults[0] == PackageManager.PERMISSION_DENIED || grantResults[1] == PackageManager.PERMISSION_DENIED) {
					try {
						storageGranted = false;
						// After a denial, neither permission asking for a rationale means the user
						// chose not to be asked again. The dialog then offers the app's settings
						// page, because a new request would not show a prompt.
						if (!android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]) && !android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[1])) {
							AlertDialog.Builder builder = new AlertDialog.Builder(this);
							builder.setTitle(getString(R.string.permission_have_to));
							builder.setNegativeButton("Settings", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent();
									intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
									intent.addCategory(Intent.CATEGORY_DEFAULT);
									// The "package:" URI points the details screen at this app.
									// The three flags keep that screen out of this task's back
									// stack and out of recents.
									intent.setData(Uri.parse("package:" + World_Wallpaper_Settings.this.getPackageName()));
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
									intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
									World_Wallpaper_Settings.this.startActivity(intent);
								}
							});
							builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							});
							builder.create().show();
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
				} else {
					if (grantResults.length == 2) {
						try {
							// Reached only when neither result is DENIED, so with two entries both
							// are granted. The flag is set and the picture screen opens,
							// completing the tap that asked for permission.
							if (grantResults[0] == PackageManager.PERMISSION_GRANTED || grantResults[1] == PackageManager.PERMISSION_GRANTED) {
								try {
									Log.v("PERMISSION_TEST", "wams instantiate 1");
									storageGranted = true;
									startActivity(new Intent(World_Wallpaper_Settings.this, World_SetPicture.class));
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
								return;
							}
							return;
						} catch (OutOfMemoryError e2) {
							e2.printStackTrace();
							return;
						} catch (ArrayIndexOutOfBoundsException e3) {
							e3.printStackTrace();
							return;
						} catch (ActivityNotFoundException e4) {
							e4.printStackTrace();
							return;
						} catch (Resources.NotFoundException e5) {
							e5.printStackTrace();
							return;
						} catch (NullPointerException e6) {
							e6.printStackTrace();
							return;
						} catch (StackOverflowError e7) {
							e7.printStackTrace();
							return;
						}
					}
					return;
				}
			}
		}
	}
}
