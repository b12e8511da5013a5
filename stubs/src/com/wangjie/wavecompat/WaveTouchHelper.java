/*
 * Stand-in for wangjie's WaveCompat (see WaveDrawable): a bound view reports each touch that is
 * released on it, with the point in the view and on the screen.
 */
package com.wangjie.wavecompat;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

public final class WaveTouchHelper {
    private WaveTouchHelper() {}

    public interface OnWaveTouchHelperListener {
        void onWaveTouchUp(View view, Point locationInView, Point locationInScreen);
    }

    public static void bindWaveTouchHelper(View view, final OnWaveTouchHelperListener listener) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_UP
                        && event.getX() >= 0 && event.getY() >= 0 && event.getX() <= v.getWidth() && event.getY() <= v.getHeight()) {
                    int[] onScreen = new int[2];
                    v.getLocationOnScreen(onScreen);
                    listener.onWaveTouchUp(v, new Point((int) event.getX(), (int) event.getY()),
                            new Point(onScreen[0] + (int) event.getX(), onScreen[1] + (int) event.getY()));
                }
                return true;
            }
        });
    }
}
