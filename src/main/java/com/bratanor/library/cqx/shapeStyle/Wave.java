/*
 * Draws an oval ring that fills its bounds. The ring is scaled about the centre by the phase of a
 * 1.2 s cycle and fades as it grows. start begins a loop that redraws and reschedules itself every
 * 20 ms; stop removes the pending frame.
 */
package com.bratanor.library.cqx.shapeStyle;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.SystemClock;

/** A loading wave: a ring that grows from the centre and fades, over and over. */
public class Wave extends ShapeDrawable implements Animatable {

    private int mColor = Color.BLACK;
    private boolean mRunning;

    private final Runnable mFrame = new Runnable() {
        @Override
        public void run() {
            invalidateSelf();
            scheduleSelf(this, SystemClock.uptimeMillis() + 20);
        }
    };

    public Wave() {
        super(new OvalShape());
        getPaint().setStyle(Paint.Style.STROKE);
        getPaint().setStrokeWidth(3);
    }

    public void setColor(int color) {
        mColor = color;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        // f runs from 0 to just under 1. At 600 ms into a cycle it is 0.5, so the ring is half
        // size at half the colour's alpha.
        float f = SystemClock.uptimeMillis() % 1200 / 1200f;
        getPaint().setColor(mColor);
        // Paint.setColor resets the alpha to the colour's own, so the fade must be applied after
        // it.
        getPaint().setAlpha((int) (Color.alpha(mColor) * (1 - f)));
        canvas.save();
        // Scaling the canvas also scales the 3px stroke, so the line is thinnest when the ring is
        // smallest.
        canvas.scale(f, f, getBounds().exactCenterX(), getBounds().exactCenterY());
        super.draw(canvas);
        canvas.restore();
    }

    @Override
    public void start() {
        // This guard stops a second start from launching a second self-rescheduling chain.
        if (!mRunning) {
            mRunning = true;
            mFrame.run();
        }
    }

    @Override
    public void stop() {
        mRunning = false;
        unscheduleSelf(mFrame);
    }

    @Override
    public boolean isRunning() {
        return mRunning;
    }
}
