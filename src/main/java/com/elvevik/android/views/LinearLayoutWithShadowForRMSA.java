/*
 * Draws two translucent vertical strips over the row's children, one along each side edge, unless
 * setIsFirst(true) was called; both constructors give the shared Paint its color, so code-built
 * and inflated rows look the same.
 */
package com.elvevik.android.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.elvevik.android.ApplicationClass;

/**
 * Album row holder: draws the same thin translucent strips on its left and right edges as
 * RelativeLayoutForSideShadowInAllPhotos, except on the first (recent photos) row.
 */
public class LinearLayoutWithShadowForRMSA extends LinearLayout {

    private final int SHADOW_WIDTH_IN_PX = (int) ApplicationClass.convertDpToPixel(2.f);

    private final int SHADOW_COLOR = 0xc0e2e4e4;

    private Paint paint = new Paint();

    private boolean isFirst = false;

    public LinearLayoutWithShadowForRMSA(Context context) {
        super(context);
        paint.setColor(SHADOW_COLOR);
    }

    public LinearLayoutWithShadowForRMSA(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(SHADOW_COLOR);
    }

    public void setIsFirst(boolean isFirst) {
        this.isFirst = isFirst;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children draw first so the strips land on top of them; each strip is SHADOW_WIDTH_IN_PX
        // wide and spans the current full height, so a resize needs no extra work.
        super.dispatchDraw(canvas);
        if (!isFirst) {
            canvas.drawRect(new RectF(0, 0, SHADOW_WIDTH_IN_PX, getHeight()), paint);//LEFT
            canvas.drawRect(new RectF(getWidth() - SHADOW_WIDTH_IN_PX, 0, getWidth(), getHeight()), paint);//RIGHT
        }
    }
}
