/*
 * Lets the user pick a photo, optionally flip it horizontally and pass it through one of a fixed
 * list of GPU filters, and shows it cut to a clock-face mask over the chosen background, ticks and
 * hands. Start-up waits on storage permissions. initViews then reads the screen size and mirror
 * flag from "MY_PREF", and PreviewLoadTask decodes the photo and the clock layers off the main
 * thread and sizes rdsImageView to the mask. The photo path, mirror flag, filter index and view
 * matrix are kept in "MY_PREF" so the next visit restores them. Leaving by back composes the
 * masked picture at mask size, saves it as a PNG and records its path.
 */
package com.obmetra.mobile.clock.photo.livewallpaper.studio;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.obmetra.mobile.clock.photo.livewallpaper.studio.adapter.FilterAdapter;
import com.obmetra.mobile.clock.photo.livewallpaper.studio.helper.BitmapUtils;
import com.obmetra.mobile.clock.photo.livewallpaper.studio.helper.RDSImageView;
import com.obmetra.mobile.clock.photo.livewallpaper.studio.listener.OnMoveListener;

import java.io.IOException;
import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFalseColorFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageKuwaharaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLaplacianFilter;
import jp.co.cyberagent.android.gpuimage.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToonFilter;

/**
 * The activity is its own click listener and the filter adapter's OnMoveListener, so a tap on a
 * filter arrives in onMove.
 */
@SuppressLint("WrongConstant")
public class World_SetPicture extends Activity implements View.OnClickListener, OnMoveListener {
    /**
     * Filled by initFilters. An index into this list is what filterPosition and the stored
     * "filterPosition" hold.
     */
    private ArrayList<GPUImageFilter> filters;
    private RelativeLayout filterHolder;
    FilterAdapter filterAdapter;
    /**
     * sourceBitmap is the unfiltered photo, flipped when mirrored is true. Filters always run on
     * it, so one filter never stacks on another. maskBitmap is decoded and scaled in
     * PreviewLoadTask, and its size sets both the view size and the size of the saved picture.
     */
    Bitmap sourceBitmap, maskBitmap;
    RecyclerView filterList;
    ProgressDialog progressDialog;
    ImageView previewImage, backImage;
    private String imagePath;
    /**
     * Zero until initViews reads them from preferences.
     */
    private int screenHeight = 0, screenWidth = 0;
    /**
     * Set when the preview task finishes. maskHeight also serves as the slide distance that hides
     * the filter panel.
     */
    int maskWidth, maskHeight;
    InterstitialAd interstitialAd;
    /**
     * -1 means no filter chosen. PreviewLoadTask sets it to 0 rather than -1 when nothing is
     * stored.
     */
    private int filterPosition = -1;
    /**
     * True when sourceBitmap is flipped relative to the photo file saved as the original.
     */
    private boolean mirrored = false;
    private static String[] PERMISSIONS = {android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Matched again in onRequestPermissionsResult.
     */
    private static int permissionRequestCode = 0;

    /**
     * Picks one factor for the background so that it covers the layout. When both sides are
     * larger, or both smaller, it takes the larger of the two ratios. When only one side is
     * larger, it scales by the other side's ratio. The later checks override the earlier ones.
     * Example: a 1200x1600 bitmap for a 1080x1920 layout is wider but shorter, so scale =
     * 1920/1600 = 1.2, which gives 1440x1920.
     */
    private float calculateScale(int bitmapWidth, int bitmapHeight,int layoutWidth, int layoutHeight) {
        float scale = 1.0f;

        if (bitmapWidth >= layoutWidth && bitmapHeight >= layoutHeight) {
            try {
                float widthFactor = (float) layoutWidth / bitmapWidth;
                float heightFactor = (float) layoutHeight / bitmapHeight;
                scale = Math.max(widthFactor, heightFactor);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
            if (bitmapWidth <= layoutWidth && bitmapHeight <= layoutHeight) {
            try {
                float widthFactor = (float) layoutWidth / bitmapWidth;
                float heightFactor = (float) layoutHeight / bitmapHeight;
                scale = Math.max(widthFactor, heightFactor);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (bitmapWidth > layoutWidth && bitmapHeight <= layoutHeight){
            scale = (float) layoutHeight / bitmapHeight;
        }
        if (bitmapHeight > layoutHeight && bitmapWidth <= layoutWidth){
            scale = (float) layoutWidth / bitmapWidth;
        }

        return scale;
    }

    /**
     * Decodes a copy sampled down toward the screen size, then rotates it by the angle BitmapUtils
     * derives from the EXIF orientation tag so the photo shows upright. If the EXIF data cannot be
     * read, the copy is made with no rotation.
     */
    private Bitmap loadOrientedBitmap(String path) {
        Bitmap src = BitmapUtils.decodeSampledBitmap(path, screenWidth, screenHeight);
        Bitmap dst;
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int rotationAngle = BitmapUtils.exifRotation(orientation);
            Log.e("rotation", String.valueOf(rotationAngle));
            Matrix matrix = new Matrix();
            matrix.postRotate(rotationAngle);
            dst = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);

        } catch (IOException e) {
            e.printStackTrace();
            Matrix matrix = new Matrix();
            matrix.postRotate(0);
            dst = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        }
        return dst;
    }

    /**
     * Looks up the media row behind the URI and returns its DATA column, which is the file path
     * the decoders need. When the query gives no cursor, the URI's own path part is returned
     * instead.
     */
    private String getPathFromUri(Uri uri) {
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        if (cursor == null) {
            try {
                return uri.getPath();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cursor.moveToFirst();
        try {
            return cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        } finally {
            // Closed also when the cursor is empty or has no data column.
            cursor.close();
        }
    }

    /**
     * The preferences must be read before the preview task starts, since its background work uses
     * the screen size and the mirror flag.
     */
    private void initViews() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);

        rdsImageView = (RDSImageView) findViewById(R.id.imgRDS);
        rootLayout = (RelativeLayout) findViewById(R.id.activity_set_picture);
        filterHolder = (RelativeLayout) findViewById(R.id.relativeFilterHolder);
        previewImage = (ImageView) findViewById(R.id.imgPreview);

        filterAdapter = new FilterAdapter(this, this);
        filterList = (RecyclerView) findViewById(R.id.recyclerFilter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        filterList.setLayoutManager(layoutManager);
        filterList.setAdapter(filterAdapter);

        // Both fall back to 0 when they were never stored.
        screenWidth = getSharedPreferences("MY_PREF", MODE_PRIVATE).getInt("SCREEN_WIDTH", 0);
        screenHeight = getSharedPreferences("MY_PREF", MODE_PRIVATE).getInt("SCREEN_HEIGHT", 0);
        mirrored = getSharedPreferences("MY_PREF", MODE_PRIVATE).getBoolean("MIRRORED", false);

        // The task's onPostExecute runs on the main thread only after initViews returns, so the
        // filter list built on the next line is ready before the restored filter is looked up.
        loadPreviewAsync();
        initFilters();

        findViewById(R.id.imgBackSetPicture).setOnClickListener(this);
        findViewById(R.id.imgMirror).setOnClickListener(this);
        findViewById(R.id.imgGallery).setOnClickListener(this);
        findViewById(R.id.imgFilters).setOnClickListener(this);
        findViewById(R.id.imgNoFilter).setOnClickListener(this);
    }

    /**
     * The order here is the meaning of every stored filter index. Inserting or reordering entries
     * changes which filter a saved position selects. Index 0 is the base filter, which draws the
     * image unchanged.
     */
    private void initFilters() {
        filters = new ArrayList<>();
        filters.add(new GPUImageFilter());
        filters.add(new GPUImageGrayscaleFilter());
        filters.add(new GPUImageSepiaFilter());
        filters.add(new GPUImageKuwaharaFilter());
        filters.add(new GPUImageSharpenFilter(1.0f));
        filters.add(new GPUImageLaplacianFilter());
        filters.add(new GPUImageContrastFilter(3.0f));
        filters.add(new GPUImageToonFilter());
        filters.add(new GPUImageEmbossFilter());
        filters.add(new GPUImagePosterizeFilter());
        filters.add(new GPUImageSketchFilter());
        // Each false-colour filter takes two RGB colours, and the image's dark-to-light range is
        // mapped between them.
        filters.add(new GPUImageFalseColorFilter(0.44f, .43f, .62f, .87f, .97f, .79f));
        filters.add(new GPUImageFalseColorFilter(.69f, 0, .09f, .31f, 1, .22f));
        filters.add(new GPUImageFalseColorFilter(0, .26f, .8f, 1, 1, .25f));
        filters.add(new GPUImageFalseColorFilter(.65f, 0, .52f, 1, 1, .25f));
        filters.add(new GPUImageFalseColorFilter(0, 0, 0, 0, 1, .4f));
        filters.add(new GPUImageFalseColorFilter(0, 0, 0, 0, .98f, 1));
        filters.add(new GPUImageFalseColorFilter(0, 0, 0, 1, .36f, .97f));
        filters.add(new GPUImageFalseColorFilter(.12f, 1, 0, .26f, .01f, .57f));
        filters.add(new GPUImageFalseColorFilter(1, .28f, 0, .26f, .01f, .57f));
        filters.add(new GPUImageColorInvertFilter());
    }

    private void loadPreviewAsync() {
        PreviewLoadTask previewTask = new PreviewLoadTask();
        previewTask.execute();
    }

    /**
     * If the system asks for a rationale, a dialog that cannot be cancelled explains the need. Ok
     * asks again, and Cancel closes the screen. Otherwise the request goes straight out.
     */
    private void requestStoragePermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) || ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.permission_have_to));
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(World_SetPicture.this, PERMISSIONS, permissionRequestCode);
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                AlertDialog alert = builder.create();
                alert.setCancelable(false);
                alert.show();
                // Returning keeps the direct request below from also firing while the dialog is
                // up. If building the dialog throws, the code falls through to the direct request.
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ActivityCompat.requestPermissions(this, PERMISSIONS, permissionRequestCode);
    }

    /**
     * The banner loads once. The full-screen ad loads up front and again each time one is closed,
     * so one can be ready for the next exit.
     */
    private void initAds() {
        AdView adView = (AdView) findViewById(R.id.google_ad_banner);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdClosed() {
                loadInterstitialAd();
            }
        });

        AdRequest interstitialAdRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(interstitialAdRequest);
    }

    private void loadInterstitialAd() {
        AdRequest interstitialAdRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(interstitialAdRequest);
    }

    /**
     * An ad that has not finished loading is skipped, and leaving goes ahead without it.
     */
    private void showInterstitialAd() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * The sample size comes from the height first, then the width overrides it when the width
     * ratio is larger and the width would still be too big. Example: a 4000x3000 file for
     * 1080x1920 gives round(3000/1920) = 2. The expected width 2000 exceeds 1080 and
     * round(4000/1080) = 4, so the file decodes at a quarter size, about 1000x750.
     */
    public Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        // RGB_565 takes two bytes a pixel and keeps no alpha.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        int inSampleSize = 1;

        if (height > reqHeight) {
            try {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        int expectedWidth = width / inSampleSize;

        if (expectedWidth > reqWidth && Math.round((float) width / (float) reqWidth) > inSampleSize) {
            try {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        options.inSampleSize = inSampleSize;

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Draws the photo through rdsImageView's current image matrix, so it lands where the user
     * placed it. The mask is then drawn with DST_IN, which keeps photo pixels only where the mask
     * is opaque. A filtered picture is written to testFilter.png under "myImageFilter"; an
     * unfiltered one goes to test.png under "myImage".
     */
    public void saveComposedImage(int width, int height) {
        Bitmap composedImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(composedImage);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        // The stored value decides here, not the field. When nothing is stored, the field holds 0
        // while the preference stays -1.
        int filterPositionTemp = getSharedPreferences("MY_PREF", MODE_PRIVATE).getInt("filterPosition", -1);
        if (filterPositionTemp != -1) {
            try {
                GPUImage gpuImage = new GPUImage(this);
                gpuImage.setImage(sourceBitmap);
                gpuImage.setFilter(filters.get(filterPositionTemp));
                canvas.drawBitmap(gpuImage.getBitmapWithFilterApplied(), rdsImageView.getImageMatrix(), null);
                canvas.drawBitmap(rdsImageView.getBitmap(), 0, 0, paint);

                String myImageFilterPath = BitmapUtils.saveBitmap(composedImage, this, "testFilter.png");
                getSharedPreferences("MY_PREF", MODE_PRIVATE).edit().putString("myImageFilter", myImageFilterPath).apply();
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        canvas.drawBitmap(sourceBitmap, rdsImageView.getImageMatrix(), null);
        canvas.drawBitmap(rdsImageView.getBitmap(), 0, 0, paint);

        String myImagePath = BitmapUtils.saveBitmap(composedImage, this, "test.png");
        getSharedPreferences("MY_PREF", MODE_PRIVATE).edit().putString("myImage", myImagePath).apply();
    }

    /**
     * The index is stored before filtering, so a save or a later visit sees it even while the
     * filter is still running. The filter runs off the main thread on the unfiltered sourceBitmap.
     */
    @Override
    public void onMove(View view, int filter, int whose) {
        filterPosition = filter;
        getSharedPreferences("MY_PREF", MODE_PRIVATE).edit().putInt("filterPosition", filter).apply();

        FilterApplyTask task = new FilterApplyTask();
        task.execute(filterPosition);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled or empty result loads no photo, so the filter and the mirror stay as they
        // were.
        if (resultCode != Activity.RESULT_OK || (requestCode == 4321 && data == null)) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        if (requestCode == 4321 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                try {
                    Log.e("TEST", "GALLERY");
                    Uri imageUri = data.getData();
                    // The picked photo is decoded upright, and SaveImageTask writes it as the new
                    // original so that the preview task loads it on the next visit.
                    imagePath = getPathFromUri(imageUri);
                    sourceBitmap = loadOrientedBitmap(getPathFromUri(imageUri));

                    SaveImageTask saveTask = new SaveImageTask();
                    saveTask.execute(sourceBitmap);

                    rdsImageView.reset();
                    rdsImageView.setImageBitmap(sourceBitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 1234 && resultCode == Activity.RESULT_OK) {
            try {
                Log.e("TEST", "CAMERA");
                sourceBitmap = loadOrientedBitmap(imagePath);

                SaveImageTask saveTask = new SaveImageTask();
                saveTask.execute(sourceBitmap);

                rdsImageView.reset();
                rdsImageView.setImageBitmap(sourceBitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A newly loaded photo starts unfiltered and unmirrored, with the filter panel hidden.
        getSharedPreferences("MY_PREF", MODE_PRIVATE).edit().putInt("filterPosition", -1).apply();
        // The saved original is the unflipped photo, so the flag must be cleared for the next
        // visit to match it.
        filterPosition = -1;
        mirrored = false;
        getSharedPreferences("MY_PREF", MODE_PRIVATE).edit().putBoolean("MIRRORED", mirrored).apply();
        // Slides the filter panel down by the mask height, out of view.
        filterHolder.animate().translationY(maskHeight);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The order matters: the picture is composed with the current view matrix, and the matrix is
     * stored as text for the preview task to restore. Then a ready ad is shown and the screen
     * closes. maskBitmap must already be loaded, which happens when the preview task finishes.
     */
    @Override
    public void onBackPressed() {
        saveComposedImage(maskBitmap.getWidth(), maskBitmap.getHeight());
        getSharedPreferences("MY_PREF", MODE_PRIVATE).edit().putString("matrix", rdsImageView.matrixToString()).apply();
        showInterstitialAd();
        finish();
    }

    RDSImageView rdsImageView;
    private RelativeLayout rootLayout;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBackSetPicture:
                onBackPressed();
                break;
            case R.id.imgGallery:
                try {
                    Intent intentGallery = new Intent(Intent.ACTION_GET_CONTENT);
                    intentGallery.setType("image/*");

                    Intent intentPicker = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intentPicker.setType("image/*");

                    startActivityForResult(intentPicker, 4321);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case R.id.imgFilters:
                // Slides the panel back to its resting place, into view.
                filterHolder.animate().translationY(0);
                break;

            case R.id.imgMirror:
                Matrix matrix = new Matrix();
                matrix.preScale(-1.0f, 1.0f);
                // The flip replaces sourceBitmap itself, so later filters and saves also see the
                // mirrored photo. Flipping twice gives back the original orientation.
                sourceBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true);

                // With a filter active, it is applied again to the flipped photo on the main
                // thread.
                if (filterPosition != -1) {
                    try {
                        GPUImage gpuImage = new GPUImage(this);
                        gpuImage.setImage(sourceBitmap);
                        gpuImage.setFilter(filters.get(filterPosition));
                        Bitmap filteredImage = gpuImage.getBitmapWithFilterApplied();
                        // The filtered output is cropped from its top-left corner to
                        // sourceBitmap's width and height.
                        filteredImage = Bitmap.createBitmap(filteredImage, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), new Matrix(), true);
                        rdsImageView.setImageBitmap(filteredImage);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        rdsImageView.setImageBitmap(sourceBitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The stored flag lets the preview task flip the saved original again on the next
                // visit.
                mirrored = !mirrored;
                getSharedPreferences("MY_PREF", MODE_PRIVATE).edit().putBoolean("MIRRORED", mirrored).apply();
                break;
            case R.id.imgNoFilter:
                // Only hides the panel. The chosen filter and its stored index stay as they are.
                filterHolder.animate().translationY(maskHeight);
                break;
        }
    }

    /**
     * Below Android M, storage permissions come with install, so the views are built at once. On
     * newer systems they are built only when both permissions are granted; otherwise they are
     * built later from onRequestPermissionsResult. Ads start in every case.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.world_set_picture);

        initAds();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            try {
                initViews();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            try {
                initViews();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                requestStoragePermission();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The back arrow is wired whatever the permission state, so the screen can always be left
        // this way.
        backImage = (ImageView) findViewById(R.id.imgback);
        backImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                World_SetPicture.this.onBackPressed();
            }
        });
    }

    /**
     * The answer to the request made from onCreate: with both permissions granted the views are
     * built as onCreate would have built them, and without them the screen closes, as the
     * rationale dialog's Cancel does.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == permissionRequestCode) {
            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                initViews();
            } else {
                finish();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.gc();
        Runtime.getRuntime().gc();

        // Dismissing here keeps the dialog from staying attached to a window that is gone.
        if (progressDialog != null)
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
    }


    //ASYNC TASKS BELOW

    @SuppressLint("NewApi")
    private class PreviewLoadTask extends AsyncTask<Void, Void, ArrayList<Bitmap>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        /**
         * "noImage" is the marker for no saved original, in which case the bundled temp_image is
         * used, as it is when the saved file cannot be read.
         */
        protected ArrayList<Bitmap> doInBackground(Void... param) {
            String imgOriginal = getSharedPreferences("MY_PREF", MODE_PRIVATE).getString("myImageOriginal", "noImage");
            if (imgOriginal.equals("noImage")) {
                try {
                    sourceBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.temp_image);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    sourceBitmap = decodeSampledBitmap(imgOriginal, screenWidth, screenHeight);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A saved original that is gone or cannot be decoded gets the same placeholder.
            if (sourceBitmap == null) {
                sourceBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.temp_image);
            }

            // The saved original is unflipped, so a stored mirror choice is applied again here.
            if (mirrored) {
                try {
                    Matrix matrix = new Matrix();
                    matrix.preScale(-1.0f, 1.0f);
                    sourceBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            maskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.mask);
            // The chosen background, ticks and hands are stored as number strings in separate
            // preference files, each defaulting to "1".
            int myBG = Integer.parseInt(getSharedPreferences("previewBG", MODE_PRIVATE).getString("BG", "1"));
            int myTicks = Integer.parseInt(getSharedPreferences("previewTicks", MODE_PRIVATE).getString("ticks", "1"));
            int myHands = Integer.parseInt(getSharedPreferences("previewHands", MODE_PRIVATE).getString("hands", "1"));

            // Resource names are built from those numbers, for example "bg" + 3 gives bg3. The
            // same pattern gives ticks_c3 and hands_3_custom.
            Bitmap currentBGBitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("bg" + myBG, "drawable", getPackageName()));
            Bitmap currentTicksBitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("ticks_c" + myTicks, "drawable", getPackageName()));
            Bitmap currentHandsBitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("hands_" + myHands + "_custom", "drawable", getPackageName()));

            // One factor, taken from the background, scales every layer and the mask, so they stay
            // aligned with each other.
            float scale = calculateScale(currentBGBitmap.getWidth(), currentBGBitmap.getHeight(), screenWidth, screenHeight);
            if (scale != 1){
                try {
                    currentBGBitmap = Bitmap.createScaledBitmap(currentBGBitmap, (int) (currentBGBitmap.getWidth() * scale), (int) (currentBGBitmap.getHeight() * scale), true);
                    currentTicksBitmap = Bitmap.createScaledBitmap(currentTicksBitmap, (int) (currentTicksBitmap.getWidth() * scale), (int) (currentTicksBitmap.getHeight() * scale), true);
                    currentHandsBitmap = Bitmap.createScaledBitmap(currentHandsBitmap, (int) (currentHandsBitmap.getWidth() * scale), (int) (currentHandsBitmap.getHeight() * scale), true);

                    maskBitmap = Bitmap.createScaledBitmap(maskBitmap, (int) (maskBitmap.getWidth() * scale), (int) (maskBitmap.getHeight() * scale), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Ticks and hands are flattened onto a single layer the size of the ticks image, with
            // hands on top. onPostExecute reads the list by position: 0 is the background and 1 is
            // this layer.
            Bitmap previewBitmap = Bitmap.createBitmap(currentTicksBitmap.getWidth(), currentTicksBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(previewBitmap);
            canvas.drawBitmap(currentTicksBitmap, new Matrix(), null);
            canvas.drawBitmap(currentHandsBitmap, new Matrix(), null);

            ArrayList<Bitmap> result = new ArrayList<Bitmap>();
            result.add(currentBGBitmap);
            result.add(previewBitmap);
            return result;
        }

        protected void onPostExecute(final ArrayList<Bitmap> result) {
            super.onPostExecute(result);
            // View.setBackground exists from Jelly Bean on, so older systems keep their layout
            // background.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                try {
                    rootLayout.setBackground(new BitmapDrawable(result.get(0)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            previewImage.setImageBitmap(result.get(1));

            // The view is sized to the mask and centred. That makes its coordinates the mask's,
            // which saveComposedImage relies on when it draws the mask at 0,0.
            maskHeight = maskBitmap.getHeight();
            maskWidth = maskBitmap.getWidth();
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(maskWidth, maskHeight);
            param.addRule(RelativeLayout.CENTER_IN_PARENT);
            rdsImageView.setLayoutParams(param);
            rdsImageView.setBitmap(maskBitmap);

            // A stored filter is applied again on the main thread. When none is stored, the field
            // becomes 0, so a later mirror runs the base filter.
            int myFilter = getSharedPreferences("MY_PREF", MODE_PRIVATE).getInt("filterPosition", -1);
            if (myFilter != -1) {
                try {
                    GPUImage gpuImage = new GPUImage(World_SetPicture.this);
                    gpuImage.setImage(sourceBitmap);
                    gpuImage.setFilter(filters.get(myFilter));
                    Bitmap filteredImage = gpuImage.getBitmapWithFilterApplied();
                    rdsImageView.setImageBitmap(filteredImage);
                    filterPosition = myFilter;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    rdsImageView.setImageBitmap(sourceBitmap);
                    filterPosition = 0;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Restores the pan and zoom saved on the last exit. An empty string is passed when
            // none was saved.
            rdsImageView.setMatrixFromString(getSharedPreferences("MY_PREF", MODE_PRIVATE).getString("matrix", ""));

            previewImage.setVisibility(View.VISIBLE);
            progressDialog.dismiss();

            // The panel slides out by the mask height first and becomes visible only when that
            // slide ends, so it never shows at its resting place.
            filterHolder.animate().translationY(maskHeight).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    filterHolder.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    }

    /**
     * Filters the unfiltered sourceBitmap in the background and shows the result. sourceBitmap
     * itself is left untouched, so switching filters never compounds them.
     */
    private class FilterApplyTask extends AsyncTask<Integer, Void, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Applying filter...");
            progressDialog.show();
        }

        protected Bitmap doInBackground(Integer... positions) {
            GPUImage gpuImage = new GPUImage(World_SetPicture.this);
            gpuImage.setImage(sourceBitmap);
            gpuImage.setFilter(filters.get(positions[0]));
            return gpuImage.getBitmapWithFilterApplied();
        }

        protected void onPostExecute(final Bitmap result) {
            super.onPostExecute(result);

            rdsImageView.setImageBitmap(result);
            progressDialog.dismiss();
        }
    }

    /**
     * Writes the new photo to userImage.png off the main thread. The path becomes the stored
     * original only once the write returns.
     */
    private class SaveImageTask extends AsyncTask<Bitmap, Void, String> {
        protected String doInBackground(Bitmap... param) {
            return BitmapUtils.saveBitmap(param[0], World_SetPicture.this, "userImage.png");
        }

        protected void onPostExecute(String imagePath) {
            super.onPostExecute(imagePath);
            getSharedPreferences("MY_PREF", MODE_PRIVATE).edit().putString("myImageOriginal", imagePath).apply();
        }
    }
}
