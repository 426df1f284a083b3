/*
 * Defines the one-method callback that the event bus delivers to. It also provides two shared
 * instances: one ignores every event, and one throws IllegalStateException when called off the
 * main looper thread.
 */
package com.tornero.bus;

import android.os.Looper;

public interface EventSubscriber {

  void onEvent(BusEvent e);

  EventSubscriber NO_OP_SUBSCRIBER = new EventSubscriber() {
    @Override
    public void onEvent(BusEvent e) {

    }
  };

  EventSubscriber MAIN_THREAD_CHECKER = new EventSubscriber() {
    @Override
    public void onEvent(BusEvent e) {
      if (Looper.myLooper() != Looper.getMainLooper()) {
        throw new IllegalStateException(
            "Event bus " + e + " accessed from non-main thread " + Looper.myLooper());
      }
    }
  };
}
