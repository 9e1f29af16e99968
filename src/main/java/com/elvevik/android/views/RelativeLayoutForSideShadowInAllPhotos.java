/*
 * A layout that paints thin translucent bands along some of its edges, on top of its children. One
 * of three modes picks the edges: left and right (the default), left, right and bottom, or top,
 * left and right. setDrawLRB, setDrawLRT and setDrawLR each switch to one mode, and enableDrawing
 * turns all bands off or on.
 */
package com.elvevik.android.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;

import com.elvevik.android.ApplicationClass;

public class RelativeLayoutForSideShadowInAllPhotos extends RelativeLayoutWithRightSwipeListener {

    private final int SHADOW_WIDTH_IN_PX = (int)ApplicationClass.convertDpToPixel(2.f);


    private final int SHADOW_COLOR = 0xc0e2e4e4;
    private final int SHADOW_COLOR_DARK = 0xFF000000;
    private final int SHADOW_COLOR_LIGHT = 0xFFFFFFFF;

    private Paint paint = new Paint();

    /**
     * The setters keep exactly one mode flag true; dispatchDraw checks bottom first, then
     * left-right, then top.
     */
    private boolean drawBottomLeftRight, drawTopLeftRight, drawRightLeft, enableDrawing;

    public RelativeLayoutForSideShadowInAllPhotos(Context context) {
        super(context);
        init();
    }

    public RelativeLayoutForSideShadowInAllPhotos(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RelativeLayoutForSideShadowInAllPhotos(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        paint.setColor(SHADOW_COLOR);
        Log.d("shadsowwidth", "width: " + SHADOW_WIDTH_IN_PX);
        enableDrawing = true;
        drawBottomLeftRight = false;
        drawTopLeftRight = false;
        drawRightLeft = true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children draw first, so the bands are painted over them rather than hidden beneath.
        super.dispatchDraw(canvas);
        if (enableDrawing) {
            if (drawBottomLeftRight) {
                // Side bands stop where the bottom band begins, so the translucent fills do not
                // overlap at the corners: with height 500 and a 2 px band, the sides cover 0 to
                // 497 and the bottom 497 to 500.
                canvas.drawRect(new RectF(0, 0, SHADOW_WIDTH_IN_PX, canvas.getHeight()
                    - SHADOW_WIDTH_IN_PX - 1), paint);//LEFT

                canvas.drawRect(new RectF(canvas.getWidth() - SHADOW_WIDTH_IN_PX, 0, canvas
                        .getWidth(), canvas.getHeight() - SHADOW_WIDTH_IN_PX - 1),
                    paint);//RIGHT

                canvas.drawRect(new RectF(0, canvas.getHeight() - SHADOW_WIDTH_IN_PX - 1, canvas
                    .getWidth(), canvas.getHeight()), paint);//BOTTOM
            } else if (drawRightLeft) {
                canvas.drawRect(new RectF(0, 0, SHADOW_WIDTH_IN_PX, canvas.getHeight()), paint);//LEFT

                canvas.drawRect(new RectF(canvas.getWidth() - SHADOW_WIDTH_IN_PX, 0, canvas
                        .getWidth(), canvas.getHeight()),
                    paint);//RIGHT
            } else if (drawTopLeftRight) {
                canvas.drawRect(new RectF(0, 0, canvas.getWidth(), SHADOW_WIDTH_IN_PX), paint);//TOP

                // Side bands start below the top band for the same reason.
                canvas.drawRect(new RectF(0, SHADOW_WIDTH_IN_PX, SHADOW_WIDTH_IN_PX, canvas
                    .getHeight()), paint);//LEFT

                canvas.drawRect(new RectF(canvas.getWidth() - SHADOW_WIDTH_IN_PX,
                        SHADOW_WIDTH_IN_PX, canvas.getWidth(), canvas
                        .getHeight()), paint);//RIGHT
            }
        }
    }

    /**
     * The setters do not request a redraw, so a new mode shows on the layout's next draw.
     */
    public void setDrawLRB() {
        drawBottomLeftRight = true;
        drawTopLeftRight = false;
        drawRightLeft = false;
    }

    public void setDrawLRT() {
        drawBottomLeftRight = false;
        drawTopLeftRight = true;
        drawRightLeft = false;
    }

    public void setDrawLR() {
        drawBottomLeftRight = false;
        drawTopLeftRight = false;
        drawRightLeft = true;
    }

    public void enableDrawing(boolean enable) {
        enableDrawing = enable;
    }
}
