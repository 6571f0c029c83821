/*
 * Shows each collage background image from the app's assets as a square tile in a RecyclerView and
 * reports taps by position. The list holds asset file names only. Each bind opens "collagebgs/"
 * plus the name, decodes it to a Drawable, and attaches a click handler that passes the bound
 * position to whatever listener was set last. The RecyclerView overrides only delegate to the
 * public create and bind helpers.
 */
package com.eldalix.familyphotoeditor.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.eldalix.familyphotoeditor.utils.PreferenceManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class CollageBackgroundAdapter extends RecyclerView.Adapter<CollageBackgroundAdapter.BackgroundViewHolder> {
    private Context context;
    private ArrayList<String> backgrounds;
    private OnBackgroundSelectedListener backgroundListener;

    public CollageBackgroundAdapter(Context context, ArrayList<String> backgrounds) {
        this.context = context;
        this.backgrounds = backgrounds;
    }

    @Override
    public int getItemCount() {
        return backgrounds.size();
    }

    @Override
    public BackgroundViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return (createBackgroundViewHolder(parent, viewType));
    }

    @Override
    public void onBindViewHolder(BackgroundViewHolder holder, int position) {
        bindBackground(holder, position);
    }

    /**
     * If the asset cannot be opened, the error is only printed and the tile keeps whatever
     * drawable a recycled holder last showed, but the click handler is still set. The position is
     * captured as final at bind time, so binding position 3 makes a tap report 3.
     */
    public void bindBackground(BackgroundViewHolder holder, final int position) {
        try {
            holder.imageView.setImageDrawable(loadBackground(position));
        } catch (IOException e) {
            e.printStackTrace();
        }

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (backgroundListener != null){
                    backgroundListener.onBackgroundSelected(position);
                }
            }
        });
    }

    /**
     * A null listener is allowed; taps are then ignored.
     */
    public void setBackgroundListener(OnBackgroundSelectedListener backgroundListener){
        this.backgroundListener = backgroundListener;
    }

    public BackgroundViewHolder createBackgroundViewHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(parent.getContext());
        return (new BackgroundViewHolder(imageView));
    }

    /**
     * Reads assets/collagebgs/ plus the name at that index, decoding on the calling thread;
     * position must lie within 0 to size minus 1 or the list lookup throws.
     */
    public Drawable loadBackground(int position) throws IOException {
        InputStream is = context.getAssets().open("collagebgs/"+backgrounds.get(position));
        Drawable drawable = Drawable.createFromStream(is,null);
        is.close();
        return drawable;
    }

    class BackgroundViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public BackgroundViewHolder(View itemView) {
            super(itemView);

            imageView = (ImageView) itemView;

            // Both sides are scaleWidth(100), so the tile is always square, with scaleWidth(10)
            // margins on the left and right.
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(PreferenceManager.scaleWidth(100), PreferenceManager.scaleWidth(100));
            params.rightMargin = params.leftMargin = PreferenceManager.scaleWidth(10);
            imageView.setLayoutParams(params);
        }
    }

    /**
     * Called with the adapter position of the tapped background.
     */
    public interface OnBackgroundSelectedListener {
        void onBackgroundSelected(int position);
    }
}
