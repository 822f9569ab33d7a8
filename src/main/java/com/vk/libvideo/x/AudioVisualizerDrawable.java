/*
 * Draws three vertical bars that bounce to random heights while the drawable is in the selected
 * state. Each draw picks new target heights every 150 ms and eases each bar from its previous
 * height to its target. The drawable keeps redrawing itself until the bars have settled at zero
 * after selection ends. State changes from the host view set the selected flag that drives all of
 * this.
 */
package com.vk.libvideo.x;

import android.animation.TimeInterpolator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.NonNull;

import common.core.ui.animation.AnimationHelper;

import com.vk.core.util.Screen;

import java.util.Random;

public class AudioVisualizerDrawable extends Drawable {
    private Paint paint;

    /**
     * Heights are fractions of the bounds height, from 0 up to just below 1, one entry per bar.
     */
    private float[] previousHeights = {0, 0, 0};
    private float[] targetHeights = {0, 0, 0};
    private TimeInterpolator[] interpolators = {null, null, null};
    private DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();
    private AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();
    /**
     * Starting at 0 makes the first draw always pick targets, which also fills the interpolators
     * before they are read.
     */
    private long lastUpdateTime = 0;

    private boolean selected;
    private Random random = new Random();

    private Rect customBounds;

    public AudioVisualizerDrawable() {
        customBounds = new Rect();
        paint = new Paint();
        paint.setColor(0xff5181b8);
    }

    public AudioVisualizerDrawable setColor(int color) {
        paint.setColor(color);
        return this;
    }

    public AudioVisualizerDrawable setCustomBounds(Rect rect) {
        customBounds.set(rect);
        return this;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // Returning here also skips invalidateSelf, so a fully transparent drawable stops
        // animating.
        if (paint.getAlpha() == 0) {
            return;
        }
        Rect bounds;
        // An empty custom rect falls back to the bounds set by the host.
        if (customBounds.isEmpty()) {
            bounds = getBounds();
        } else {
            bounds = customBounds;
        }
        int h = bounds.height();
        canvas.translate(bounds.left, bounds.top);
        if (System.currentTimeMillis() - lastUpdateTime > 150) {
            lastUpdateTime = System.currentTimeMillis();
            for (int a = 0; a < 3; a++) {
                previousHeights[a] = targetHeights[a];
                if (selected) {
                    // The cube root of 0..999999 divided by 100 gives 0..just under 1, skewed
                    // toward tall bars; 125000 gives 0.5.
                    targetHeights[a] = (float) (Math.cbrt(random.nextInt(1000000)) / 100.0f);
                } else {
                    targetHeights[a] = 0;
                }
                // Growing bars accelerate and shrinking bars decelerate toward their target.
                interpolators[a] = targetHeights[a] > previousHeights[a] ? accelerateInterpolator : decelerateInterpolator;
            }
        }
        // Progress runs from 0 to about 1 over each 150 ms segment.
        float progress = (System.currentTimeMillis() - lastUpdateTime) / 150.0f;
        // Bars are a quarter of the width with an eighth between them; a width of 80 gives bars at
        // 0–20, 30–50 and 60–80.
        float w = bounds.width() / 4.0f;
        float sum = 0.0f;
        float x = bounds.width() / 8.0f;
        for (int a = 0; a < 3; a++) {
            sum += previousHeights[a];
            // Each bar is at least one density unit tall, so a zero height still shows a thin
            // line.
            int height = Math.max((int) Screen.density(), Math.round(h * (previousHeights[a] + (targetHeights[a] - previousHeights[a]) * interpolators[a].getInterpolation(progress))));
            float left = a * (w + x);
            float right = left + w;
            float top = h - height;
            float bottom = h;
            canvas.drawRect(left, top, right, bottom, paint);
        }
        canvas.translate(-bounds.left, -bounds.top);

        // The sum of previous heights keeps the animation running after deselection until every
        // bar has eased down to zero.
        if ((sum != 0 || selected) && !AnimationHelper.areAnimationsDisabled()) {
            invalidateSelf();
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public int getAlpha() {
        return paint.getAlpha();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    protected boolean onStateChange(int[] state) {
        // The flag is recomputed from the whole state set, and returning true asks for a redraw.
        selected = false;
        for (int i : state) {
            selected |= i == android.R.attr.state_selected;
        }
        return true;
    }
}
