/*
 * On each draw, checks whether the view holds a bitmap and whether sUri is set, and asks the
 * application's image loader to fill the view when a URI is set but no bitmap is shown. It clears
 * a leftover bitmap when no URI is set. It then draws normally. Callers set the public fields
 * directly.
 */
package com.elvevik.android.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.elvevik.android.ApplicationClass;
import com.elvevik.android.cache.Image;
import com.elvevik.android.model.entity.Photo;
import com.elvevik.android.thumbnails.ThumbnailProvider;

public class CachedImageView extends ImageView {

    public Photo mPhoto;
    public String sUri;
    public Image.Handle mHandle;
    public Image mImage;
    public boolean isVideo;

    public CachedImageView(Context context) {
        super(context);
    }

    public CachedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CachedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable d = getDrawable();
        Bitmap bmp = null;

        if (d instanceof BitmapDrawable) {
            bmp = ((BitmapDrawable) d).getBitmap();
        }
        // A URI with no bitmap means the image is not loaded yet; the thumbnail listener is passed
        // only when a photo is attached.
        if (sUri != null && bmp == null) {
            // no drawable
            ApplicationClass.generalImageLoader.displayImage(sUri, this,
                    (mPhoto != null) ? ThumbnailProvider.getListener() : null);
        } else if (bmp != null && sUri == null) {
            // A bitmap with no URI is cleared unless the view is marked as a video, so video
            // images stay.
            if (!isVideo) {
                setImageBitmap(null);
            }
        }

        super.onDraw(canvas);
    }
}
