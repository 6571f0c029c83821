/*
 * Lists font files from the app's assets in a RecyclerView, with each row rendering the sample
 * word "Family" in its font. Binding loads a Typeface from "fonts/" plus the name. On tap, the
 * adapter hands that same Typeface object straight to the FontSelectorView passed in the
 * constructor, with no listener interface in between.
 */
package com.eldalix.familyphotoeditor.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eldalix.familyphotoeditor.utils.PreferenceManager;
import com.eldalix.familyphotoeditor.views.FontSelectorView;

public class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontViewHolder> {
    private Context context;
    private String[] fontNames;
    private FontSelectorView fontSelector;

    public FontAdapter(Context c, String[] fontNames, FontSelectorView fontSelector) {
        this.context = c;
        this.fontNames = fontNames;
        this.fontSelector = fontSelector;
    }

    @Override
    public int getItemCount() {
        return fontNames.length;
    }

    @Override
    public FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return (createFontViewHolder(parent, viewType));
    }

    @Override
    public void onBindViewHolder(FontViewHolder holder, int position) {
        bindFont(holder, position);
    }

    /**
     * A new Typeface is created from assets on every bind, including rebinds of recycled rows. The
     * click handler closes over that instance, so the selector receives exactly the typeface the
     * row displays.
     */
    public void bindFont(FontViewHolder holder, int position) {
        final Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontNames[position]);
        holder.textView.setTypeface(typeface);
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fontSelector.setTypeface(typeface);
            }
        });
    }

    public FontViewHolder createFontViewHolder(ViewGroup parent, int viewType) {
        TextView textView = new TextView(parent.getContext());
        return new FontViewHolder(textView);
    }

    class FontViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        public FontViewHolder(View itemView) {
            super(itemView);

            textView = (TextView) itemView;

            // Width wraps the sample text while height matches the list, so each row's width
            // depends on how its font renders the word. The scaleWidth(20) margins on both sides
            // separate the entries.
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.rightMargin = params.leftMargin = PreferenceManager.scaleWidth(20);
            textView.setLayoutParams(params);
            textView.setGravity(Gravity.CENTER);
            // The size is given in raw pixels with COMPLEX_UNIT_PX, so the TextView applies no
            // further sp scaling to the value from scaleTextSize.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.scaleTextSize(50));
            textView.setText("Family");
        }
    }
}
