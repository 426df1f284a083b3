package com.tornero.bus;

/**
 * What the {@link EventBus} carries to its {@link EventSubscriber}s.
 */
public class BusEvent {
}
