/*
 * Draws a border around an optional inner drawable, with each of the four sides sized and coloured
 * on its own. Each setter stores one side's width and colour and calls invalidateSelf, so the
 * owning view redraws. draw fits the background into the bounds minus the four widths, then paints
 * the left, top, right and bottom strips in that order with one shared Paint. Where two strips
 * meet at a corner, the colour of the side drawn later shows.
 */
package in.prisatra.prisatra.Views;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Paints a background drawable inside four borders, each with its own width and colour.
 */
public class BorderDrawable extends Drawable {

    private final Paint mPaint = new Paint();
    /**
     * Widths are in pixels and default to 0, which draws no strip for that side.
     */
    private int mLeftWidth, mTopWidth, mRightWidth, mBottomWidth;
    /**
     * Colours default to 0, which is fully transparent.
     */
    private int mLeftColor, mTopColor, mRightColor, mBottomColor;
    private Drawable mBackground;

    public void setLeftBorder(int width, int color) {
        mLeftWidth = width;
        mLeftColor = color;
        invalidateSelf();
    }

    public void setTopBorder(int width, int color) {
        mTopWidth = width;
        mTopColor = color;
        invalidateSelf();
    }

    public void setRightBorder(int width, int color) {
        mRightWidth = width;
        mRightColor = color;
        invalidateSelf();
    }

    public void setBottomBorder(int width, int color) {
        mBottomWidth = width;
        mBottomColor = color;
        invalidateSelf();
    }

    public void setBackground(Drawable background) {
        // It cannot paint itself as its own background.
        if (background != this) {
            mBackground = background;
            invalidateSelf();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        if (mBackground != null) {
            // The inset is recomputed on every draw, so it follows bounds changes: bounds
            // (0,0,100,50) with every width 2 give the background (2,2,98,48).
            mBackground.setBounds(b.left + mLeftWidth, b.top + mTopWidth, b.right - mRightWidth, b.bottom - mBottomWidth);
            mBackground.draw(canvas);
        }
        strip(canvas, mLeftColor, b.left, b.top, b.left + mLeftWidth, b.bottom);
        strip(canvas, mTopColor, b.left, b.top, b.right, b.top + mTopWidth);
        strip(canvas, mRightColor, b.right - mRightWidth, b.top, b.right, b.bottom);
        strip(canvas, mBottomColor, b.left, b.bottom - mBottomWidth, b.right, b.bottom);
    }

    private void strip(Canvas canvas, int color, int left, int top, int right, int bottom) {
        // Skips strips with no area, such as a side of width 0 or a width larger than the bounds.
        if (right > left && bottom > top) {
            mPaint.setColor(color);
            canvas.drawRect(left, top, right, bottom, mPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and the colour filter reach only the border strips, because the background
        // drawable has its own paint.
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the border colours may carry alpha and the background
        // may not cover its area.
        return PixelFormat.TRANSLUCENT;
    }
}
