/*
 * Stand-in for mixare's library (see org.mixare.lib.MixUtils): a text block, its words wrapped
 * to the given width, painted over its background colour.
 */
package org.mixare.lib.gui;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class TextObj implements ScreenObj {
    private static final float PAD = 4;
    private final List<String> lines = new ArrayList<>();
    private final float fontSize;
    private final float lineHeight;
    private float width;
    private int bgColor = Color.TRANSPARENT;

    /**
     * The underline argument is ignored in this stub, so no line is ever drawn under the text,
     * unlike mixare's TextObj, which draws a line under the text when underline is true.
     */
    public TextObj(String text, float fontSize, float maxWidth, PaintScreen dw, boolean underline) {
        this.fontSize = fontSize;
        dw.setFontSize(fontSize);
        lineHeight = dw.getTextAsc() + dw.getTextDesc();
        StringBuilder line = new StringBuilder();
        for (String word : text.split(" ")) {
            String next = line.length() == 0 ? word : line + " " + word;
            if (line.length() > 0 && dw.getTextWidth(next) > maxWidth) {
                lines.add(line.toString());
                line = new StringBuilder(word);
            } else {
                line = new StringBuilder(next);
            }
        }
        lines.add(line.toString());
        for (String l : lines) {
            width = Math.max(width, dw.getTextWidth(l));
        }
    }

    public void setBgColor(int color) {
        bgColor = color;
    }

    @Override
    public void paint(PaintScreen dw) {
        dw.setFontSize(fontSize);
        dw.setFill(true);
        dw.setColor(bgColor);
        dw.paintRect(0, 0, getWidth(), getHeight());
        dw.setColor(Color.WHITE);
        for (int i = 0; i < lines.size(); i++) {
            dw.paintText(PAD, PAD + dw.getTextAsc() + i * lineHeight, lines.get(i));
        }
    }

    @Override
    public float getWidth() {
        return width + 2 * PAD;
    }

    @Override
    public float getHeight() {
        return lines.size() * lineHeight + 2 * PAD;
    }
}
