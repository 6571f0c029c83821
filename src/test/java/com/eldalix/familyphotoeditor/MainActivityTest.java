/*
 * Tests MainActivity's modes against a fake camera folder in DCIM/Camera. Before each test it
 * writes a.jpg, b.jpg, c.png and notes.txt there, all empty; the tests only use their names and
 * paths. The tests cover the photo count on start, picking photos for a collage, the frame list,
 * returning a photo to a frame slot, and opening saved creations in the preview. After each touch
 * or click, the main looper is idled for a second so posted and delayed work has run before
 * anything is read.
 */
package com.eldalix.familyphotoeditor;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.eldalix.familyphotoeditor.utils.ImageSaver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * MainActivity's jobs: the device photos, a collage's photos, frames, a frame slot's photo and the
 * saved creations.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Reset by writePhotos before every test; path() builds expected paths from it.
     */
    private File camera;

    @Before
    public void writePhotos() throws Exception {
        camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        // notes.txt is not an image, so the grid shows three photos: a, b, c.
        for (String name : new String[]{"a.jpg", "b.jpg", "c.png", "notes.txt"}) {
            write(new File(camera, name), 0);
        }
    }

    /**
     * A time of 0 keeps whatever modification time the write gave; positive times set it, which
     * lets the creations be ordered.
     */
    private static void write(File file, long time) throws Exception {
        file.getParentFile().mkdirs();
        new FileOutputStream(file).close();
        if (time > 0) file.setLastModified(time);
    }

    /**
     * Runs main-looper tasks due within the next second, delayed ones included, not just those due
     * now.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Taps the grid cell at position with a real touch, so the cell's own views take part. */
    private static void tap(GridView grid, int position) {
        // getChildAt counts visible children, so it equals the adapter position only while the
        // grid is scrolled to its top.
        View cell = grid.getChildAt(position);
        // getLeft and getTop are relative to the grid, so this is the cell's centre in the grid's
        // own coordinates, which is where the touch is sent.
        float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
        Fixtures.touch(grid, MotionEvent.ACTION_DOWN, x, y);
        Fixtures.touch(grid, MotionEvent.ACTION_UP, x, y);
        idle();
    }

    private String path(String name) {
        return new File(camera, name).getPath();
    }

    @Test
    public void startShowsTheDevicePhotos() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(3, ((GridView) activity.findViewById(R.id.galleryGrid)).getAdapter().getCount());
    }

    /**
     * With nothing chosen, Collage only shows a toast. The grid lists a, b, c, and the taps pick
     * c, a, b in that order. Removing strip item 1 (a) leaves c then b, and the intent must keep
     * that tap order.
     */
    @Test
    public void choosesPhotosForACollage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.btnCollage).performClick();
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadow.getNextStartedActivity());

        GridView grid = (GridView) activity.findViewById(R.id.galleryGrid);
        tap(grid, 2);
        tap(grid, 0);
        tap(grid, 1);
        RecyclerView strip = (RecyclerView) activity.findViewById(R.id.selectedPhotosList);
        assertEquals(3, strip.getAdapter().getItemCount());
        strip.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imgRemovePhoto).performClick();
        idle();
        assertEquals(2, strip.getAdapter().getItemCount());

        activity.findViewById(R.id.btnCollage).performClick();
        Intent started = shadow.getNextStartedActivity();
        assertEquals(CollageActivity.class.getName(), started.getComponent().getClassName());
        assertArrayEquals(new String[]{path("c.png"), path("b.jpg")}, started.getStringArrayExtra("allImagesUris"));
    }

    @Test
    public void opensAFrame() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout frames = (LinearLayout) activity.findViewById(R.id.framesLinear);
        // Two frames are listed; the first sends "1" to the frame editor.
        assertEquals(2, frames.getChildCount());
        frames.getChildAt(0).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FrameEditActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("1", started.getStringExtra("img"));
    }

    @Test
    public void picksAPhotoForAFrameSlot() {
        // With isFromFrame, a tap returns the photo as a result instead of selecting it: position
        // 1 is b.jpg, and the activity finishes.
        Intent intent = new Intent().putExtra("isFromFrame", true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        tap((GridView) activity.findViewById(R.id.galleryGrid), 1);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(path("b.jpg"), shadowOf(activity).getResultIntent().getStringExtra("filePath"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void creationsOpenThePreviewAndFollowADelete() throws Exception {
        File saved = ImageSaver.saveDirectory;
        write(new File(saved, "new.jpg"), 3000000);
        write(new File(saved, "old.jpg"), 1000000);
        write(new File(saved, "mid.jpg"), 2000000);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.btnCreations).performClick();
        idle();
        GridView grid = (GridView) activity.findViewById(R.id.galleryGrid);
        assertEquals(3, grid.getAdapter().getCount());
        grid.getChildAt(1).findViewById(R.id.imgGallery1).performClick();

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PreviewActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1, started.intent.getIntExtra("currentImage", -1));
        assertEquals(saved.getPath(), started.intent.getStringExtra("filePath"));

        // The file is removed here as the preview's delete would remove it. Then the result with
        // isDelete is delivered, and the grid must drop to two, following the folder's contents.
        assertTrue(new File(saved, "mid.jpg").delete());
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("isDelete", true));
        assertEquals(2, grid.getAdapter().getCount());
    }
}
