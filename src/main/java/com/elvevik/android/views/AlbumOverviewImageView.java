package com.elvevik.android.views;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Overwrites frame to allow it to extend beyond the visible bounds of the ImageView with the offset
 * set to keep it at as close to the top as possible.
 */
public class AlbumOverviewImageView extends ImageView {
    public AlbumOverviewImageView(Context context) {
        super(context);
    }

    public AlbumOverviewImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlbumOverviewImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * Fits the drawable to the view width: a 400 px view with a 200 px drawable scales by 2.0. The
     * pivot moves only when the scaled image is taller than the view. A drawable must be set.
     */
    @Override
    protected boolean setFrame(int l, int t, int r, int b) {

        Matrix matrix = getImageMatrix();

        // the new frame's size: getWidth and getHeight still give the old one
        float scaleFactor =  (float)(r - l) / (float)getDrawable().getIntrinsicWidth();
        int free_space = (int)(getDrawable().getIntrinsicHeight()*scaleFactor) - (b - t);

        matrix.setScale(scaleFactor, scaleFactor, 0, (free_space>0) ? -(free_space/3+ (b - t)/2) : 0);
        setImageMatrix(matrix);
        return super.setFrame(l, t, r, b);
    }
}
