/*
 * Lists clock hand styles in a RecyclerView and marks the chosen one with a selector overlay. The
 * constructor reads the item count and a native_hands_position from string resources, and converts
 * the saved 1-based "hands" string from "previewHands" into the 0-based currentPosition. It then
 * runs initSelection and sets up the ImageLoader singleton. onBindViewHolder hands each row to
 * bindHands, which shows the selector only at currentPosition and loads a hands_N_custom drawable;
 * setSelected moves that highlight.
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

public class HandsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    int nativePosition = 0;

    /**
     * Item count taken from the clock_num resource; it also sizes the selected array.
     */
    int count = 0;
    int selectedPosition = 0;
    /**
     * 0-based index that binding compares against, changed by setSelected. selectedPosition starts
     * with the same value but is read from preferences a second time in initSelection.
     */
    int currentPosition = 0;
    private boolean[] selected;

    private Context context;

    ImageLoader imageLoader;
    ImageLoaderConfiguration config;
    DisplayImageOptions displayOptions;

    public HandsAdapter(Context context) {
        this.context = context;
        count = Integer.parseInt(this.context.getString(R.string.clock_num));

        nativePosition = Integer.parseInt(this.context.getString(R.string.native_hands_position));
        // The default "1" gives currentPosition 0 when nothing is stored; a non-numeric value
        // throws NumberFormatException.
        currentPosition = Integer.parseInt(this.context.getSharedPreferences("previewHands", Context.MODE_PRIVATE).getString("hands", "1"));
        currentPosition = currentPosition - 1;

        // Must run after count is set, since initSelection sizes its array from count.
        initSelection();

        config = new ImageLoaderConfiguration.Builder(context).build();
        displayOptions = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(false).considerExifParams(true).build();
        ImageLoader.getInstance().init(config);
        imageLoader = ImageLoader.getInstance();

    }

    @Override
    public int getItemCount() {
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row reports the same view type, so RecyclerView keeps one pool of HandsHolder
        // views.
        return 4321;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated against parent without attaching it, so its layout params come from
        // the RecyclerView.
        return new HandsHolder(this, LayoutInflater.from(parent.getContext()).inflate(R.layout.predefined_item, parent, false));
    }

    @SuppressLint("WrongConstant")
    private void bindHands(int position, RecyclerView.ViewHolder viewHolder) {
            HandsHolder holder = (HandsHolder) viewHolder;

            // Visibility is set in both branches because a recycled holder keeps whatever its
            // previous bind left.
            if (position == currentPosition) {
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

            // Names are 1-based: position 0 loads hands_1_custom.
            imageLoader.displayImage("drawable://" + context.getResources().getIdentifier("hands_"
                    + (position + 1) + "_custom",
                    "drawable", context.getPackageName()), holder.thumbnail, displayOptions);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        Log.e("TAG", "NO NAT");
        bindHands(position, viewHolder);
    }


    public void initSelection() {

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
        SharedPreferences settings = context.getSharedPreferences("previewHands", Context.MODE_PRIVATE);
        selectedPosition = Integer.parseInt(settings.getString("hands", "1"));
        selectedPosition = selectedPosition - 1;
        // Not inside any of the try blocks, so a stored value outside 1..count throws
        // ArrayIndexOutOfBoundsException out of the constructor.
        selected[selectedPosition] = true;

        notifyDataSetChanged();
    }

    public void setSelected(int position) {

        // The old row is notified before reassignment so it rebinds without the selector, then the
        // new row is notified. Example: currentPosition 0, setSelected(4); row 0 hides its
        // selector and row 4 shows it. Preferences are not changed here.
        notifyItemChanged(currentPosition);
        currentPosition = position;
        notifyItemChanged(currentPosition);
    }

    class HandsHolder extends RecyclerView.ViewHolder {
        final HandsAdapter owner;

        ImageView thumbnail;
        ImageView selector;

        HandsHolder(HandsAdapter adapter, View itemView) {
            super(itemView);
            // The creating adapter is passed in from onCreateViewHolder.
            owner = adapter;

            thumbnail = itemView.findViewById(R.id.imgListItemPredefined);
            selector = itemView.findViewById(R.id.imgListItemPredefinedSelector);
        }
    }

}
