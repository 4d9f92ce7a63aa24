/*
 * Shows the app's start screen: a toolbar, a start button that opens the wallpaper settings
 * screen, ads, and a grid of other apps fetched from a server. On creation it stores the screen
 * size in the "MY_PREF" preferences. When a network is up, LoadAppsTask fetches and shuffles the
 * app list on a background thread, and the main-thread handler then builds the grid through
 * showAppLinks and AppListAdapter. On first launch PrepareImageTask masks a bundled face image,
 * scaled to the same factor that would fit the background to the screen, and saves it as a PNG
 * whose path later screens read from preferences.
 */
package com.obmetra.mobile.clock.photo.livewallpaper.studio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.obmetra.mobile.clock.photo.livewallpaper.studio.AppLinks.Item;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class World_StartActivity extends AppCompatActivity {

	RelativeLayout linkLayout;
	Button startButton;
	DisplayImageOptions imageOptions;
	ArrayList<Item> appList = new ArrayList<Item>();
	ArrayList<Item> shuffledApps = new ArrayList<Item>();
	/**
	 * Indices of appList already placed into shuffledApps, so the shuffle loop can reject repeats.
	 */
	ArrayList<Integer> randomIndices;
	/**
	 * One holder field shared by every row; getView reassigns it for each row before using it.
	 */
	ViewHolder viewHolder;
	/**
	 * Set in onCreate before LoadAppsTask starts, because fetchAppList and showAppLinks read it.
	 */
	private Context context;
	InterstitialAd interstitialAd;
	TextView titleView;
	@SuppressLint("NewApi")
	String response;
	String currentPackageName;
	/**
	 * Filled in onCreate before PrepareImageTask is started, since that task scales its bitmaps
	 * from these values.
	 */
	int screenWidth, screenHeight;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Returns the factor that makes a vWidth x vHeight image cover the screen. When the image is
	 * larger or smaller on both axes, the larger ratio wins: 1080x1920 on a 720x1280 screen gives
	 * max(0.667, 0.667) = 0.667. When only one axis is too large, the other axis decides: 600x2000
	 * on 720x1280 gives 720/600 = 1.2. A zero vWidth or vHeight yields a float infinity rather
	 * than an exception.
	 */
	private float computeScale(int vWidth, int vHeight, int screenWidth, int screenHeight) {
		if (vWidth >= screenWidth && vHeight >= screenHeight) {
			return Math.max((float) screenWidth / vWidth, (float) screenHeight / vHeight);
		} else if (vWidth <= screenWidth && vHeight <= screenHeight) {
			return Math.max((float) screenWidth / vWidth, (float) screenHeight / vHeight);
		} else if (vWidth > screenWidth && vHeight <= screenHeight) {
			return (float) screenHeight / vHeight;
		} else if (vHeight > screenHeight && vWidth <= screenWidth) {
			return (float) screenWidth / vWidth;
		} else {
			return 1.0f;
		}
	}
	/**
	 * The only message code the handler acts on; any other code, such as the 99 sent on failure,
	 * falls through the switch and is ignored.
	 */
	private static final int MESSAGE_LOAD_APPS 	= 0x00;
	// Handle messages
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the thread that created the activity, so showAppLinks can touch views even
			// though the message is sent from LoadAppsTask's background thread.
			switch (msg.what) {
			case MESSAGE_LOAD_APPS:
				if (shuffledApps.size() > 0) {
					showAppLinks(shuffledApps);
				}
				break;
			}
		}
	};

	/**
	 * Inflates the link panel and adds it to linkLayout, so each call appends another panel. It
	 * then binds the given list to the panel's grid through AppListAdapter.
	 */
	private void showAppLinks(ArrayList<Item> list) {
		if (0 <= list.size()) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View linkLayoutView = inflater.inflate(R.layout.world_mobile_front_link_layout, null);
			linkLayout.addView(linkLayoutView);
			GridView gridView = (GridView) linkLayoutView.findViewById(R.id.bottom_gridview);
			((TextView) linkLayoutView.findViewById(R.id.ad_txt)).setOnClickListener(new View.OnClickListener() {

				public void onClick(View view)
				{
					startActivity(new Intent(World_StartActivity.this, PrivacyPolicyActivity.class));
				}
			
			});
			
			// The adapter keeps a reference to this same list and indexes it by grid position.
			AppListAdapter adapter = new AppListAdapter(context, R.layout.world_mobile_front_listitem, list);
			gridView.setAdapter(adapter);
		}
		
	}

	/**
	 * Starts the banner request, then sets up an interstitial whose listener requests a new ad
	 * each time one is closed, so showInterstitial usually has a loaded ad ready.
	 */
	private void setupAds() {
		AdView adview = (AdView) findViewById(R.id.google_ad_banner);	
		adview.loadAd(new AdRequest.Builder().build());
		
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getString(R.string.interstitial));
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
			}
			@Override
			public void onAdClosed() {
				// Request the next interstitial
				reloadInterstitial();
			}
			@Override
			public void onAdLoaded() {
			}
		});
		// Requests the first interstitial right away; later requests come from onAdClosed.
		reloadInterstitial();
	}
	private void reloadInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
	}
	/**
	 * Does nothing if no ad has loaded yet, so the start button never waits on an ad.
	 */
	private void showInterstitial() {
		if (interstitialAd.isLoaded()) {
			interstitialAd.show();
		}
	}
		// Server that returns the app list
		String serverUrl = System.getProperty("applist.url", "https://www.app-catalog.example/applist/home/applist.php");
		// ********************* LOAD APP LIST ****************************************************************** //

				private void fetchAppList() {
					
					// Called only from LoadAppsTask.doInBackground, because execute blocks on the
					// network. It posts this app's package name as a form field, expects a JSON
					// object whose "data" array holds AppName, PkgName and AppIcon for each entry,
					// and appends one Item per entry to appList.
					HttpClient httpclient = new DefaultHttpClient();
					HttpPost httppost = new HttpPost(serverUrl);
					
					 try {
				            List nameValuePairs = new ArrayList(3);
				            
				            nameValuePairs.add(new BasicNameValuePair("packagename", context.getPackageName()));
				            
				            
				            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				            
				        
				        // A failed request is swallowed here, so parsing continues with whatever
				        // response already holds.
				        try {
				            HttpResponse httpresponse = httpclient.execute(httppost);
				            HttpEntity httpentity = httpresponse.getEntity();

				            response = EntityUtils.toString(httpentity);
				            
				        }
				        catch (Exception ex) {
				        	ex.toString();  
				            
				        }
				        Log.i("Response : ", response);
						// A JSONException or IOException exits through the outer catches, leaving
						// appList with the entries added before the failure. Other exceptions
						// reach LoadAppsTask.
						JSONArray apps = new JSONObject(response).getJSONArray("data");
						for(int i=0;i<apps.length();i++)
					{
						JSONObject app = apps.getJSONObject(i);
						String appname = app.getString("AppName");
						String pkgname = app.getString("PkgName");
						String  iconurl = app.getString("AppIcon");
						currentPackageName = getApplicationContext().getPackageName().trim();
						// Skips the entry for this app's own package, so the grid only lists other
						// apps.
						if (!pkgname.equals(currentPackageName))
						{
							Item item = new Item();
							item.setName(appname);
							item.setPackageName(pkgname);
							item.setIconUrl(iconurl);
							appList.add(item);

							// Passes the list to Item again after every addition, so Item always
							// sees it with every entry added so far.
							Item.setAppList(appList);

						}

					}
				
				} catch (JSONException e) {
					
				}catch (IOException e) {
					
				} }
		
				
			
	 /**
	  * True only when an active network exists and reports connecting, available and connected all
	  * at once. onCreate uses this to decide whether to show and load the link panel.
	  */
	 public boolean isNetworkAvailable() {
	        ConnectivityManager connectivityManager 
	              = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting()
	        && connectivityManager.getActiveNetworkInfo().isAvailable()
	        && connectivityManager.getActiveNetworkInfo().isConnected()
	        ;

	    }
	 /**
	  * Replaces the default back action: it opens the exit screen and finishes this activity so
	  * that back does not return here.
	  */
	 @Override
		public void onBackPressed() {

			startActivity(new Intent(getApplicationContext(), World_Mobile_Location_Exit.class));

			finish();


		}
	
	/**
	 * Order matters here. Ads and views are set up first; context is assigned before the image
	 * loader, which the grid needs, and before LoadAppsTask, which reads it. The screen size is
	 * stored before PrepareImageTask, which scales from it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.world_start);		        		
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		titleView = (TextView) findViewById(R.id.toolbar_title);
		titleView.setText(getResources().getString(R.string.app_name));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		setupAds();	
		linkLayout = (RelativeLayout) findViewById(R.id.link_layout);
		startButton = (Button) findViewById(R.id.start_btn);
		// The settings screen is started first, then an interstitial is shown if one has loaded.
		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(World_StartActivity.this, World_Wallpaper_Settings.class));
				showInterstitial();
			}
		});
		context=this;
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		// Every loading, empty-URI and failed icon shows the same placeholder. Icons are cached in
		// memory and on disk and decoded as RGB_565 to halve memory per pixel.
		imageOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.icon128)
		.showImageForEmptyUri(R.drawable.icon128)
		.showImageOnFail(R.drawable.icon128)
		.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
	// Without a network the link panel is hidden and no fetch is started.
	if (isNetworkAvailable()) {
			
			linkLayout.setVisibility(View.VISIBLE);	
			(new LoadAppsTask()).execute();
		}
		else
		{
			linkLayout.setVisibility(View.GONE);
		}
		
		DisplayMetrics metrics = new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(metrics); 
		// Width comes from getMetrics, the display area available to the app; it is read before
		// getRealMetrics overwrites the same metrics object below.
		getSharedPreferences("MY_PREF", MODE_PRIVATE).edit().putInt("SCREEN_WIDTH", metrics.widthPixels).apply();
		screenWidth = metrics.widthPixels;

		// Kept as the fallback height for devices below API 17, which lack getRealMetrics.
		int height = metrics.heightPixels;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
			try {
				// On API 17 and above, height comes from the full physical display, including any
				// system bars, so it may exceed the height getMetrics reported.
				getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
				getSharedPreferences("MY_PREF", MODE_PRIVATE).edit().putInt("SCREEN_HEIGHT", metrics.heightPixels).apply(); 
				screenHeight = metrics.heightPixels;
			}
			catch (OutOfMemoryError e) {e.printStackTrace();}
			catch (ArrayIndexOutOfBoundsException e){e.printStackTrace();}
			catch (ActivityNotFoundException e) {e.printStackTrace();}
			catch (Resources.NotFoundException e){e.printStackTrace();}
			catch (NullPointerException e){e.printStackTrace();}
			catch (StackOverflowError e) {e.printStackTrace();}
		} 
		else{
			try {
				getSharedPreferences("MY_PREF", MODE_PRIVATE).edit().putInt("SCREEN_HEIGHT", height).apply();
				screenHeight = height;
			}
			catch (OutOfMemoryError e) {e.printStackTrace();}
			catch (ArrayIndexOutOfBoundsException e){e.printStackTrace();}
			catch (ActivityNotFoundException e) {e.printStackTrace();}
			catch (Resources.NotFoundException e){e.printStackTrace();}
			catch (NullPointerException e){e.printStackTrace();}
			catch (StackOverflowError e) {e.printStackTrace();}
		}

		// Defaults to 1 when the key is missing. PrepareImageTask sets it to 2, so the masked
		// image is built only until one attempt has finished.
		int firstTime = getSharedPreferences("MY_PREF", MODE_PRIVATE).getInt("firstTime", 1);

		if(firstTime == 1){
			try{
				Log.e("TAG", "ASYNC PREPARE IMAGE");
				new PrepareImageTask().execute();
			}
			catch (OutOfMemoryError e) {e.printStackTrace();}
			catch (ArrayIndexOutOfBoundsException e){e.printStackTrace();}
			catch (ActivityNotFoundException e) {e.printStackTrace();}
			catch (Resources.NotFoundException e){e.printStackTrace();}
			catch (NullPointerException e){e.printStackTrace();}
			catch (StackOverflowError e) {e.printStackTrace();}
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu ) {
		getMenuInflater().inflate(R.menu.rate, menu);
		return true;
	}
	/**
	 * The rate item opens this app's store listing through the market scheme and falls back to the
	 * web listing when no app handles that scheme. Returning false after handling it keeps other
	 * handlers from acting on the same click.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		case R.id.menu_like:
			Uri uriUrl = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
			Intent intent = new Intent(Intent.ACTION_VIEW, uriUrl);

			try{startActivity(intent);}
			catch(ActivityNotFoundException anfe){
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
			}
			return false;
		}
		return super.onOptionsItemSelected(item);
	}

	// ********************************** LOAD APPLIST ASYNC TASK ********************************************************************************************* //
	static class ViewHolder {
		ImageView icon;

		TextView name;
		LinearLayout container;	
	}

	/**
	 * Runs fetchAppList off the main thread, shuffles the result, then hands the UI work to the
	 * handler through a message. onPreExecute and onPostExecute only call their superclass
	 * versions.
	 */
	private class LoadAppsTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try 
			{
				fetchAppList();	
				
				// With an empty list no shuffle happens, and the handler skips showing links
				// because shuffledApps stays empty.
				if(appList.size() > 0) {
					Random ran = new Random();
					shuffledApps = new ArrayList<Item>(appList.size());
					randomIndices = new ArrayList<Integer>(appList.size());
					for(int i=0; i<appList.size(); i++) {
						// Draws random indices and redraws any already used, producing a
						// permutation. With 3 apps, draws 2, 2, 0, 1 give order 2, 0, 1, since the
						// second 2 is rejected.
						int index = ran.nextInt(appList.size());
						// Ensure No Duplication
						while(randomIndices.contains(index)) {
							index = ran.nextInt(appList.size());
						}
						randomIndices.add(index);
						Item app = appList.get(index);
						shuffledApps.add(app);
					}
				}
				// Sent even when the list is empty; the handler checks the size before building
				// views.
				handler.sendMessage(handler.obtainMessage(MESSAGE_LOAD_APPS));
			} 
			catch (Exception ex)
			{
				// Any exception while fetching or shuffling becomes code 99, which the handler
				// ignores, so the link panel stays empty.
				handler.sendMessage(handler.obtainMessage(99));
			}
			return null;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
	}
	
		/**
		 * Binds each Item to a grid cell showing its icon and name; tapping a cell asks before
		 * opening that app's store page.
		 */
		private class AppListAdapter extends ArrayAdapter<Item>{
			ArrayList<Item> items = new ArrayList<Item>();
			int layoutId;
			Context context;
			public AppListAdapter(Context context, int layoutResourceId, ArrayList<Item> items) {
				super(context, layoutResourceId, items);
				this.layoutId = layoutResourceId;
				this.context = context;
				this.items = items;
			}
			@Override
			public View getView( final int position, View convertView, ViewGroup parent) {
				View row = convertView;
				
				// A new row is inflated and given a holder only when no recycled view is supplied;
				// recycled rows reuse the holder in their tag, which avoids repeated findViewById
				// lookups.
				if (row == null) {
					LayoutInflater inflater = ((Activity)context).getLayoutInflater();
					row = inflater.inflate(layoutId, parent, false);
					viewHolder = new ViewHolder();
					viewHolder.icon= (ImageView) row.findViewById(R.id.bottom_icon);
					viewHolder.name = (TextView) row.findViewById(R.id.bottom_name);	
					viewHolder.container=(LinearLayout) row.findViewById(R.id.app_lay);
					row.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) row.getTag();
				}
				Item item = items.get(position);
				
				// The shared image loader fetches the icon asynchronously, using the options built
				// in onCreate for placeholders and caching.
				imageLoader.displayImage( item.getIconUrl(),  viewHolder.icon, imageOptions);
				viewHolder.name.setText(item.getName());
				// A new listener is attached on every bind, so a recycled row always opens the
				// item at its current position.
				viewHolder.container.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						new AlertDialog.Builder(World_StartActivity.this,R.style.CustomDialogTheme).setTitle(items.get(position).getName())
						.setMessage("Do you want to open "+ items.get(position).getName() +" call_incoming Google Play Store?")
						.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								try{
									// Opens the store app by package name; when no app handles the
									// market scheme, the web listing opens instead and the dialog
									// is dismissed.
									startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + items.get(position).getPackageName())));
								}
								catch(ActivityNotFoundException anfe){
									startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + items.get(position).getPackageName())));
									dialog.dismiss();
								}
							}
						})
						.setNegativeButton("No", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
						.show();
					}
				});
				return row;
			}
		}	
	/**
	 * Builds a copy of the face image cut to the shape of the mask, on a background thread, and
	 * saves it on the main thread once done.
	 */
	private class PrepareImageTask extends AsyncTask<Void, Void, Bitmap> {
		@Override
		protected Bitmap doInBackground(Void...bitmaps) {
			
			 // The background is decoded only to measure it, so the face and mask get the same
			 // scale the background would need to cover the screen.
			 Bitmap background = BitmapFactory.decodeResource( getResources(),
					 R.drawable.clock_background_1 );
			
			Bitmap faceImage = BitmapFactory.decodeResource(getResources(), R.drawable.temp_image);
			Bitmap faceMask = BitmapFactory.decodeResource(getResources(), R.drawable.mask);
			
			float backgroundScale = computeScale( background.getWidth(), background.getHeight(), screenWidth, screenHeight);

			// Face and mask are scaled by one factor so they stay aligned. If scaling throws, the
			// error is caught and the unscaled bitmaps are used.
			if(backgroundScale != 1.0f){
				try{
					faceImage = Bitmap.createScaledBitmap(faceImage, (int)(faceImage.getWidth()*backgroundScale), (int)(faceImage.getHeight()*backgroundScale), true);
					faceMask = Bitmap.createScaledBitmap(faceMask, (int)(faceMask.getWidth()*backgroundScale), (int)(faceMask.getHeight()*backgroundScale), true);
				}
				catch (OutOfMemoryError e) {e.printStackTrace();}
				catch (ArrayIndexOutOfBoundsException e){e.printStackTrace();}
				catch (ActivityNotFoundException e) {e.printStackTrace();}
				catch (Resources.NotFoundException e){e.printStackTrace();}
				catch (NullPointerException e){e.printStackTrace();}
				catch (StackOverflowError e) {e.printStackTrace();}
			}
			// The output matches the face's size and uses ARGB_8888, so the transparency the mask
			// produces is kept.
			Bitmap tempProcess = Bitmap.createBitmap(faceImage.getWidth(), faceImage.getHeight(), Bitmap.Config.ARGB_8888);
			
			Canvas canvas = new Canvas(tempProcess);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			// DST_IN keeps the face pixels already drawn wherever the mask is opaque, multiplying
			// their alpha by the mask's alpha, so areas outside the mask become transparent.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			canvas.drawBitmap(faceImage, 0, 0, null);
			canvas.drawBitmap(faceMask, 0, 0, paint);
			return tempProcess;
		}

		@Override
		protected void onPostExecute(Bitmap testImage) {
			super.onPostExecute(testImage);
			// Writes test.png into the app's external files area, under a subfolder named after
			// the data directory path, or into the app's own files folder when no external
			// storage is mounted.
			File externalDir = getExternalFilesDir(Environment.getDataDirectory().getAbsolutePath());
			// getFilesDir is used when getExternalFilesDir returns null, which happens when
			// external storage is not available.
			File tempFile = new File((externalDir != null ? externalDir : getFilesDir()).getAbsolutePath()+File.separator+"test.png");
			try{
				OutputStream fOut = new FileOutputStream(tempFile);
				try {
					testImage.compress(Bitmap.CompressFormat.PNG, 100, fOut);
					fOut.close();
				}
				catch (Exception e) {
					e.printStackTrace();
					// Each failure path also records the path and sets firstTime to 2, so the task
					// does not run again on the next launch even if the file was not written.
					getSharedPreferences("MY_PREF", MODE_PRIVATE).edit().putString("myImage", tempFile.getAbsolutePath()).apply();
					getSharedPreferences("MY_PREF", MODE_PRIVATE).edit().putInt("firstTime", 2).apply();
					fOut.close();
				}
			}
			catch (Exception e) {
				e.printStackTrace();
				getSharedPreferences("MY_PREF", MODE_PRIVATE).edit().putString("myImage", tempFile.getAbsolutePath()).apply();
				getSharedPreferences("MY_PREF", MODE_PRIVATE).edit().putInt("firstTime", 2).apply();
			}
			// Runs on every path, so later screens always find a path under "myImage" and the
			// first-launch step is marked done.
			getSharedPreferences("MY_PREF", MODE_PRIVATE).edit().putString("myImage", tempFile.getAbsolutePath()).apply();
			getSharedPreferences("MY_PREF", MODE_PRIVATE).edit().putInt("firstTime", 2).apply();
		}
	}
	
}
