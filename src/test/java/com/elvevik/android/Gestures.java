package com.elvevik.android;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/** Touch gestures as a finger makes them. */
public class Gestures {

    /** A drag from (x0, y0) to (x1, y1) in `steps` moves over `ms` milliseconds. */
    public static void drag(View view, float x0, float y0, float x1, float y1, int steps, long ms) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= steps; i++) {
            float f = i / (float) steps;
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + ms * i / steps, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * f, y0 + (y1 - y0) * f, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + ms, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /** A tap at (x, y). */
    public static void tap(View view, float x, float y) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A quick swipe to the right across the middle of the view. */
    public static void swipeRight(View view) {
        float y = view.getHeight() / 2f;
        drag(view, view.getWidth() * 0.1f, y, view.getWidth() * 0.9f, y, 8, 80);
    }
}
