package com.eldalix.familyphotoeditor.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Lays photos out in an even grid, each fitted into its own cell. Unless the collage is fixed, a
 * touched photo can be dragged with one finger and scaled with two, and is drawn above the rest.
 * Only the photos are drawn, so the view's background shows through around them.
 */
public class CollageView extends View {
    /**
     * One photo and the rectangle it is drawn in.
     */
    private static class Photo {
        final Drawable drawable;
        /**
         * The grid cell the photo was given, by its position in setImages' list.
         */
        final int cell;
        /**
         * Starts as the fitted cell area. After a drag or pinch it can leave the cell.
         */
        final RectF rect = new RectF();

        Photo(Drawable drawable, int cell) {
            this.drawable = drawable;
            this.cell = cell;
        }

        void updateBounds() {
            // The rect stays in floats, so small moves still add up. Only the bounds are rounded.
            drawable.setBounds(Math.round(rect.left), Math.round(rect.top), Math.round(rect.right), Math.round(rect.bottom));
        }
    }

    /**
     * Drawing order: the last photo is drawn on top.
     */
    private final ArrayList<Photo> photos = new ArrayList<>();
    /**
     * Fixed by default: touches are ignored until setFixedCollage(false).
     */
    private boolean fixedCollage = true;
    private Photo touchedPhoto;
    private float lastX;
    private float lastY;
    private float lastSpacing;

    public CollageView(Context context) {
        super(context);
    }

    /**
     * Replaces the photos; they fill the grid cells in the order given.
     */
    public void setImages(ArrayList<Drawable> images) {
        photos.clear();
        if (images != null) {
            for (int i = 0; i < images.size(); i++) {
                // The cell is kept with the photo, so reordering for drawing never moves it to
                // another cell.
                photos.add(new Photo(images.get(i), i));
            }
        }
        // Does nothing before the view has a size. onSizeChanged lays the photos out then.
        layoutPhotos();
        invalidate();
    }

    /**
     * When fixed, photos stay in their cells and touches pass through.
     */
    public void setFixedCollage(boolean fixedCollage) {
        this.fixedCollage = fixedCollage;
    }

    /**
     * Fits every photo, aspect kept and centred, into its cell of a grid with ceil(sqrt(n))
     * columns. Waits for the view to have a size.
     */
    private void layoutPhotos() {
        if (photos.isEmpty() || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // For example, 5 photos give 3 columns and 2 rows, and the last cell stays empty.
        int columns = (int) Math.ceil(Math.sqrt(photos.size()));
        // Ceiling division: 5 photos in 3 columns need 2 rows.
        int rows = (photos.size() + columns - 1) / columns;
        float cellWidth = getWidth() / (float) columns;
        float cellHeight = getHeight() / (float) rows;
        for (Photo photo : photos) {
            float left = (photo.cell % columns) * cellWidth;
            float top = (photo.cell / columns) * cellHeight;
            float width = photo.drawable.getIntrinsicWidth();
            float height = photo.drawable.getIntrinsicHeight();
            // The smaller ratio keeps the aspect. A 1000x500 photo in a 360x640 cell scales by
            // 0.36 to 360x180 and is moved down (640 - 180) / 2 = 230.
            float scale = Math.min(cellWidth / width, cellHeight / height);
            width *= scale;
            height *= scale;
            photo.rect.set(left, top, left + width, top + height);
            photo.rect.offset((cellWidth - width) / 2, (cellHeight - height) / 2);
            photo.updateBounds();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Every size change puts all photos back in their cells. Any dragging or scaling is lost.
        layoutPhotos();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawn in list order, so the last photo ends up on top.
        for (Photo photo : photos) {
            photo.drawable.draw(canvas);
        }
    }

    /**
     * The topmost photo under the point, or null.
     */
    private Photo photoAt(float x, float y) {
        // Searched from the end, so the photo drawn on top wins where photos overlap.
        for (int i = photos.size() - 1; i >= 0; i--) {
            if (photos.get(i).rect.contains(x, y)) {
                return photos.get(i);
            }
        }
        return null;
    }

    private static float spacing(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (fixedCollage) {
            // Returning false lets the parent have the touch.
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchedPhoto = photoAt(event.getX(), event.getY());
                if (touchedPhoto == null) {
                    // Returning false on ACTION_DOWN means no further events arrive for this
                    // gesture.
                    return false;
                }
                // Move the touched photo to the end of the list so it is drawn on top.
                photos.remove(touchedPhoto);
                photos.add(touchedPhoto);
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // The base for the first scale ratio.
                lastSpacing = spacing(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Carry on dragging with the finger that stays down.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    // Scale about the photo's centre by how much the fingers spread.
                    float spacing = spacing(event);
                    // The ratio is per move because lastSpacing is updated below. Going from 200
                    // px to 220 px scales by 1.1.
                    float scale = spacing / lastSpacing;
                    RectF rect = touchedPhoto.rect;
                    float halfWidth = rect.width() * scale / 2;
                    float halfHeight = rect.height() * scale / 2;
                    rect.set(rect.centerX() - halfWidth, rect.centerY() - halfHeight,
                            rect.centerX() + halfWidth, rect.centerY() + halfHeight);
                    lastSpacing = spacing;
                } else {
                    // Moves by the change since the last event, not since touch-down.
                    touchedPhoto.rect.offset(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                touchedPhoto.updateBounds();
                invalidate();
                break;
        }
        return true;
    }
}
