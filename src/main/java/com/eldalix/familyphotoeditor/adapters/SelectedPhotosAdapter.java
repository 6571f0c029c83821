/*
 * Shows the photos the user has picked as removable thumbnails in a RecyclerView. Each row loads
 * its file with Glide and wires a remove button. The button first notifies an optional listener
 * with the row's current adapter position, then removes the file from the list and notifies the
 * RecyclerView. The list passed to the constructor is the one mutated, so the caller sees removals
 * in its own list.
 */
package com.eldalix.familyphotoeditor.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.eldalix.familyphotoeditor.R;
import com.eldalix.familyphotoeditor.utils.PreferenceManager;

import java.io.File;
import java.util.ArrayList;

public class SelectedPhotosAdapter extends RecyclerView.Adapter<SelectedPhotosAdapter.SelectedPhotoViewHolder> {
    /**
     * Optional callback; when it is null, removal still happens and only the notification is
     * skipped.
     */
    private OnPhotoRemovedListener removeListener;

    private Context context;
    private ArrayList<File> photos;

    public SelectedPhotosAdapter(Context c, ArrayList<File> photos) {
        this.context = c;
        this.photos = photos;
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    @Override
    public SelectedPhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return (createPhotoViewHolder(parent, viewType));
    }

    @Override
    public void onBindViewHolder(SelectedPhotoViewHolder holder, int position) {
        bindPhoto(holder, position);
    }

    /**
     * Positions are read from holder.getAdapterPosition() at click time rather than from the bound
     * position, since removals shift rows. With three photos, after removing index 0, the row that
     * showed index 2 reports 1.
     */
    public void bindPhoto(final SelectedPhotoViewHolder holder, int position) {
        File file = photos.get(position);

        Glide.with(context).load(file.getPath()).into(holder.photoView);

        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before the list changes, so at that index it still sees the
                // photo being removed.
                if (removeListener != null)
                    removeListener.onPhotoRemoved(holder.getAdapterPosition());

                // drop the photo from the list and refresh the affected items
                try {
                    // The holder's position is read once, before the removal is notified; the
                    // notify calls use it as the removed index and refresh from there to the new
                    // end so later items renumber. An out-of-range index is only logged.
                    int adapterPosition = holder.getAdapterPosition();
                    photos.remove(adapterPosition);
                    notifyItemRemoved(adapterPosition);
                    notifyItemRangeChanged(adapterPosition, photos.size());
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public SelectedPhotoViewHolder createPhotoViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.selected_photos_layout, parent, false);
        return new SelectedPhotoViewHolder(itemView);
    }

    class SelectedPhotoViewHolder extends RecyclerView.ViewHolder {
        ImageView photoView, removeButton;

        public SelectedPhotoViewHolder(View itemView) {
            super(itemView);

            photoView = (ImageView) itemView.findViewById(R.id.imgSelectedPhoto);
            removeButton = (ImageView) itemView.findViewById(R.id.imgRemovePhoto);

            // The inflated RelativeLayout params are resized in place, so both casts rely on
            // selected_photos_layout placing the two images in a RelativeLayout. The photo becomes
            // scaleWidth(130) by scaleHeight(150), and the remove button a square of
            // scaleWidth(40).
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) photoView.getLayoutParams();
            params.width = PreferenceManager.scaleWidth(130);
            params.height = PreferenceManager.scaleHeight(150);

            RelativeLayout.LayoutParams removeParams = (RelativeLayout.LayoutParams) removeButton.getLayoutParams();
            removeParams.width = removeParams.height = PreferenceManager.scaleWidth(40);
        }
    }

    /**
     * Receives the adapter position of a photo that is about to be removed.
     */
    public interface OnPhotoRemovedListener {
        void onPhotoRemoved(int position);
    }
}
