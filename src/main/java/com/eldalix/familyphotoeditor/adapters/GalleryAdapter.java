/*
 * Feeds a list of image files to an AdapterView, loading each thumbnail with Glide from the file
 * path. When preview is enabled, tapping a thumbnail starts PreviewActivity for result with
 * request code 200. It passes the tapped index and the folder path given at construction, and uses
 * a shared-element transition on Lollipop and later. updateFiles swaps in a whole new list and
 * triggers a redraw.
 */
package com.eldalix.familyphotoeditor.adapters;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.eldalix.familyphotoeditor.PreviewActivity;
import com.eldalix.familyphotoeditor.R;

import java.io.File;
import java.util.ArrayList;

public class GalleryAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<File> files;
    private boolean previewEnabled;
    private String filePath;

    public GalleryAdapter(Context context, ArrayList<File> files, boolean previewEnabled, String filePath) {
        this.context = context;
        this.files = files;
        this.previewEnabled = previewEnabled;
        this.filePath = filePath;
    }

    /**
     * The reference is replaced, so getCount and getView read the caller's new list from then on.
     */
    public void updateFiles(ArrayList<File> fileArrayList) {
        this.files = fileArrayList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return files.size();
    }

    /**
     * Returns null for every position, and getItemId returns 0 for every position.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        GalleryViewHolder holder;
        // A row is inflated only when no recycled view is offered. Its ImageView is cached in the
        // view's tag, so recycled rows skip findViewById.
        if (convertView == null) {
            holder = new GalleryViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.gallery_list_item, parent, false);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.imgGallery1);
            convertView.setTag(holder);
        } else {
            holder = (GalleryViewHolder) convertView.getTag();
        }

        Glide.with(context).load(files.get(position).getPath()).into(holder.thumbnail);

        if (previewEnabled) {
            // Copied to a final local so the anonymous listener can pass this row's thumbnail as
            // the shared element.
            final GalleryViewHolder viewHolder = holder;
            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, PreviewActivity.class);
                    intent.putExtra("currentImage", position);
                    intent.putExtra("filePath", filePath);
                    // makeSceneTransitionAnimation needs API 21. Either branch casts context to
                    // Activity, so clicks only work when the adapter was built with an Activity
                    // context.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ActivityOptions transitionActivityOptions = ActivityOptions.makeSceneTransitionAnimation((Activity) context,
                                viewHolder.thumbnail, "imgPreview");
                        ((Activity) context).startActivityForResult(intent, 200, transitionActivityOptions.toBundle());
                    } else
                        ((Activity) context).startActivityForResult(intent, 200);
                }
            });
        }
        return convertView;
    }

    class GalleryViewHolder {
        ImageView thumbnail;
    }
}
