/*
 * Holds one process-wide event bus and the last app list posted on it. On creation it subscribes a
 * listener that caches each AppListEvent, then starts LoadAppService to produce one.
 */
package com.tornero.freezer;

import android.app.Application;
import android.content.Intent;

import com.tornero.bus.AppListEvent;
import com.tornero.bus.BusEvent;
import com.tornero.bus.EventBus;
import com.tornero.bus.EventSubscriber;

public class App extends Application {

  private static final EventBus bus = new EventBus();
  /**
   * Stays null until the subscriber registered in onCreate receives an AppListEvent, and becomes
   * null again after setAppList(null).
   */
  private static AppListEvent appList;

  public static EventBus getBus() {
    return bus;
  }

  public static void setAppList(AppListEvent list){
    appList = list;

  }

  public static AppListEvent getAppList(){
    return appList;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    bus.register(new EventSubscriber() {
      @Override
      public void onEvent(BusEvent e) {
        if (e instanceof AppListEvent) {
          setAppList((AppListEvent) e);
        }
      }
    });
    // The subscriber is registered before the service starts, so the list the service posts finds
    // a listener already in place.
    startService(new Intent(this, LoadAppService.class));
  }
}
