package com.eldalix.familyphotoeditor;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** What the tests share: the photo files they write and the touches they send. */
public class Fixtures {
    /** Writes a 40x30 JPEG of one colour. */
    public static File jpeg(File file, int color) throws IOException {
        // mkdirs does nothing when the folder exists; its result is not checked.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file;
    }

    /** Sends a touch with one pointer per (x, y) pair; true when a view took it. */
    public static boolean touch(View view, int action, float... xy) {
        // Pairs are read in order; an odd trailing value is ignored.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Pointer ids run 0 to n-1 in the order of the pairs.
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // downTime equals eventTime, pressure and size are 1, and there are no meta or edge flags.
        return view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, n, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0));
    }
}
