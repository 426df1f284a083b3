/*
 * Carries a loaded list of AppInfo through the EventBus; getItems returns the same list object the
 * event was built with, not a copy.
 */
package com.tornero.bus;

import com.tornero.freezer.AppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The app list that LoadAppService loaded.
 */
public class AppListEvent extends BusEvent {

  private final ArrayList<AppInfo> items;

  public AppListEvent(ArrayList<AppInfo> items) {
    this.items = items;
  }

  public List<AppInfo> getItems() {
    return items;
  }
}
