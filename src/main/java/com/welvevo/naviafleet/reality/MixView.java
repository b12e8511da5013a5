package com.welvevo.naviafleet.reality;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import org.mixare.lib.gui.PaintScreen;

/**
 * The overlay above the camera preview: draws the data view's markers. The data view of the
 * latest overlay is the one that markers read their radius from.
 */
public class MixView extends View {

    private static DataView dataView;

    public MixView(Context context, DataView dataView) {
        super(context);
        MixView.dataView = dataView;
    }

    public static DataView getDataView() {
        return dataView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        PaintScreen dw = new PaintScreen(getWidth(), getHeight());
        dw.setCanvas(canvas);
        dataView.draw(dw);
    }
}
