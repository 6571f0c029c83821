/*
 * Tests how stickers and captions react to touch inside a container: selecting, dragging, raising
 * to the front, rotating and removal through the delete handle. It also checks that a touch
 * outside a sticker falls through to the container. The gesture helper replays a full down, move
 * and up sequence, then idles the main looper so that posted work runs before any assertion.
 * plainContainer sets a bare RelativeLayout as an activity's content for views tested outside
 * CollageActivity. Native graphics mode lets the sticker bitmaps really draw.
 */
package com.eldalix.familyphotoeditor.views;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.eldalix.familyphotoeditor.CollageActivity;
import com.eldalix.familyphotoeditor.Fixtures;
import com.eldalix.familyphotoeditor.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerAndCaptionTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A down, moves through the given points, then an up at the last one. */
    private static void gesture(View view, float... xy) {
        Fixtures.touch(view, MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        for (int i = 2; i < xy.length; i += 2) {
            Fixtures.touch(view, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
        }
        Fixtures.touch(view, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RelativeLayout plainContainer() {
        // setup runs the activity through create, start and resume, so the container added below
        // is attached and gets laid out.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout container = new RelativeLayout(activity);
        activity.setContentView(container);
        return container;
    }

    @Test
    public void touchSelectsDragsRaisesRotatesAndDeletesStickers() throws Exception {
        File photo = Fixtures.jpeg(folder.newFile("a.jpg"), Color.RED);
        Intent intent = new Intent().putExtra("allImagesUris", new String[]{photo.getPath()});
        CollageActivity activity = Robolectric.buildActivity(CollageActivity.class, intent).setup().get();
        activity.onStickerSelected(0);
        activity.onStickerSelected(1);
        // Idling lets the two added stickers lay out in the container.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup container = (ViewGroup) activity.findViewById(R.id.imagesContainer);
        // Each newer child goes after the older ones, so the second sticker is last and drawn on
        // top.
        int last = container.getChildCount() - 1;
        View first = container.getChildAt(last - 1);
        View second = container.getChildAt(last);
        // Both 96x96 stickers start centred; the second, on top, is dragged 100px to the right.
        float cx = container.getWidth() / 2f;
        float cy = container.getHeight() / 2f;
        // The drag is sent in two steps of 50 px, ending 100 px right of where it started.
        gesture(container, cx, cy, cx + 50, cy, cx + 100, cy);

        // The centre now shows the first sticker: a touch selects it and brings it to the front.
        gesture(container, cx, cy);
        assertSame(first, container.getChildAt(last));
        // The second left edit mode, so the spot of its delete handle does nothing.
        gesture(container, cx + 42, cy - 58);
        assertSame(container, second.getParent());

        // Turning the first a quarter round moves its delete handle to the top-right corner.
        gesture(container, cx + 48, cy + 48, cx - 48, cy + 48);
        gesture(container, cx + 48, cy - 48);
        assertNull(first.getParent());
        // Only the tapped sticker is removed; the other stays in the container.
        assertSame(container, second.getParent());
    }

    @Test
    public void touchOutsideTheStickerReachesTheContainer() {
        RelativeLayout container = plainContainer();
        // A one-element array lets the anonymous listener record the click, since a captured local
        // must be effectively final.
        final boolean[] clicked = {false};
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked[0] = true;
            }
        });
        StickerView sticker = new StickerView(container.getContext());
        sticker.setBitmap(Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888));
        // -1 is MATCH_PARENT for both sides, so the sticker view covers the whole container while
        // its bitmap is only 50x50.
        container.addView(sticker, new RelativeLayout.LayoutParams(-1, -1));
        shadowOf(Looper.getMainLooper()).idle();

        // The sticker declines a down at (5, 5), so that touch is left to the views under it.
        assertFalse(Fixtures.touch(sticker, MotionEvent.ACTION_DOWN, 5, 5));
        // A full tap on the container at the same point fires its click listener.
        gesture(container, 5, 5);
        assertTrue(clicked[0]);
    }

    @Test
    public void hiddenCaptionControlsAreInertUntilTouchedAndDeleteRemovesIt() {
        RelativeLayout container = plainContainer();
        FontSelectorView caption = new FontSelectorView(container.getContext());
        caption.setText("Sweet Family");
        container.addView(caption);
        shadowOf(Looper.getMainLooper()).idle();

        // The delete handle sits on the caption's top-left corner.
        caption.setControlItemsHidden(true);
        // With its controls hidden, the caption's first tap on the handle leaves it in place.
        gesture(container, 5, 5);
        assertSame(container, caption.getParent());
        // The same spot tapped a second time now reaches the delete handle and takes the caption
        // out of the container.
        gesture(container, 5, 5);
        assertNull(caption.getParent());
    }
}
