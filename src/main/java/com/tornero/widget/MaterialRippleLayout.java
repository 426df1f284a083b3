/*
 * Draws a translucent circle over the row's children that grows from the touch point and fills the
 * row. The row intercepts every touch, so it handles the gesture itself.
 */
package com.tornero.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A settings row: it takes every touch in it, so that a click anywhere goes to the row's
 * listener and not to its check box or switch, and shows a ripple from the touch.
 */
public class MaterialRippleLayout extends FrameLayout {

    private final Paint ripplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float rippleX;
    private float rippleY;
    private float rippleRadius;

    public MaterialRippleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Black at alpha 0x33, about 20 percent opacity, so the children stay visible under the
        // circle.
        ripplePaint.setColor(0x33000000);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // True for every event, so no child receives a touch; the row's own onTouchEvent and click
        // listener handle it.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            rippleX = event.getX();
            rippleY = event.getY();
            // Grows to the view's diagonal, so a circle from any point inside covers the whole
            // view; a 300 by 400 row gives a final radius of 500.
            ValueAnimator ripple = ValueAnimator.ofFloat(0f, (float) Math.hypot(getWidth(), getHeight()));
            ripple.setDuration(300);
            ripple.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    rippleRadius = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            ripple.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Back to zero once the animation ends, which hides the circle because
                    // dispatchDraw draws only a positive radius.
                    rippleRadius = 0f;
                    invalidate();
                }
            });
            ripple.start();
        }
        // Each down starts a new ripple, and every event still goes to FrameLayout so the click
        // reaches the row's listener.
        return super.onTouchEvent(event);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The circle is drawn after the children, so it lies on top of them.
        super.dispatchDraw(canvas);
        if (rippleRadius > 0f) {
            canvas.drawCircle(rippleX, rippleY, rippleRadius, ripplePaint);
        }
    }
}
