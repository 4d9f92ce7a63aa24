/*
 * Shows tick mark styles in a RecyclerView with a selector overlay on the chosen row. The
 * constructor reads the item count from clock_num, converts the saved 1-based "ticks" string from
 * "previewTicks" into the 0-based currentPosition, and reads native_ticks_position. It then runs
 * initSelection and sets up the ImageLoader singleton. bindTicks toggles the selector and loads a
 * ticks_cN drawable, and setSelected moves the highlight by rebinding the old and the new rows.
 */
package com.obmetra.mobile.clock.photo.livewallpaper.studio.adapter;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.obmetra.mobile.clock.photo.livewallpaper.studio.R;

public class TicksAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    int nativePosition = 0;

    int count = 0;
    int selectedPosition = 0;
    int currentPosition = 0;

    private boolean[] selected;

    ImageLoader imageLoader;
    ImageLoaderConfiguration config;
    DisplayImageOptions displayOptions;

    /**
     * View type ids returned by getItemViewType. onCreateViewHolder ignores the type and builds
     * the same TicksHolder for both.
     */
    private final int NATIVE_VIEW_HOLDER_ID = 1234;
    private final int NOT_NATIVE_VIEW_HOLDER_ID = 4321;

    public TicksAdapter(Context context) {
        this.context = context;
        count = Integer.parseInt(this.context.getString(R.string.clock_num));

        SharedPreferences settings = context.getSharedPreferences("previewTicks", Context.MODE_PRIVATE);
        currentPosition = Integer.parseInt(settings.getString("ticks", "1"));
        // The default "1" becomes index 0 when nothing is stored.
        currentPosition = currentPosition - 1;

        // Must parse as an integer; within this class only getItemViewType reads it.
        nativePosition = Integer.parseInt(this.context.getString(R.string.native_ticks_position));


        initSelection();

        config = new ImageLoaderConfiguration.Builder(context).build();
        displayOptions = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(false).considerExifParams(true).build();
        ImageLoader.getInstance().init(config);
        imageLoader = ImageLoader.getInstance();

    }

    @Override
    public int getItemViewType(int position) {

        // At nativePosition the type is 4321 (NOT_NATIVE_VIEW_HOLDER_ID), and at every other
        // position it is 1234. Because the types differ, that one row is recycled from a separate
        // pool even though its layout is the same.
        if (position == nativePosition) {
            return NOT_NATIVE_VIEW_HOLDER_ID;
        } else {
            return NATIVE_VIEW_HOLDER_ID;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is not consulted, so every row inflates predefined_item.
        return new TicksHolder(this, LayoutInflater.from(parent.getContext()).inflate(R.layout.predefined_item, parent, false));

    }

    @SuppressLint("WrongConstant")
    private void bindTicks(int position, RecyclerView.ViewHolder genericHolder) {
            TicksHolder holder = (TicksHolder) genericHolder;
            // Both branches set visibility because recycled holders keep the state of their last
            // bind. Here only Exception is caught.
            if (position == currentPosition) {
                try {
                    holder.selector.setVisibility(View.VISIBLE);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            } else {
                try {
                    holder.selector.setVisibility(View.GONE);
                } catch (Exception exception1) {
                    exception1.printStackTrace();
                }
            }

            // Names are 1-based: position 0 loads ticks_c1.
            imageLoader.displayImage("drawable://" + context.getResources().getIdentifier("ticks_c"
                    + (position + 1), "drawable",
                    context.getPackageName()), holder.thumbnail, displayOptions);


    }

    private void initSelection() {
        // Must run after count is assigned, since the array length comes from count.
        selected = new boolean[count];
        for (int i = 0; i < selected.length; i++) {
            try {
                selected[i] = false;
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
        SharedPreferences settings = context.getSharedPreferences("previewTicks", Context.MODE_PRIVATE);
        selectedPosition = Integer.parseInt(settings.getString("ticks", "1"));
        selectedPosition = selectedPosition - 1;
        // Outside any try block, so a stored value outside 1..count throws
        // ArrayIndexOutOfBoundsException out of the constructor.
        selected[selectedPosition] = true;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return count;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder genericHolder, int position) {
        Log.e("TAG", "NO NAT");
        bindTicks(position, genericHolder);
    }

    public void setSelected(int position) {
        // The old row is notified first so it rebinds hidden. Example: currentPosition 2,
        // setSelected(7); row 2 hides its selector and row 7 shows it. Preferences are not updated
        // here.
        notifyItemChanged(currentPosition);
        currentPosition = position;
        notifyItemChanged(currentPosition);
    }

    class TicksHolder extends RecyclerView.ViewHolder {
        final TicksAdapter owner;

        ImageView thumbnail;
        ImageView selector;

        TicksHolder(TicksAdapter adapter, View itemView) {
            super(itemView);
            owner = adapter;

            thumbnail = (ImageView) itemView.findViewById(R.id.imgListItemPredefined);
            selector = (ImageView) itemView.findViewById(R.id.imgListItemPredefinedSelector);
        }
    }

}
