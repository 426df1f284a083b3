/*
 * Turns a ListView's item-based scrolling into a pixel offset and reports it to one callbacks
 * object, along with touch down and touch up or cancel. dispatchTouchEvent sets the firstScroll
 * and dragging flags and the direction state; the scroll listener reads them, computes the offset
 * and reports it. Row heights are cached by position as rows appear, so rows that have left the
 * top still count toward the offset.
 */
package com.tornero.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView that reports its scroll position (in pixels), touch down and touch up to
 * {@link ScrollHelper.ScrollViewCallbacks}.
 */
public class ObservableListView extends ListView implements ScrollUtils.Scrollable {

    private ScrollHelper.ScrollViewCallbacks callbacks;
    // heights of the rows seen so far, by position: rows differ in height (the header views)
    private final SparseIntArray rowHeights = new SparseIntArray();
    private int prevScrollY;
    /**
     * Reset to STOP on each down, set by onScroll to the latest direction, and reported on up or
     * cancel.
     */
    private ScrollUtils.ScrollState scrollState = ScrollUtils.ScrollState.STOP;
    private boolean firstScroll;
    private boolean dragging;

    public ObservableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // With no callbacks or no laid-out rows, nothing is reported and prevScrollY keeps
                // its old value.
                if (callbacks == null || getChildCount() == 0) {
                    return;
                }
                int scrollY = getCurrentScrollY();
                // An unchanged offset keeps the previous direction.
                if (scrollY > prevScrollY) {
                    scrollState = ScrollUtils.ScrollState.UP;
                } else if (scrollY < prevScrollY) {
                    scrollState = ScrollUtils.ScrollState.DOWN;
                }
                prevScrollY = scrollY;
                callbacks.onScrollChanged(scrollY, firstScroll, dragging);
                // Only the first report after a down sees firstScroll true.
                firstScroll = false;
            }
        });
    }

    public void setScrollViewCallbacks(ScrollHelper.ScrollViewCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void setTouchInterceptionViewGroup(ViewGroup viewGroup) {
        // no parent on these screens takes over the list's touches: there is nothing to hand on
    }

    @Override
    public int getCurrentScrollY() {
        int first = getFirstVisiblePosition();
        for (int i = 0; i < getChildCount(); i++) {
            // Records each visible row's height so later calls can sum rows that have scrolled
            // away.
            rowHeights.put(first + i, getChildAt(i).getHeight());
        }
        View firstChild = getChildAt(0);
        if (firstChild == null) {
            return 0;
        }
        // Pixels of the first visible row hidden above the top; getTop is zero or negative here.
        int scrollY = -firstChild.getTop();
        for (int position = 0; position < first; position++) {
            // A row never measured counts as tall as the current first row. For example, first
            // position 2 with top -30 and cached heights 100 and 60 gives 30 + 100 + 60 = 190.
            scrollY += rowHeights.get(position, firstChild.getHeight());
        }
        return scrollY;
    }

    @Override
    public void scrollVerticallyTo(int y) {
        // Scrolls by the difference from the current offset, so it is only as exact as the
        // getCurrentScrollY estimate.
        scrollListBy(y - getCurrentScrollY());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (callbacks != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // The flags are set before the callback, so scroll reports during this drag
                    // see dragging true.
                    firstScroll = dragging = true;
                    scrollState = ScrollUtils.ScrollState.STOP;
                    callbacks.onDownMotionEvent();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    firstScroll = dragging = false;
                    callbacks.onUpOrCancelMotionEvent(scrollState);
                    break;
            }
        }
        // Every touch still goes on to the ListView, whether or not callbacks are set.
        return super.dispatchTouchEvent(ev);
    }
}
