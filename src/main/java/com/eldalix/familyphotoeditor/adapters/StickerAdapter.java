/*
 * Shows sticker images from "stickers/" in the app's assets as square RecyclerView tiles and
 * reports the tapped position to an optional listener. The names come from the list given at
 * construction. Each bind decodes the asset into a Drawable and replaces the tile's click handler,
 * so a recycled holder reports the position of its latest bind.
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

public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {
    /**
     * This field is public and can also be set through setStickerListener; in either case a null
     * value makes taps do nothing.
     */
    public OnStickerSelectedListener stickerListener;
    private Context context;
    private ArrayList<String> stickers;

    public StickerAdapter(Context c, ArrayList<String> stickers) {
        this.context = c;
        this.stickers = stickers;
    }

    @Override
    public int getItemCount() {
        return stickers.size();
    }

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return (createStickerViewHolder(parent, viewType));
    }

    @Override
    public void onBindViewHolder(StickerViewHolder holder, int position) {
        bindSticker(holder, position);
    }

    /**
     * On IOException the stack trace is printed and the image is left as it was, which for a
     * recycled holder means the previous sticker. The position is captured at bind time, so a tap
     * on the row bound to index 5 reports 5.
     */
    public void bindSticker(StickerViewHolder holder, final int position) {
        try {
            holder.imageView.setImageDrawable(loadSticker(position));
        } catch (IOException e) {
            e.printStackTrace();
        }

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stickerListener != null) {
                    stickerListener.onStickerSelected(position);
                }
            }
        });
    }

    public void setStickerListener(OnStickerSelectedListener stickerListener) {
        this.stickerListener = stickerListener;
    }

    public StickerViewHolder createStickerViewHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(parent.getContext());
        return (new StickerViewHolder(imageView));
    }

    /**
     * Decodes on the calling thread, which during binding is the UI thread. The name is looked up
     * by index, so position must lie within 0 to size minus 1.
     */
    public Drawable loadSticker(int position) throws IOException {

        InputStream is = context.getAssets().open("stickers/" + stickers.get(position));
        Drawable drawable = Drawable.createFromStream(is, null);
        is.close();
        return drawable;
    }

    /**
     * Called with the adapter position of the tapped sticker.
     */
    public interface OnStickerSelectedListener {
        void onStickerSelected(int position);
    }

    class StickerViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public StickerViewHolder(View itemView) {
            super(itemView);

            imageView = (ImageView) itemView;

            // Sets a fixed square of scaleWidth(100) with scaleWidth(10) margins on the left and
            // right. The params are RecyclerView.LayoutParams because the ImageView is itself the
            // item view.
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(PreferenceManager.scaleWidth(100), PreferenceManager.scaleWidth(100));
            params.rightMargin = params.leftMargin = PreferenceManager.scaleWidth(10);
            imageView.setLayoutParams(params);
        }
    }
}
