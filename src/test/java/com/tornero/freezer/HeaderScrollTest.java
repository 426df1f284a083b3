/*
 * Checks that the main screen's header moves up by the toolbar's height when the list is dragged
 * up and returns to zero when it is dragged down. Twenty apps are installed so the list has room
 * to scroll.
 */
package com.tornero.freezer;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HeaderScrollTest {

    /** A finger drag on the view from y to y + dy, in small moves. */
    private static void drag(View view, float y, float dy) {
        long start = SystemClock.uptimeMillis();
        // The drag runs down the list's middle in 20 moves 50 ms apart and lifts at the end point;
        // idle then lets layout and animations finish.
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 20; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + step * 50, MotionEvent.ACTION_MOVE, x, y + dy * step / 20, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 21 * 50, MotionEvent.ACTION_UP, x, y + dy, 0));
        Device.idle();
    }

    @Test
    public void headerHidesOnDragUpAndComesBackOnDragDown() {
        for (int i = 0; i < 20; i++) {
            Device.install("org.app" + i, "App " + i, "1", 0, true, true);
        }
        MainActivity activity = Device.start();
        View header = activity.findViewById(R.id.header);
        int toolbarHeight = activity.findViewById(R.id.toolbar).getHeight();
        View list = Device.page(activity, 0).findViewById(R.id.listview);

        // Starts 10 px above the bottom and moves up nearly the whole list height, keeping a 10 px
        // margin at each end.
        drag(list, list.getHeight() - 10, -(list.getHeight() - 20));
        // Hidden means a translation of minus the toolbar height, not of the whole header's
        // height.
        assertEquals(-toolbarHeight, header.getTranslationY(), 0f);

        drag(list, 10, list.getHeight() - 20);
        assertEquals(0f, header.getTranslationY(), 0f);
    }
}
