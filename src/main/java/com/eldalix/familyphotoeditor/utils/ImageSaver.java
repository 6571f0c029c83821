package com.eldalix.familyphotoeditor.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Writes the editors' pictures into the app's own folder under the public Pictures folder.
 */
public class ImageSaver {
    /**
     * Fixed when the class loads. The folder itself is created by the first save.
     */
    public static File saveDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "FamilyPhotoEditor");

    /**
     * Saves the bitmap as name + ".jpg" and hands the file to the media scanner, so galleries see
     * it.
     */
    public static void saveImage(Context context, Bitmap bitmap, String name) {
        // Does nothing when the folder already exists.
        saveDirectory.mkdirs();
        // Saving under a name already used overwrites that file.
        File file = new File(saveDirectory, name + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            // JPEG at quality 90. JPEG has no alpha channel, so transparency is lost.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The scan request goes out even when writing failed.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

    /**
     * Orders saved pictures oldest first, so the newest save is the last one.
     */
    public static void sortByDate(File[] files) {
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File first, File second) {
                // Long.compare avoids overflow that subtracting two timestamps could cause. Files
                // with equal times keep their listed order, because object sorting is stable.
                return Long.compare(first.lastModified(), second.lastModified());
            }
        });
    }
}
