/*
 * onDraw does all the animation: while spinning, it moves the arc by the time elapsed since the
 * last frame and asks for another frame, so the speed does not depend on the frame rate.
 * updateBarLength alternates between stretching the arc's head and pulling its tail along, and
 * both phases share progress and barExtraLength. Sizes come from dp values in init, and
 * onSizeChanged centres the drawing box.
 */
package com.bit.thansin.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A material-style progress wheel: an arc that spins round a circle, growing and shrinking as it
 * goes, while the view is shown. It spins from the start (the screens only show and hide it);
 * setProgress switches it to a fixed arc for a known fraction, spin() back to spinning.
 */
public class ProgressWheel extends View {

    /**
     * Arc lengths in degrees, so the arc swings between 16 and 16 + 254 = 270.
     */
    private static final int BAR_LENGTH_MIN = 16;
    private static final int BAR_LENGTH_MAX = 270;
    private static final float SPIN_SPEED = 230.0f; // degrees per second
    private static final long GROW_TIME = 460; // ms for the arc to grow or shrink once

    private final Paint barPaint = new Paint();
    private final RectF circleBounds = new RectF();
    private int barWidth;
    private int circleRadius;

    private boolean isSpinning = true;
    private long lastTimeAnimated = 0;
    private float progress = 0.0f;
    private float barExtraLength = 0;
    private boolean barGrowingFromFront = true;
    private long growTimeElapsed = 0;

    public ProgressWheel(Context context) {
        super(context);
        init();
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProgressWheel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // A 3dp stroke and a 24dp radius, converted for the screen; at density 2 they are 6px and
        // 48px.
        barWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        circleRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        barPaint.setColor(0xFF5588FF);
        barPaint.setAntiAlias(true);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(barWidth);
        lastTimeAnimated = SystemClock.uptimeMillis();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The diameter plus one stroke width on each side, 48 + 6 = 54dp, plus padding;
        // resolveSize lets an exact or at-most parent spec override it.
        int size = circleRadius * 2 + barWidth * 2;
        int width = resolveSize(size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int contentWidth = w - getPaddingLeft() - getPaddingRight();
        int contentHeight = h - getPaddingTop() - getPaddingBottom();
        // The stroke width is taken off the diameter so that the stroke, drawn centred on the
        // path, stays inside. A 200x200px view with no padding at density 2 gives min(200, 200,
        // 108) - 12 = 96px, with left and top at 52.
        int diameter = Math.min(Math.min(contentWidth, contentHeight), circleRadius * 2 + barWidth * 2) - barWidth * 2;
        float left = getPaddingLeft() + (contentWidth - diameter) / 2f;
        float top = getPaddingTop() + (contentHeight - diameter) / 2f;
        circleBounds.set(left, top, left + diameter, top + diameter);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isSpinning) {
            long now = SystemClock.uptimeMillis();
            long delta = now - lastTimeAnimated;
            lastTimeAnimated = now;
            updateBarLength(delta);
            // At 230 degrees per second, a 16ms frame moves the arc 3.68 degrees; the modulo keeps
            // the angle under 360.
            progress = (progress + delta * SPIN_SPEED / 1000f) % 360;
            // Canvas angle 0 points to 3 o'clock, so subtracting 90 starts the arc at 12 o'clock.
            float from = progress - 90;
            float length = BAR_LENGTH_MIN + barExtraLength;
            canvas.drawArc(circleBounds, from, length, false, barPaint);
            // Frames are requested only while the view is shown; onVisibilityChanged restarts the
            // loop.
            if (getVisibility() == VISIBLE) {
                postInvalidateOnAnimation();
            }
        } else {
            canvas.drawArc(circleBounds, -90, progress, false, barPaint);
        }
    }

    private void updateBarLength(long delta) {
        growTimeElapsed += delta;
        if (growTimeElapsed > GROW_TIME) {
            // Each 460ms phase flips between growing and shrinking, and the overshoot carries over
            // into the next phase.
            growTimeElapsed -= GROW_TIME;
            barGrowingFromFront = !barGrowingFromFront;
        }
        float fraction = (float) growTimeElapsed / GROW_TIME;
        // A cosine ease from 0 to 1, slow at both ends: fraction 0 gives cos(pi)/2 + 0.5 = 0,
        // fraction 0.5 gives 0.5, and fraction 1 gives 1.
        float eased = (float) (Math.cos((fraction + 1) * Math.PI) / 2) + 0.5f;
        float span = BAR_LENGTH_MAX - BAR_LENGTH_MIN;
        if (barGrowingFromFront) {
            barExtraLength = eased * span;
        } else {
            // the tail catches up: the start moves on by what the arc loses
            float newLength = span * (1 - eased);
            // Example: dropping from 254 to 200 extra degrees moves the start on by 54, so the
            // head stays in place while the tail closes in.
            progress += barExtraLength - newLength;
            barExtraLength = newLength;
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE) {
            // Resets the clock so that the time spent hidden is not taken as one huge frame step.
            lastTimeAnimated = SystemClock.uptimeMillis();
            invalidate();
        }
    }

    /** Starts the indeterminate spin. */
    public void spin() {
        lastTimeAnimated = SystemClock.uptimeMillis();
        isSpinning = true;
        invalidate();
    }

    /** Stops spinning; the wheel shows no arc until setProgress. */
    public void stopSpinning() {
        isSpinning = false;
        // With progress at 0, the fixed branch of onDraw draws a zero sweep.
        progress = 0.0f;
        invalidate();
    }

    public boolean isSpinning() {
        return isSpinning;
    }

    /** Shows a fixed arc for progress 0..1 (stops the spin). */
    public void setProgress(float progress) {
        isSpinning = false;
        // Clamped to 0..1 and stored as degrees: 0.25 draws a 90 degree arc from 12 o'clock, and
        // 1.5 draws a full circle.
        this.progress = Math.min(1.0f, Math.max(0.0f, progress)) * 360.0f;
        invalidate();
    }
}
