/*
 * Tests FrameEditActivity when it is opened for frame 1 with the extra "img" = "1". They cover
 * building the two photo slots with and without a network, which shows or hides the banner. They
 * also cover filling a slot through MainActivity's picker, panning and pinch-zooming the slot's
 * image matrix, and saving the frame into the preview. The save directory is emptied before each
 * test, and open() idles the main looper so posted layout work has run before the slots are read.
 */
package com.eldalix.familyphotoeditor;

import static com.eldalix.familyphotoeditor.Fixtures.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.eldalix.familyphotoeditor.utils.ImageSaver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;

/** The frame editor as MainActivity opens it for frame 1, whose two slots come from frame_dimensions.json. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameEditActivityTest {
    /**
     * Empties the shared save directory so saveWritesPictureOpensPreviewAndCloses can expect
     * exactly one file. listFiles is null when the directory is missing.
     */
    @Before
    public void clearSaves() {
        File[] files = ImageSaver.saveDirectory.listFiles();
        if (files != null) for (File f : files) f.delete();
    }

    private FrameEditActivity open() {
        // "1" is the same extra MainActivity sends when the first frame is tapped.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrameEditActivity.class).putExtra("img", "1");
        FrameEditActivity activity = Robolectric.buildActivity(FrameEditActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Slot i is the first child of the i-th child of framesImages; it throws if the slot's layout
     * differs.
     */
    private static ImageView slot(Activity activity, int i) {
        ViewGroup slots = activity.findViewById(R.id.framesImages);
        return (ImageView) ((ViewGroup) slots.getChildAt(i)).getChildAt(0);
    }

    /**
     * Three editors are started in one test. The first has a network, so its banner shows. Sixty
     * idle seconds let the banner's delayed work run, then a forced layout pass checks the slots
     * are not rebuilt twice.
     */
    @Test
    public void buildsTwoSlotsWithAndWithoutBanner() {
        FrameEditActivity withAds = open();
        assertEquals(View.VISIBLE, withAds.findViewById(R.id.bannerAdView).getVisibility());
        // The banner refreshes, then a layout pass: the slots stay two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        withAds.findViewById(R.id.framesImages).requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ((ViewGroup) withAds.findViewById(R.id.framesImages)).getChildCount());

        Intent intent = new Intent(withAds, FrameEditActivity.class).putExtra("img", "1");
        // The network drops before the banner answers.
        ActivityController<FrameEditActivity> controller = Robolectric.buildActivity(FrameEditActivity.class, intent).create().start().resume();
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        FrameEditActivity failed = controller.visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, failed.findViewById(R.id.bannerAdView).getVisibility());
        assertEquals(2, ((ViewGroup) failed.findViewById(R.id.framesImages)).getChildCount());

        // The shadow network is still null from the step above, so this third editor starts
        // without a banner.
        FrameEditActivity noAds = open();
        assertEquals(View.GONE, noAds.findViewById(R.id.bannerAdView).getVisibility());
        assertEquals(2, ((ViewGroup) noAds.findViewById(R.id.framesImages)).getChildCount());
    }

    /**
     * An empty slot opens MainActivity for a result, with isFromFrame and request code 1. The
     * returned filePath loads through Glide off the main thread, so the slot is polled for up to
     * five seconds. Once filled, a click starts nothing.
     */
    @Test
    public void pickedPhotoFillsSlotAndPansAndZooms() throws Exception {
        FrameEditActivity activity = open();
        ShadowActivity shadow = shadowOf(activity);
        ImageView slot = slot(activity, 1);
        slot.performClick();
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertEquals(MainActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertTrue(picker.intent.getBooleanExtra("isFromFrame", false));
        assertEquals(1, picker.requestCode);

        File photo = Fixtures.jpeg(new File(activity.getCacheDir(), "photo.jpg"), Color.RED);
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("filePath", photo.getPath()));
        long end = System.currentTimeMillis() + 5000;
        while (!(slot.getDrawable() instanceof GlideBitmapDrawable) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(slot.getDrawable() instanceof GlideBitmapDrawable);
        slot.performClick();
        assertNull(shadow.getNextStartedActivityForResult());

        float[] before = values(slot);
        // Drag from (10,10) to (30,25): the matrix translation must grow by exactly dx=20 and
        // dy=15.
        touch(slot, MotionEvent.ACTION_DOWN, 10, 10);
        touch(slot, MotionEvent.ACTION_MOVE, 30, 25);
        touch(slot, MotionEvent.ACTION_UP, 30, 25);
        float[] dragged = values(slot);
        assertEquals(before[Matrix.MTRANS_X] + 20, dragged[Matrix.MTRANS_X], 1e-3f);
        assertEquals(before[Matrix.MTRANS_Y] + 15, dragged[Matrix.MTRANS_Y], 1e-3f);

        touch(slot, MotionEvent.ACTION_DOWN, 50, 50);
        // POINTER_DOWN carries the new pointer's index in its index bits; index 1 is the second
        // finger at (100,50). The fingers start 50 px apart.
        touch(slot, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 50, 100, 50);
        // The fingers move to 30 and 130, now 100 px apart, so the spacing doubles from 50 and the
        // scale must double.
        touch(slot, MotionEvent.ACTION_MOVE, 30, 50, 130, 50);
        assertEquals(2 * dragged[Matrix.MSCALE_X], values(slot)[Matrix.MSCALE_X], 1e-3f);
    }

    /**
     * Reads the nine entries of the slot's image matrix, indexed by Matrix.MTRANS_X, MSCALE_X and
     * the rest.
     */
    private static float[] values(ImageView view) {
        float[] v = new float[9];
        view.getImageMatrix().getValues(v);
        return v;
    }

    @Test
    public void saveWritesPictureOpensPreviewAndCloses() {
        FrameEditActivity activity = open();
        // Saving is a menu action. The file name must be "frame_" plus digits with a .jpg
        // extension. Decoding it shows the picture has the container's pixel size, not the photos'
        // size.
        shadowOf(activity).clickMenuItem(R.id.action_save);
        File[] files = ImageSaver.saveDirectory.listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().matches("frame_\\d+\\.jpg"));
        Bitmap saved = BitmapFactory.decodeFile(files[0].getPath());
        View container = activity.findViewById(R.id.imagesContainer);
        assertEquals(container.getWidth(), saved.getWidth());
        assertEquals(container.getHeight(), saved.getHeight());
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        // As in the collage editor, the preview gets the folder and index 0, and this editor
        // finishes.
        assertEquals(ImageSaver.saveDirectory.getPath(), preview.getStringExtra("filePath"));
        assertEquals(0, preview.getIntExtra("currentImage", -1));
        assertTrue(activity.isFinishing());
    }
}
