package com.tornero.freezer;

import android.app.Application;

import com.tornero.bus.AppListEvent;
import com.tornero.bus.EventBus;

public class App extends Application {

  private static final EventBus bus = new EventBus();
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

  }
}
