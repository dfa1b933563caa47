/*
 * The wave's rest line comes from the clamped progress. An endless one-second animator moves the
 * phase from 0 to 1 and redraws on each step. onDraw clips to the circle, fills under a sine curve
 * and then strokes the border. The animator is cancelled on detach.
 */
package org.welvoria.school.mvvm.ui.customeview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Circle that fills with a moving wave up to the progress value (0..100); used as the loading
 * indicator of the web page.
 */
public class WaveView extends View {

    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path wavePath = new Path();
    private final Path clipPath = new Path();
    private ValueAnimator animator;
    private float shift = 0f;
    private int progress = 0;

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(4f);
        setWaveColor(Color.parseColor("#2196F3"));
    }

    public void setWaveColor(int color) {
        wavePaint.setColor(color);
        borderPaint.setColor(color);
        invalidate();
    }

    public void setProgressValue(int value) {
        // Clamped to 0..100. For example, 150 becomes 100 and -5 becomes 0.
        progress = Math.max(0, Math.min(100, value));
        invalidate();
    }

    public void startAnimation() {
        // Any running animator is dropped first, so only one drives shift.
        cancelAnimation();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> {
            // shift is the phase as a fraction of one period. The wave moves one full width per
            // second and loops without a jump.
            shift = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    /** Lets the running wave finish its current cycle and stop. */
    public void endAnimation() {
        if (animator != null) animator.setRepeatCount(0);
    }

    public void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the updates that would otherwise keep invalidating a detached view.
        cancelAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth(), h = getHeight(), r = Math.min(w, h) / 2f;
        // At zero size, before layout, nothing is drawn.
        if (r <= 0) return;
        clipPath.reset();
        clipPath.addCircle(w / 2f, h / 2f, r, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clipPath);
        // The y of the rest line. For example, h = 200 and progress 25 give 150, so the lowest
        // quarter is filled.
        float level = h - h * progress / 100f;
        // For example, 10 px when h is 200.
        float amplitude = h / 20f;
        wavePath.reset();
        wavePath.moveTo(0, h);
        // Samples every 4 px, and x / w puts one sine period across the width. The closing
        // lineTo(w, h) covers any width left after the last sample.
        for (int x = 0; x <= w; x += 4) {
            double angle = 2 * Math.PI * (x / w + shift);
            wavePath.lineTo(x, (float) (level + amplitude * Math.sin(angle)));
        }
        wavePath.lineTo(w, h);
        wavePath.close();
        canvas.drawPath(wavePath, wavePaint);
        // Restored before the border so the stroke is not clipped. r - 2 keeps the 4 px stroke
        // inside the circle's bounds.
        canvas.restore();
        canvas.drawCircle(w / 2f, h / 2f, r - 2f, borderPaint);
    }
}
