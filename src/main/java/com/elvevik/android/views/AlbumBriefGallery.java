package com.elvevik.android.views;

import android.content.Context;
import android.util.AttributeSet;

import com.devsmart.android.ui.HorizontialListView;

/**
 * Horizontal list used as the second child of an AlbumBriefView, found by R.id.RMS1gallery.
 */
public class AlbumBriefGallery extends HorizontialListView {


    /** A standard gallery for use with {@link AlbumBriefView}. */
    public AlbumBriefGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
