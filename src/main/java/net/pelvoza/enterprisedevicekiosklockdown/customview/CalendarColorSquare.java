package net.pelvoza.enterprisedevicekiosklockdown.customview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.QuickContactBadge;

import net.pelvoza.enterprisedevicekiosklockdown.R;

/**
 * Badge view that shows a calendar color as a tinted square image instead of a real background
 * color.
 */
public class CalendarColorSquare extends QuickContactBadge {

    public CalendarColorSquare(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setBackgroundColor(int calendarColor) {
        // A single layer holding the square drawable, which PressedTintDrawable tints with the
        // given calendar color.
        Drawable[] layers = new Drawable[1];
        Resources res = getContext().getResources();
        layers[0] = res.getDrawable(R.drawable.calendar_color_square);
        setImageDrawable(new PressedTintDrawable(layers, calendarColor));
    }
}
