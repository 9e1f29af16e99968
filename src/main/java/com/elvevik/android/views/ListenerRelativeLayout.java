/*
 * A RelativeLayout subclass that only forwards the three standard view constructors and adds no
 * behaviour of its own.
 */
package com.elvevik.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ListenerRelativeLayout extends RelativeLayout{
    public ListenerRelativeLayout(Context context) {
        super(context);
    }

    public ListenerRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListenerRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
