package com.eldalix.familyphotoeditor.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldalix.familyphotoeditor.R;
import com.eldalix.familyphotoeditor.utils.PreferenceManager;

/**
 * The caption placed on the picture: a text with a border and a delete handle on its top-left
 * corner while it is being edited. Dragging it moves it around its container.
 */
public class FontSelectorView extends FrameLayout {
    private final TextView textView;
    private final ImageView deleteHandle;
    private final GradientDrawable border = new GradientDrawable();
    /**
     * Where the finger went down, in the view's own coordinates.
     */
    private float downX, downY;

    public FontSelectorView(Context context) {
        super(context);
        deleteHandle = new ImageView(context);
        deleteHandle.setImageResource(R.drawable.sticker_delete);
        // The text sits half a handle in from each side, so the handle is centred on its corner.
        int margin = deleteHandle.getDrawable().getIntrinsicWidth() / 2;

        textView = new TextView(context);
        // 60 is in design pixels, scaled with the width: 90 px on a 1080-wide screen.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.scaleTextSize(60));
        // The padding keeps the text off the border. The margins below make room for the handle.
        textView.setPadding(margin, margin, margin, margin);
        border.setColor(Color.TRANSPARENT);
        // A 2 px white outline with a transparent fill.
        border.setStroke(2, Color.WHITE);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.setMargins(margin, margin, margin, margin);
        addView(textView, textParams);
        addView(deleteHandle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));

        // The caption removes itself from its parent, which must be a ViewGroup.
        deleteHandle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewGroup) getParent()).removeView(FontSelectorView.this);
            }
        });
        // A new caption starts with its controls showing.
        setControlItemsHidden(false);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public void setTypeface(Typeface typeface) {
        textView.setTypeface(typeface);
    }

    /** Hides or shows the border and the delete handle, e.g. before the picture is saved. */
    public void setControlItemsHidden(boolean hidden) {
        deleteHandle.setVisibility(hidden ? INVISIBLE : VISIBLE);
        // A null background removes the border completely.
        textView.setBackground(hidden ? null : border);
    }

    /** A touch shows the controls again, and a drag moves the caption by translation. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                setControlItemsHidden(false);
                break;
            case MotionEvent.ACTION_MOVE:
                // Event coordinates follow the view's translation, so the touched point stays at
                // (downX, downY) while the finger moves.
                setTranslationX(getTranslationX() + event.getX() - downX);
                setTranslationY(getTranslationY() + event.getY() - downY);
                break;
        }
        // Every touch is consumed, so move events keep arriving. Lifting the finger needs no
        // handling.
        return true;
    }
}
