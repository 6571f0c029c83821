/*
 * Pages through a list of image files, inflating a page layout per position and loading the file
 * into it with Glide. The inflated view itself serves as the page key. instantiateItem adds and
 * returns it, destroyItem removes that same object, and isViewFromObject matches pages by
 * identity.
 */
package com.eldalix.familyphotoeditor.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.eldalix.familyphotoeditor.R;
import com.eldalix.familyphotoeditor.utils.FontManager;

import java.io.File;
import java.util.ArrayList;

public class GalleryPagerAdapter extends PagerAdapter {
    private Context context;
    private FontManager appUtils = FontManager.getInstance();
    private ArrayList<File> files;

    public GalleryPagerAdapter(Context context, ArrayList<File> files) {
        this.context = context;
        this.files = files;
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The layout is inflated with attachToRoot false and then added explicitly, because a
        // PagerAdapter is expected to add the page to the container itself.
        View view = LayoutInflater.from(context).inflate(R.layout.gallery_pager_item, container, false);
        ImageView imgToPreview = (ImageView) view.findViewById(R.id.imgToPreview);
        Glide.with(context).load(files.get(position).getPath()).into(imgToPreview);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
