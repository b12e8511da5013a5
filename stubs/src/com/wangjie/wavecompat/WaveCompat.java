/*
 * Stand-in for wangjie's WaveCompat (see WaveDrawable): covers the activity with the wave, then
 * starts the next activity.
 */
package com.wangjie.wavecompat;

import android.app.Activity;
import android.content.Intent;

public final class WaveCompat {
    private WaveCompat() {}

    public static void startWaveFilter(Activity activity, WaveDrawable drawable, Intent intent) {
        activity.getWindow().getDecorView().getOverlay().add(drawable);
        drawable.setBounds(0, 0, activity.getWindow().getDecorView().getWidth(), activity.getWindow().getDecorView().getHeight());
        activity.startActivity(intent);
    }
}
