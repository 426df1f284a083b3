package com.tornero.widget;

/**
 * Types of a scrolling list and the header that follows it.
 */
public final class ScrollUtils {

    private ScrollUtils() {
    }

    /**
     * Where the list last went: UP when its scrollY grew, DOWN when it shrank.
     */
    public enum ScrollState {
        /**
         * STOP from each touch down until the list moves.
         */
        STOP, UP, DOWN
    }

    public interface Scrollable {
        /**
         * Pixels from the top of the content.
         */
        int getCurrentScrollY();

        void scrollVerticallyTo(int y);
    }

    /**
     * What a screen gets from the list it follows: the list hands its scrolls to a
     * {@link ScrollHelper.ScrollViewCallbacks}, and this is that under the screen's name.
     */
    public interface Callbacks extends ScrollHelper.ScrollViewCallbacks {
    }

    public static float clamp(float value, float min, float max) {
        // If min > max the result is min. clamp(5, 0, 3) = 3 and clamp(-2, 0, 3) = 0.
        return Math.max(min, Math.min(value, max));
    }
}
