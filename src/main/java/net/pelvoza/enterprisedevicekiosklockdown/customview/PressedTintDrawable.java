/*
 * A layered drawable that tints all its layers with one color and darkens that tint while the view
 * is pressed or focused. isStateful makes the framework deliver state changes, onStateChange picks
 * the color, and darken derives the darker shade.
 */
package net.pelvoza.enterprisedevicekiosklockdown.customview;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

public class PressedTintDrawable extends LayerDrawable {
    private int tintColor;

    public PressedTintDrawable(Drawable[] layers, int tintColor) {
        super(layers);
        this.tintColor = tintColor;
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    protected boolean onStateChange(int[] state) {
        // A pressed or a focused state both count as pressed, and the loop stops at the first
        // match.
        boolean pressed = false;
        for (int stateItem : state) {
            if (stateItem == android.R.attr.state_pressed ||
                    stateItem == android.R.attr.state_focused) {
                pressed = true;
                break;
            }
        }

        int colorToUse = pressed ? tintColor : tintColor;
        if (pressed) {
            colorToUse = darken(tintColor);
        }

        // SRC_ATOP keeps each layer's shape and alpha but paints the chosen color over it.
        super.setColorFilter(colorToUse, PorterDuff.Mode.SRC_ATOP);
        return super.onStateChange(state);
    }

    private int darken(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Only the value channel shrinks, so hue and saturation stay the same; a value of 1.0
        // becomes 0.7.
        hsv[2] *= 0.7f; // 70% brightness
        return Color.HSVToColor(hsv);
    }
}
