/*
 * Robolectric tests of CollageActivity. Each test writes two one-colour JPEGs and starts the
 * editor with their paths under "allImagesUris", as MainActivity sends them. It runs main-looper
 * work until the loading spinner leaves, then reads views from the images container. The tests
 * check the drawn photo order, swapping tiled and whole-collage backgrounds, adding a sticker,
 * changing the caption's font, saving into the preview, and closing when no photos are given.
 * open() must run first in every test that uses activity or container.
 */
package com.eldalix.familyphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldalix.familyphotoeditor.utils.ImageSaver;
import com.eldalix.familyphotoeditor.views.CollageView;
import com.eldalix.familyphotoeditor.views.FontSelectorView;
import com.eldalix.familyphotoeditor.views.StickerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * A 360x640dp screen at xxhdpi is 1080x1920 pixels. Native graphics mode really draws the views,
 * so pixels read from a bitmap carry the photos' colours.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageActivityTest {
    /**
     * Gives each test a fresh folder for its JPEGs, removed after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Both fields are set only by open(); they are null until it runs.
     */
    private CollageActivity activity;
    private ViewGroup container;

    /** Opens the editor as MainActivity does and waits for the photos to load. */
    private void open() throws Exception {
        // Red is first and blue second, and photosOpenInOrderOverTiledOrLargeBackgrounds relies on
        // that order: red on the left, blue on the right.
        Intent intent = new Intent().putExtra("allImagesUris", new String[]{
                Fixtures.jpeg(folder.newFile("a.jpg"), Color.RED).getPath(), Fixtures.jpeg(folder.newFile("b.jpg"), Color.BLUE).getPath()});
        activity = Robolectric.buildActivity(CollageActivity.class, intent).setup().get();
        // The wait is bounded to 500 rounds of 10 ms, about five seconds. Sleeping gives work off
        // the main thread time to finish, and idle() runs what it posted. If the spinner never
        // hides, the loop just ends and the later assertions fail instead.
        for (int i = 0; i < 500 && activity.findViewById(R.id.loadingProgress).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        container = (ViewGroup) activity.findViewById(R.id.imagesContainer);
    }

    /**
     * Scans from the last child down, so it returns the topmost view of that type, the one added
     * last. It returns null when there is none.
     */
    private <T extends View> T child(Class<T> type) {
        for (int i = container.getChildCount() - 1; i >= 0; i--) {
            if (type.isInstance(container.getChildAt(i))) {
                return type.cast(container.getChildAt(i));
            }
        }
        return null;
    }

    /**
     * Idling first lets the RecyclerView lay out and bind its rows. For an unbound position,
     * findViewHolderForAdapterPosition returns null and the click would throw.
     */
    private void clickItem(int listId, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) activity.findViewById(listId)).findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * The collage is drawn into a bitmap of its own size and sampled at mid-height, a quarter and
     * three quarters across. For a 1080-wide view that is x=270 and x=810. The thresholds of 200
     * and 50 leave room for JPEG colour loss.
     */
    @Test
    public void photosOpenInOrderOverTiledOrLargeBackgrounds() throws Exception {
        open();
        CollageView collage = child(CollageView.class);
        Bitmap picture = Bitmap.createBitmap(collage.getWidth(), collage.getHeight(), Bitmap.Config.ARGB_8888);
        collage.draw(new Canvas(picture));
        int left = picture.getPixel(collage.getWidth() / 4, collage.getHeight() / 2);
        int right = picture.getPixel(collage.getWidth() * 3 / 4, collage.getHeight() / 2);
        assertTrue(Color.red(left) > 200 && Color.blue(left) < 50);
        assertTrue(Color.blue(right) > 200 && Color.red(right) < 50);

        // The first background in the listing is a small one: tiled in the grid's cells.
        LinearLayout grid = child(LinearLayout.class);
        // The first cell of the grid's first row; the tiled background is set on each cell.
        View cell = ((ViewGroup) grid.getChildAt(0)).getChildAt(0);
        assertNotNull(cell.getBackground());
        // Before any tab is tapped, the shared list shows backgrounds. Picking item 2 puts one
        // bitmap behind the whole collage and clears the cells' tiles.
        clickItem(R.id.stickerListView, 2);
        assertTrue(collage.getBackground() instanceof BitmapDrawable);
        assertNull(cell.getBackground());
    }

    @Test
    public void stickerListAddsAStickerAndTheFontListSetsTheCaptionsFont() throws Exception {
        open();
        // The same list id serves stickers, backgrounds and fonts; the tab tapped last decides
        // what a row click does.
        activity.findViewById(R.id.stickersLinear).performClick();
        clickItem(R.id.stickerListView, 0);
        // Selecting, moving and deleting it: StickerAndCaptionTest.
        assertNotNull(child(StickerView.class));

        activity.findViewById(R.id.textLinear).performClick();
        FontSelectorView caption = child(FontSelectorView.class);
        // The caption's first child is its text and its second is the delete handle, checked after
        // saving.
        TextView text = (TextView) ((FrameLayout) caption).getChildAt(0);
        Typeface before = text.getTypeface();
        clickItem(R.id.stickerListView, 1);
        // assertNotSame compares object identity, so any new Typeface passes; the text itself must
        // stay the default.
        assertNotSame(before, text.getTypeface());
        assertEquals("Sweet Family", text.getText().toString());
    }

    @Test
    public void saveWritesThePictureAndOpensThePreviewOnIt() throws Exception {
        // The save directory is shared with other tests, so files left behind are removed first;
        // that is what makes the count of one at the end hold. listFiles returns null when the
        // directory does not exist.
        File[] old = ImageSaver.saveDirectory.listFiles();
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
        open();
        activity.findViewById(R.id.textLinear).performClick();
        FrameLayout caption = child(FontSelectorView.class);
        activity.findViewById(R.id.saveLinear).performClick();
        // Saving with a caption on screen must hide its handle, so the handle does not appear in
        // the written picture.
        assertEquals("the caption's delete handle is not saved", View.INVISIBLE, caption.getChildAt(1).getVisibility());

        File[] saved = ImageSaver.saveDirectory.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg"));
        // The preview gets the folder, not the file, and index 0 for the new picture; the editor
        // then finishes.
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(ImageSaver.saveDirectory.getPath(), preview.getStringExtra("filePath"));
        assertEquals(0, preview.getIntExtra("currentImage", -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutPhotosTheEditorCloses() {
        // Built with no extras at all, the editor finishes during setup.
        assertTrue(Robolectric.buildActivity(CollageActivity.class).setup().get().isFinishing());
    }
}
