/*
 * Supplies a fixed grid of twelve clock background thumbnails to an AdapterView. The constructor
 * reads the saved background choice from the "previewBG" preferences and then initializes the
 * ImageLoader singleton it later draws with. getView reuses row views through a BackgroundHolder
 * kept in each view's tag, and passes that holder to bindBackground, which loads the drawable for
 * the position with caching turned off.
 */
package com.obmetra.mobile.clock.photo.livewallpaper.studio.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.obmetra.mobile.clock.photo.livewallpaper.studio.R;

public class BackgroundAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;

    /**
     * Number of grid cells. Drawables are looked up as clock_background_1 through
     * clock_background_12, so this value must match the resources that exist.
     */
    private int count = 12;

    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;

    @SuppressLint("WrongConstant")
    public BackgroundAdapter(Context c) {
        context = c;
        this.inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        restoreSelection();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .build();
        // Images are kept neither in memory nor on disk, so every bind decodes the drawable again.
        // EXIF orientation is honoured.
        displayOptions = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(false).considerExifParams(true).build();
        ImageLoader.getInstance().init(config);
        imageLoader = ImageLoader.getInstance();

    }

    private void restoreSelection() {
        boolean[] selected = new boolean[count];
        for (int i = 0; i < selected.length; i++) {
            selected[i] = false;
        }
        SharedPreferences settings = context.getSharedPreferences("previewBG", Context.MODE_PRIVATE);
        // The preference holds a 1-based number as a string and defaults to "1" when unset. A
        // non-numeric value throws NumberFormatException, and a value outside 1..12 throws
        // ArrayIndexOutOfBoundsException on the next line; both surface from the constructor.
        int wallPos = Integer.parseInt(settings.getString("BG", "1"));
        selected[wallPos - 1] = true;
        notifyDataSetChanged();

    }

    @SuppressLint("WrongConstant")
    private void bindBackground(int position, BackgroundHolder holder) {
        // Positions are 0-based but resource names are 1-based, so position 0 loads
        // clock_background_1. getIdentifier yields 0 when no drawable has the built name.
        imageLoader.displayImage("drawable://" + context.getResources().getIdentifier("clock_background_" + (position + 1), "drawable", context.getPackageName()), holder.image, displayOptions);

    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        return 4321;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * One field is shared by all calls; getView assigns it on every call before bindBackground
     * reads it.
     */
    BackgroundHolder holder = null;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row inflates the layout and stores its holder as the view tag, while a recycled
        // row just reads that tag back.
        if (convertView == null) {
            try {
                holder = new BackgroundHolder();
                convertView = this.inflater.inflate(R.layout.gridadapter, null);
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                convertView.setTag(holder);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError outOfMemoryError) {
                outOfMemoryError.printStackTrace();
            } catch (StackOverflowError stackOverflowError) {
                stackOverflowError.printStackTrace();
            }
        } else {
            try {
                holder = (BackgroundHolder) convertView.getTag();
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError outOfMemoryError) {
                outOfMemoryError.printStackTrace();
            } catch (StackOverflowError stackOverflowError) {
                stackOverflowError.printStackTrace();
            }
        }

        bindBackground(position, holder);


        return convertView;
    }

    class BackgroundHolder {
        ImageView image;

        BackgroundHolder() {
        }
    }
}
