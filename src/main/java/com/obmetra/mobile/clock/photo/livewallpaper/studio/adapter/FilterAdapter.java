/*
 * Feeds a RecyclerView strip of photo filter thumbnails and tracks which one is highlighted. The
 * highlighted index starts from the "filterPosition" int in "MY_PREF", and the item count comes
 * from the filter_num string resource. Tapping a thumbnail moves the highlight by rebinding the
 * old and the new rows, then reports the new index to the OnMoveListener given to the constructor.
 */
package com.obmetra.mobile.clock.photo.livewallpaper.studio.adapter;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.obmetra.mobile.clock.photo.livewallpaper.studio.R;
import com.obmetra.mobile.clock.photo.livewallpaper.studio.listener.OnMoveListener;

public class FilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * 0-based index of the highlighted filter. Clicks change it in memory only; the adapter does
     * not write it back to preferences.
     */
    private int selectedPosition = 0;
    OnMoveListener listener;

    ImageLoader imageLoader;
    ImageLoaderConfiguration config;
    DisplayImageOptions displayOptions;
    Context context;

    public FilterAdapter(Context context, OnMoveListener listener) {
        this.context = context;
        this.listener = listener;

        // The config is handed to ImageLoader.getInstance() before imageLoader is taken from it. Every adapter
        // instance repeats this step.
        config = new ImageLoaderConfiguration.Builder(context).build();
        displayOptions = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(false).considerExifParams(true).build();
        ImageLoader.getInstance().init(config);
        imageLoader = ImageLoader.getInstance();

        SharedPreferences settings = context.getSharedPreferences("MY_PREF", Context.MODE_PRIVATE);
        // Stored as a 0-based int, so a missing value highlights filter 0.
        selectedPosition = settings.getInt("filterPosition", 0);
    }

    @Override
    public int getItemCount() {
        // Parsed on every call, so the resource must hold a plain integer or NumberFormatException
        // is thrown.
        return Integer.parseInt(context.getString(R.string.filter_num));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_item, parent, false);
        return new FilterViewHolder(itemView);
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        FilterViewHolder holder = (FilterViewHolder) viewHolder;

        // Filter drawables are numbered from 0, so position 3 loads photo_filter_3.
        imageLoader.displayImage("drawable://" + context.getResources().getIdentifier("photo_filter_" + position, "drawable", context.getPackageName()), holder.thumbnail, displayOptions);

        // Only the selector overlay differs between rows. It is set to GONE on every other row
        // because recycled holders may still show an earlier highlight.
        if (position == selectedPosition) {
            try {
                holder.selector.setVisibility(View.VISIBLE);
            } catch (OutOfMemoryError oe) {
                oe.printStackTrace();
            } catch (ArrayIndexOutOfBoundsException ae) {
                ae.printStackTrace();
            } catch (ActivityNotFoundException ae) {
                ae.printStackTrace();
            } catch (Resources.NotFoundException ae) {
                ae.printStackTrace();
            } catch (NullPointerException ae) {
                ae.printStackTrace();
            } catch (StackOverflowError ae) {
                ae.printStackTrace();
            }
        } else {
            try {
                holder.selector.setVisibility(View.GONE);
            } catch (OutOfMemoryError oe) {
                oe.printStackTrace();
            } catch (ArrayIndexOutOfBoundsException ae) {
                ae.printStackTrace();
            } catch (ActivityNotFoundException ae) {
                ae.printStackTrace();
            } catch (Resources.NotFoundException ae) {
                ae.printStackTrace();
            } catch (NullPointerException ae) {
                ae.printStackTrace();
            } catch (StackOverflowError ae) {
                ae.printStackTrace();
            }
        }
    }


    class FilterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView thumbnail;
        ImageView selector;

        public FilterViewHolder(View view) {
            super(view);

            thumbnail = (ImageView) view.findViewById(R.id.imgFilter);
            // Only the thumbnail receives clicks, not the whole item view.
            thumbnail.setOnClickListener(this);
            selector = (ImageView) view.findViewById(R.id.imgFilterSel);
        }

        @Override
        public void onClick(View v) {
            // The old index is notified before selectedPosition changes, so that row rebinds with
            // its selector hidden. Example: highlight on 2, tap row 5; row 2 rebinds GONE,
            // selectedPosition becomes 5, and row 5 rebinds VISIBLE.
            notifyItemChanged(selectedPosition);

            selectedPosition = getAdapterPosition();
            notifyItemChanged(selectedPosition);

            selectedPosition = getAdapterPosition();
            // The listener receives the tapped view, the new 0-based index and the constant 1.
            // getAdapterPosition returns NO_POSITION (-1) while the item's position is pending,
            // and that value would be passed on as is.
            listener.onMove(v, selectedPosition, 1);

        }
    }

}
