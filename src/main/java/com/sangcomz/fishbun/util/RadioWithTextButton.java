/*
 * Draws a round selection badge that shows a number, a drawable or nothing. Each setter stores its
 * value and calls invalidate, and onDraw reads the fields on the next frame. setText and
 * setDrawable clear each other, and unselect clears both, which hides the badge.
 */
package com.sangcomz.fishbun.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round selection badge: when selected it draws a circle with a number or a drawable in it,
 * when not it draws nothing.
 */
public class RadioWithTextButton extends View {

    int circleColor;
    int textColor;
    int strokeColor;
    /** The number shown, or null. */
    String text;
    /** The drawable shown instead of a number, or null. */
    Drawable drawable;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RadioWithTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void unselect() {
        text = null;
        drawable = null;
        invalidate();
    }

    public void setText(String text) {
        this.text = text;
        drawable = null;
        invalidate();
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        text = null;
        invalidate();
    }

    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
        invalidate();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        invalidate();
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (text == null && drawable == null) {
            return;
        }
        // 2dp in pixels, for example 4px at density 2.
        float strokeWidth = 2 * getResources().getDisplayMetrics().density;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Pulling the radius in by the stroke width keeps the centred stroke inside the view. A
        // 48px view at density 2 gives cx 24 and radius 20, and the stroke covers 18 to 22 from
        // the centre.
        float radius = Math.min(cx, cy) - strokeWidth;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(circleColor);
        // The fill is drawn before the outline so that the outline stays on top.
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(strokeColor);
        canvas.drawCircle(cx, cy, radius, paint);
        if (text != null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(textColor);
            paint.setTextSize(radius);
            paint.setTextAlign(Paint.Align.CENTER);
            // The text size equals the radius. Because ascent is negative, subtracting half of
            // descent plus ascent moves the baseline down so the text is centred vertically.
            canvas.drawText(text, cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
        } else {
            // The drawable fills a square that reaches 70 percent of the radius from the centre:
            // radius 20 gives half 14, so the bounds run from 10 to 38 around centre 24.
            int half = (int) (radius * 0.7f);
            drawable.setBounds((int) cx - half, (int) cy - half, (int) cx + half, (int) cy + half);
            drawable.draw(canvas);
        }
    }
}
