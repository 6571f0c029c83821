package com.eldalix.familyphotoeditor.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.view.View;

/**
 * Holds the toolbar titles' font, loaded once by MainActivity, and draws views into bitmaps for
 * saving.
 */
public class FontManager {
    private static FontManager instance;

    public Typeface typeface;

    public static FontManager getInstance() {
        if (instance == null) {
            instance = new FontManager();
        }
        return instance;
    }

    /**
     * Draws the view at its current size, with everything it holds, into a new bitmap.
     */
    public Bitmap captureView(View view) {
        // The view must be laid out already: createBitmap throws on a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws whatever is visible. Edit handles and borders have to be hidden beforehand.
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
