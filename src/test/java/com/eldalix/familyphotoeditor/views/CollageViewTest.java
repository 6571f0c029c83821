/*
 * Tests CollageView's grid layout and dragging with ShapeDrawable photos of chosen intrinsic
 * sizes. A third test follows the colour slider in CollageActivity through to the caption's text
 * colour. JUnit builds a new instance for each test, so each test gets a fresh view and photo
 * list. Touches are sent through Fixtures.touch, whose boolean result tells whether the view
 * consumed the event.
 */
package com.eldalix.familyphotoeditor.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eldalix.familyphotoeditor.CollageActivity;
import com.eldalix.familyphotoeditor.Fixtures;
import com.eldalix.familyphotoeditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Executor;

@RunWith(RobolectricTestRunner.class)
public class CollageViewTest {
    private final CollageView view = new CollageView(RuntimeEnvironment.getApplication());
    private final ArrayList<Drawable> photos = new ArrayList<>();

    /**
     * Each photo carries only an intrinsic size; the bounds that CollageView sets on it are what
     * the tests check.
     */
    private void addPhotos(int count, int width, int height) {
        for (int i = 0; i < count; i++) {
            ShapeDrawable photo = new ShapeDrawable();
            photo.setIntrinsicWidth(width);
            photo.setIntrinsicHeight(height);
            photos.add(photo);
        }
    }

    private boolean touch(int action, float x, float y) {
        return Fixtures.touch(view, action, x, y);
    }

    @Test
    public void photosFillTheirCellsInOrder() {
        // Two wide photos side by side; given before the view has a size.
        addPhotos(2, 100, 50);
        view.setImages(photos);
        view.layout(0, 0, 200, 200);
        // In a 200x200 view two photos share one row of 100x200 cells. A 100x50 photo fits the
        // cell width at scale 1 and is centred vertically: top = (200 - 50) / 2 = 75, bottom =
        // 125.
        assertEquals(new Rect(0, 75, 100, 125), photos.get(0).getBounds());
        assertEquals(new Rect(100, 75, 200, 125), photos.get(1).getBounds());

        // Three square photos in two rows of two; given after the size.
        photos.clear();
        addPhotos(3, 50, 50);
        view.setImages(photos);
        // The view already has its size, so setImages places the photos at once. In a 2x2 grid
        // each cell is 100x100, and a 50x50 photo is scaled up to fill it.
        assertEquals(new Rect(0, 0, 100, 100), photos.get(0).getBounds());
        assertEquals(new Rect(100, 0, 200, 100), photos.get(1).getBounds());
        // The third photo starts the second row in the first column.
        assertEquals(new Rect(0, 100, 100, 200), photos.get(2).getBounds());
    }

    @Test
    public void dragMovesPhotoOnlyWhenNotFixed() {
        addPhotos(2, 100, 50);
        view.setImages(photos);
        view.layout(0, 0, 200, 200);

        // A touch above the photos is left to the container.
        view.setFixedCollage(false);
        // y = 10 is above both photos, which span y 75..125, so the view declines the down.
        assertFalse(touch(MotionEvent.ACTION_DOWN, 50, 10));

        assertTrue(touch(MotionEvent.ACTION_DOWN, 50, 100));
        touch(MotionEvent.ACTION_MOVE, 70, 110);
        touch(MotionEvent.ACTION_UP, 70, 110);
        // The drag moved by (+20, +10), so the photo's bounds shift from (0,75,100,125) to
        // (20,85,120,135).
        assertEquals(new Rect(20, 85, 120, 135), photos.get(0).getBounds());
        // The dragged photo is now on top, so it takes a touch where it overlaps the other.
        assertTrue(touch(MotionEvent.ACTION_DOWN, 110, 100));
        touch(MotionEvent.ACTION_MOVE, 110, 90);
        // Moving from y 100 to y 90 shifts the photo up by 10, from top 85 back to 75.
        assertEquals(new Rect(20, 75, 120, 125), photos.get(0).getBounds());

        view.setFixedCollage(true);
        // With the collage fixed, a down on the second photo is not consumed, and the following
        // move leaves its bounds where the layout put them.
        assertFalse(touch(MotionEvent.ACTION_DOWN, 150, 100));
        touch(MotionEvent.ACTION_MOVE, 170, 110);
        assertEquals(new Rect(100, 75, 200, 125), photos.get(1).getBounds());
    }

    @Test
    public void colorSliderColoursCaption() throws Exception {
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        // Two solid-colour JPEGs are written to the cache directory, and their paths are passed
        // under the "allImagesUris" extra.
        String[] paths = {Fixtures.jpeg(new File(cache, "a.jpg"), Color.RED).getPath(), Fixtures.jpeg(new File(cache, "b.jpg"), Color.BLUE).getPath()};
        // Loads the photos on the calling thread; the result is posted to the main looper.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollageActivity.class)
                .putExtra("allImagesUris", paths);
        CollageActivity activity = Robolectric.buildActivity(CollageActivity.class, intent).setup().get();
        // Idling delivers the posted load results, so the activity has its photos before the
        // clicks.
        shadowOf(Looper.getMainLooper()).idle();

        // Open the text tab, then swap the font list for the colour slider.
        activity.findViewById(R.id.textLinear).performClick();
        activity.findViewById(R.id.colorSeekLinear).performClick();
        // Idling for a second lets delayed work finish, so the slider is laid out with a real
        // width.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View slider = activity.findViewById(R.id.colorSlider);
        assertTrue(slider.getWidth() > 0);
        // On a ColorSeekBar with equal side padding, the middle gives fraction 0.5 and hue 0.5 *
        // 360 = 180. HSVToColor(180, 1, 1) is Color.CYAN.
        float middle = slider.getWidth() / 2f;
        Fixtures.touch(slider, MotionEvent.ACTION_DOWN, middle, 5);

        ViewGroup container = activity.findViewById(R.id.imagesContainer);
        // The caption is expected to be the newest, and therefore last, child of the images
        // container.
        FontSelectorView caption = (FontSelectorView) container.getChildAt(container.getChildCount() - 1);
        assertEquals(Color.CYAN, ((TextView) caption.getChildAt(0)).getCurrentTextColor());
    }
}
