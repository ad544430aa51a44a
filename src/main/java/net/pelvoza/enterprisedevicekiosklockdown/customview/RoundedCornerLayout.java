/*
 * FrameLayout that trims its content to rounded corners of a fixed 40 dp radius. draw renders the
 * children into a bitmap of the canvas's size, erases the corners with a mask and copies the
 * result to the real canvas. The mask is opaque only outside a rounded rectangle, so drawing it in
 * CLEAR mode removes just the corner pixels.
 */
package net.pelvoza.enterprisedevicekiosklockdown.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;

public class RoundedCornerLayout extends FrameLayout {

    private Paint layerPaint;
    private Paint maskPaint;
    private Bitmap mask;

    private float cornerRadius;

    public RoundedCornerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    private Bitmap createMask(int width, int height) {
        Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);

        Canvas canvas = new Canvas(mask);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xffffffff); // White Color
        canvas.drawRect(0, 0, width, height, paint);

        // Make rounded corner with eraser color
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        RectF rect = new RectF(0, 0, width, height);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);

        return mask;
    }

    private void init(Context context, AttributeSet attrs, int def) {

        // Converts 40 dp to pixels for the screen density, for example 80 px at density 2.0.
        cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40.0f,
                context.getResources().getDisplayMetrics());

        layerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        // Without this a FrameLayout with no background is flagged as not drawing, and the
        // overridden draw could be skipped.
        setWillNotDraw(false);
    }

    @Override
    public void draw(Canvas canvas) {

        // A new full-size bitmap is made on every frame; only the mask is reused.
        Bitmap offscreenBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas offscreenCanvas = new Canvas(offscreenBitmap);
        super.draw(offscreenCanvas);

        // The mask is built at the first drawn size and rebuilt whenever the drawn size changes.
        if (mask == null || mask.getWidth() != canvas.getWidth()
                || mask.getHeight() != canvas.getHeight()) {
            mask = createMask(canvas.getWidth(), canvas.getHeight());
        }

        // Draw the mask
        offscreenCanvas.drawBitmap(mask, 0f, 0f, maskPaint);

        // Paint the resulting bitmap to the actual canvas
        canvas.drawBitmap(offscreenBitmap, 0f, 0f, layerPaint);
    }
}
