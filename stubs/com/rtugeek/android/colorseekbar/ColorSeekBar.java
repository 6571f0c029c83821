/*
 * Stand-in for the ColorSeekBar of the com.rtugeek.android.colorseekbar library, which no
 * registry serves: a small replacement with only what this app uses. It draws a horizontal bar
 * of hues and reports the colour under the finger while the bar is touched or dragged.
 */
package com.rtugeek.android.colorseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public class ColorSeekBar extends View {
    /**
     * Receives the picked colour; colorBarPosition runs 0..100 along the bar, alpha is always
     * opaque so alphaBarPosition is 0.
     */
    public interface OnColorChangeListener {
        void onColorChangeListener(int colorBarPosition, int alphaBarPosition, int color);
    }

    /** The hue wheel, red to red. */
    private static final int[] HUES = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED};
    private static final int MAX_POSITION = 100;

    private final Paint barPaint = new Paint();
    private OnColorChangeListener listener;

    public ColorSeekBar(Context context) {
        super(context);
    }

    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        barPaint.setShader(new LinearGradient(getPaddingLeft(), 0, w - getPaddingRight(), 0, HUES, null, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom(), barPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            float barWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            float fraction = Math.max(0, Math.min(1, (event.getX() - getPaddingLeft()) / barWidth));
            // Full saturation and value along the hue wheel match the gradient drawn above.
            int color = Color.HSVToColor(new float[]{fraction * 360, 1, 1});
            if (listener != null) {
                listener.onColorChangeListener(Math.round(fraction * MAX_POSITION), 0, color);
            }
        }
        return true;
    }
}
