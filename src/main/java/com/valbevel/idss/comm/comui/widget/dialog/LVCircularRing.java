/*
 * View that draws a faint full ring with a 90-degree opaque arc on top. startAnim drives the arc's
 * start angle from 0 to 360 once a second and redraws on every frame until stopAnim is called.
 */
package com.valbevel.idss.comm.comui.widget.dialog;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * 加载中的圆环：浅色整圆上一段深色圆弧，startAnim 后圆弧转动，stopAnim 停止
 */
public class LVCircularRing extends View {

    private static final float ARC_SWEEP = 90f;

    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();

    private ValueAnimator mAnimator;
    /**
     * Arc start in degrees, measured clockwise from the 3 o'clock position; the animator updates
     * it.
     */
    private float mStartAngle;

    public LVCircularRing(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LVCircularRing(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mRingPaint.setStyle(Paint.Style.STROKE);
        // White at alpha 80 of 255, giving a faint track.
        mRingPaint.setColor(Color.argb(80, 255, 255, 255));
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setColor(Color.WHITE);
        mArcPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The ring fits the smaller side and is centred, and insetting by half the stroke keeps
        // the stroke inside the view. Example: a 100 x 60 view gives size 60, stroke 6 and bounds
        // (23, 3, 77, 57), a circle 54 across centred at (50, 30).
        float size = Math.min(getWidth(), getHeight());
        // There is nothing to draw before layout gives the view a size.
        if (size <= 0) {
            return;
        }
        float stroke = size / 10f;
        mRingPaint.setStrokeWidth(stroke);
        mArcPaint.setStrokeWidth(stroke);
        float left = (getWidth() - size) / 2f + stroke / 2f;
        float top = (getHeight() - size) / 2f + stroke / 2f;
        mBounds.set(left, top, left + size - stroke, top + size - stroke);
        canvas.drawArc(mBounds, 0, 360, false, mRingPaint);
        canvas.drawArc(mBounds, mStartAngle, ARC_SWEEP, false, mArcPaint);
    }

    public void startAnim() {
        // Cancels any running animator first, so repeated calls never run two at once.
        stopAnim();
        mAnimator = ValueAnimator.ofFloat(0f, 360f);
        mAnimator.setDuration(1000);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mStartAngle = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    public void stopAnim() {
        if (mAnimator != null) {
            // The arc stays at its last angle; the view is not cleared.
            mAnimator.cancel();
            mAnimator = null;
        }
    }
}
