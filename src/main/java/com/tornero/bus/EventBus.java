package com.tornero.bus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each posted event to the registered objects that are {@link EventSubscriber}s,
 * on the posting thread; any thread may post.
 */
public class EventBus {

  /**
   * Copy-on-write lets a subscriber register or unregister during post without a
   * ConcurrentModificationException. The loop sees the list as it stood when post began.
   */
  private final List<Object> subscribers = new CopyOnWriteArrayList<>();

  public void register(Object subscriber) {
    subscribers.add(subscriber);
  }

  public void unregister(Object subscriber) {
    subscribers.remove(subscriber);
  }

  public void post(BusEvent e) {
    for (Object subscriber : subscribers) {
      // Registered objects that don't implement EventSubscriber stay registered but get nothing.
      if (subscriber instanceof EventSubscriber) {
        ((EventSubscriber) subscriber).onEvent(e);
      }
    }
  }
}
