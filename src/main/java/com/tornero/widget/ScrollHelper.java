/*
 * Holds the interface that ObservableListView reports scrolls and touches to, and a helper that
 * runs code once after the next layout pass.
 */
package com.tornero.widget;

import android.view.View;
import android.view.ViewTreeObserver;

public final class ScrollHelper {

    private ScrollHelper() {
    }

    /**
     * What {@link ObservableListView} reports to.
     */
    public interface ScrollViewCallbacks {
        void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging);

        void onDownMotionEvent();

        void onUpOrCancelMotionEvent(ScrollUtils.ScrollState scrollState);
    }

    /**
     * Runs the runnable once, after the view's next layout.
     */
    public static void runOnLayout(final View view, final Runnable runnable) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself before running the runnable, so it fires for one
                // layout only, even if the runnable causes another layout.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                runnable.run();
            }
        });
    }
}
