package com.eldalix.familyphotoeditor.utils;

import android.content.res.Resources;

/**
 * Screen sizes for the whole app. Sizes in the code are given on a 720x1280 design screen and are
 * scaled to this screen's pixels.
 */
public class PreferenceManager {
    private static final int DESIGN_WIDTH = 720;
    private static final int DESIGN_HEIGHT = 1280;

    /**
     * Read once from the system display metrics when the class loads.
     */
    public static int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
    private static int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;

    public static int scaleWidth(int width) {
        // Multiplies before dividing to keep integer precision. For example, 150 on a 1080-wide
        // screen gives 150 * 1080 / 720 = 225.
        return width * screenWidth / DESIGN_WIDTH;
    }

    public static int scaleHeight(int height) {
        // For example, 100 on a 1920-high screen gives 150. Fractions are truncated.
        return height * screenHeight / DESIGN_HEIGHT;
    }

    /**
     * Text is scaled with the screen's width.
     */
    public static int scaleTextSize(int size) {
        return scaleWidth(size);
    }
}
