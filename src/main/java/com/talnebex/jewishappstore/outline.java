/*
 * Gives a view a rounded-rectangle outline covering its full width and height with the
 * constructor's corner radius in pixels, so clipping to the outline rounds its corners.
 */
package com.talnebex.jewishappstore;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

public class outline extends ViewOutlineProvider {
    int roundCorner;

    public outline(int roundCorner) {
        this.roundCorner = roundCorner;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), roundCorner);

    }
}
