/*
 * Swaps the ImageView's drawable between a front and a rear drawable, either at once or with a
 * flip. In the flip, the view turns on its Y axis from edge-on (90 degrees) back to flat over 200
 * ms.
 */
package com.tornero.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An icon with a front and a rear drawable that flips from one to the other.
 */
public class FlipImageView extends ImageView {

    private Drawable frontDrawable;
    private Drawable rearDrawable;

    public FlipImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFrontDrawable(Drawable drawable) {
        frontDrawable = drawable;
    }

    /**
     * Resolves the resource at once, so the view must already have its context; setFrontDrawable
     * takes a ready drawable instead.
     */
    public void setRearDrawable(int resId) {
        rearDrawable = ContextCompat.getDrawable(getContext(), resId);
    }

    public void setFront(boolean animate) {
        flipTo(frontDrawable, animate);
    }

    public void setRear(boolean animate) {
        flipTo(rearDrawable, animate);
    }

    /**
     * The new drawable is set before the rotation starts, so the turn shows only the new face
     * coming in; with animate false, the rotation is left as it is.
     */
    private void flipTo(Drawable drawable, boolean animate) {
        setImageDrawable(drawable);
        if (animate) {
            ObjectAnimator.ofFloat(this, "rotationY", 90f, 0f).setDuration(200).start();
        }
    }
}
