/*
 * Draws a horizontal bar as three pieces: a reached part, the percentage label right after it and
 * a grey unreached part up to the right edge. Every setter that changes what is drawn calls
 * invalidate, and incrementProgressBy goes through setProgress so the same 0..max bounds apply.
 */
package net.pelvoza.enterprisedevicekiosklockdown.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal progress bar with the percentage drawn at the end of the reached part. The listener
 * hears (progress, max) after each change.
 */
public class NumberProgressBar extends View {
    private int max = 100;
    private int progress = 0;
    private int reachedBarColor = Color.parseColor("#990D00");
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValuePairListener listener;

    public NumberProgressBar(Context context) {
        this(context, null);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnProgressBarListener(ValuePairListener listener) {
        this.listener = listener;
    }

    public void setReachedBarColor(int color) {
        reachedBarColor = color;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setMax(int max) {
        // A max of zero or less is ignored, which keeps the divisions in onDraw from dividing by
        // zero.
        if (max > 0) {
            this.max = max;
            invalidate();
        }
    }

    public void setProgress(int value) {
        // An out-of-range value leaves progress unchanged, yet the listener below still hears the
        // current pair.
        if (value >= 0 && value <= max) {
            progress = value;
            invalidate();
        }
        if (listener != null) {
            listener.onValuesChanged(progress, max);
        }
    }

    public void incrementProgressBy(int by) {
        // Steps of zero or less are ignored; a step past max is dropped whole rather than clamped,
        // so 95 + 10 with max 100 stays at 95.
        if (by > 0) {
            setProgress(progress + by);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Integer percent, truncated: progress 1 of max 3 gives "33%".
        String text = progress * 100 / max + "%";
        float textWidth = paint.measureText(text);
        float barHeight = getHeight() / 6f;
        float centerY = getHeight() / 2f;
        // The reached part gets the width left after the label and an 8 px gap, scaled by
        // progress/max: width 400, label 30, progress 50 of 100 ends it at (400 - 30 - 8) * 50 /
        // 100 = 181.
        float reachedEnd = (getWidth() - textWidth - 8) * progress / max;
        paint.setColor(reachedBarColor);
        canvas.drawRect(0, centerY - barHeight / 2, reachedEnd, centerY + barHeight / 2, paint);
        // Ascent is negative, so subtracting half of descent + ascent puts the text's middle on
        // centerY.
        canvas.drawText(text, reachedEnd + 4, centerY - (paint.descent() + paint.ascent()) / 2, paint);
        paint.setColor(Color.parseColor("#CCCCCC"));
        // Starts after the label plus its 4 px gaps on either side.
        canvas.drawRect(reachedEnd + textWidth + 8, centerY - barHeight / 2, getWidth(), centerY + barHeight / 2, paint);
    }
}
