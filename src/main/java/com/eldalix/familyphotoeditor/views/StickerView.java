package com.eldalix.familyphotoeditor.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.eldalix.familyphotoeditor.R;

/**
 * A bitmap sticker laid over the editor's container. The view fills its parent and draws the
 * bitmap through a matrix; in edit mode a border, a delete handle (top-left corner) and a
 * scale/rotate handle (bottom-right corner) are drawn around it.
 */
public class StickerView extends View {
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int RESIZE = 2;

    /**
     * Must be set before the view is drawn or touched, because onDraw and onTouchEvent read it.
     */
    private Bitmap bitmap;
    private final Bitmap deleteHandle;
    private final Bitmap resizeHandle;
    private final Matrix matrix = new Matrix();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** The bitmap's corners in view coordinates: top-left, top-right, bottom-right, bottom-left. */
    private final float[] corners = new float[8];
    private boolean inEdit;
    private OperationListener operationListener;
    private int mode = NONE;
    private float lastX, lastY;

    public StickerView(Context context) {
        super(context);
        deleteHandle = BitmapFactory.decodeResource(getResources(), R.drawable.sticker_delete);
        resizeHandle = BitmapFactory.decodeResource(getResources(), R.drawable.sticker_resize);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Set before layout, the view is still 0x0 and the offset comes out wrong. onSizeChanged
        // centres again once a size arrives.
        centre();
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    /** Places the bitmap unscaled in the middle of the view. */
    private void centre() {
        // For example, a 400x300 bitmap in a 1080x1600 view is translated to (340, 650).
        matrix.setTranslate((getWidth() - bitmap.getWidth()) / 2f, (getHeight() - bitmap.getHeight()) / 2f);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Centre once, when the view first gets its size.
        if (oldw == 0 && oldh == 0) {
            centre();
        }
    }

    private void mapCorners() {
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        // Recomputed from the matrix each time, so the corners always match the latest move, scale
        // or rotation.
        matrix.mapPoints(corners, new float[]{0, 0, w, 0, w, h, 0, h});
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, matrix, null);
        if (inEdit) {
            mapCorners();
            for (int i = 0; i < 8; i += 2) {
                // Joins each corner to the next. The modulo joins the last corner back to the
                // first.
                canvas.drawLine(corners[i], corners[i + 1], corners[(i + 2) % 8], corners[(i + 3) % 8], borderPaint);
            }
            drawHandle(canvas, deleteHandle, corners[0], corners[1]);
            drawHandle(canvas, resizeHandle, corners[4], corners[5]);
        }
    }

    private void drawHandle(Canvas canvas, Bitmap handle, float x, float y) {
        canvas.drawBitmap(handle, x - handle.getWidth() / 2f, y - handle.getHeight() / 2f, null);
    }

    /** True when (x, y) lies on the handle drawn centred at (cx, cy). */
    private boolean onHandle(Bitmap handle, float cx, float cy, float x, float y) {
        // The hit area is the handle's own rectangle, axis-aligned, even when the sticker is
        // rotated.
        return Math.abs(x - cx) <= handle.getWidth() / 2f && Math.abs(y - cy) <= handle.getHeight() / 2f;
    }

    /** True when (x, y) falls inside the bitmap as it is currently mapped (moved, scaled, rotated). */
    private boolean onBitmap(float x, float y) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= bitmap.getWidth() && point[1] <= bitmap.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Fresh corners are needed because onDraw may not have run since the last change.
                mapCorners();
                // Delete is checked before resize, so it wins where the two handles overlap on a
                // small sticker.
                if (inEdit && onHandle(deleteHandle, corners[0], corners[1], x, y)) {
                    // The operation listener must be set before any touch.
                    operationListener.onDelete();
                    return true;
                }
                if (inEdit && onHandle(resizeHandle, corners[4], corners[5], x, y)) {
                    mode = RESIZE;
                } else if (onBitmap(x, y)) {
                    mode = DRAG;
                    operationListener.onSelect(this);
                    // Moves this view to the end of its parent's children, so it is drawn above
                    // the other stickers and gets touches first.
                    bringToFront();
                    operationListener.onBringToFront(this);
                } else {
                    // Not ours: let the stickers below and the container have the touch.
                    return false;
                }
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (mode == RESIZE) {
                    scaleAndRotate(x, y);
                }
                lastX = x;
                lastY = y;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                break;
        }
        return true;
    }

    /** Scales and rotates around the bitmap's centre so the corner follows the finger. */
    private void scaleAndRotate(float x, float y) {
        float[] centre = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
        matrix.mapPoints(centre);
        float cx = centre[0];
        float cy = centre[1];
        // The ratio of the finger's distance from the centre now and at the last event. Going from
        // 100 px to 120 px scales by 1.2.
        float scale = (float) (Math.hypot(x - cx, y - cy) / Math.hypot(lastX - cx, lastY - cy));
        // The change in the finger's angle around the centre since the last event.
        float degrees = (float) Math.toDegrees(Math.atan2(y - cy, x - cx) - Math.atan2(lastY - cy, lastX - cx));
        // Scaling and rotating about the same mapped centre leave the centre where it is, so the
        // order of the two doesn't matter.
        matrix.postScale(scale, scale, cx, cy);
        matrix.postRotate(degrees, cx, cy);
    }

    public interface OperationListener {
        void onDelete();

        void onSelect(StickerView stickerView);

        void onBringToFront(StickerView stickerView);
    }
}
