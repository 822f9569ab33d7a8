/*
 * Draws a count badge as a filled circle near the right side of its bounds, with the count centred
 * in white text. setCount formats the number, measures the text and sizes the circle, then
 * invalidates so draw uses the new values. A zero or negative count hides the badge.
 */
package com.vk.market.common.ui.c;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.vk.core.ui.Font;
import com.vk.core.util.Screen;

public final class BadgeDrawable extends Drawable {
    private final Paint circlePaint;
    private final float minSize = ((float) Screen.dp(9));
    private float textHeight;
    private final Paint textPaint = new Paint();
    private final Rect textBounds = new Rect();
    private String text = "";
    private float textWidth;
    private boolean visible;
    private float badgeSize;
    private float maxDimension;

    public BadgeDrawable() {
        Paint paint = new Paint();
        paint.setColor((int) 4294914887L);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        this.circlePaint = paint;
        this.textPaint.setColor(-1);
        this.textPaint.setTypeface(Font.Companion.getTextTypeface());
        this.textPaint.setTextSize((float) Screen.dp(12));
        this.textPaint.setAntiAlias(true);
        this.textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public final void setCount(int count) {
        // Counts of 100 or more are capped in the text, so 7 gives "7" while 250 gives "99+".
        this.text = count < 100 ? String.valueOf(count) : "99+";
        this.visible = count > 0;
        Paint paint = this.textPaint;
        String str = this.text;
        paint.getTextBounds(str, 0, str.length(), this.textBounds);
        this.textHeight = (float) (this.textBounds.bottom - this.textBounds.top);
        this.textWidth = (float) (this.textBounds.right - this.textBounds.left);
        this.maxDimension = Math.max(this.textWidth, this.textHeight);
        // badgeSize is used as the circle radius: at least 9 dp, otherwise 60% of the larger text
        // dimension. For example, text 20 px wide and 15 px tall gives 12 px when that is above
        // the 9 dp floor.
        this.badgeSize = Math.max(this.minSize, this.maxDimension * 0.6f);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (this.visible) {
            // The centre is placed at 90% of the bounds width measured from the canvas origin, and
            // badgeSize/2 below the top. The text baseline is then lowered by half the text height
            // to centre the text on the circle.
            float x = ((float) (getBounds().right - getBounds().left)) * 0.9f;
            canvas.drawCircle(x, this.badgeSize / ((float) 2), this.badgeSize, this.circlePaint);
            canvas.drawText(this.text, x, (this.badgeSize / ((float) 2)) + (this.textHeight / ((float) 2)), this.textPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return 0;
    }
}
