/*
 * Stand-in for glomadrian's velocimeter library (see VelocimeterView): the small gauge.
 */
package com.github.glomadrian.velocimeterlibrary;

import android.content.Context;
import android.util.AttributeSet;

public class VelocimeterSmallView extends VelocimeterView {
    public VelocimeterSmallView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
