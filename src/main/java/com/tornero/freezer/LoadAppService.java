/*
 * Builds a name-sorted list of installed apps on the IntentService worker thread and posts it on
 * the app's event bus as an AppListEvent, where App caches it. onHandleIntent reads the "sys_apps"
 * preference and asks loadAppList for launchable apps. These are deduplicated by package and
 * exclude this app, and also exclude system apps unless the preference is set. loadAppList also
 * has a disabled-apps-only mode, which this service does not request.
 */
package com.tornero.freezer;

import android.app.IntentService;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.tornero.bus.AppListEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Service
 */
public class LoadAppService extends IntentService {

    /**
     * No-argument constructor used when the system instantiates the service; the worker thread is
     * named after the class.
     */
    public LoadAppService() {
        super(LoadAppService.class.getName());
    }


    public LoadAppService(String name) {
        super(name);
    }


    /**
     * Returns AppInfo entries sorted by display label. With showDisable true it lists only
     * disabled applications and ignores showSysApps; otherwise it lists launcher apps, filtered by
     * showSysApps.
     */
    private ArrayList<AppInfo> loadAppList(boolean showSysApps, boolean showDisable){

        String versionName = "";
        AppPrefs.log("service started app load");

        PackageManager pm = this.getPackageManager();
        List<ApplicationInfo> appListFinal = new ArrayList<>();
        final ArrayList<AppInfo> apps = new ArrayList<>();
        ArrayList<AppInfo> disabledApps = new ArrayList<>();


        if (showDisable) {
            List<ApplicationInfo> appList = pm.getInstalledApplications(0);

            // The full list is sorted first, so the disabled entries picked out below keep
            // display-name order.
            Collections.sort(appList, new ApplicationInfo.DisplayNameComparator(pm));

            for (ApplicationInfo info : appList) {
                if (!info.enabled){
                    try {
                        PackageInfo pInfo = pm.getPackageInfo(info.packageName, PackageManager.GET_META_DATA);

                        // A blank version name becomes "..". Any failure during the lookup,
                        // including a null versionName reaching isEmpty, is caught and becomes the
                        // text "null".
                        if (!pInfo.versionName.isEmpty()) {
                            versionName = pInfo.versionName;
                        } else {
                            versionName = "..";
                        }
                    } catch (Exception e) {
                        versionName = "null";
                    }
                    apps.add(new AppInfo(info.loadLabel(pm).toString(), info.packageName, versionName, info.loadIcon(pm),
                            info.enabled));

                }
            }


        } else {


            // Matches every activity that appears in the launcher, that is, one declaring
            // ACTION_MAIN with CATEGORY_LAUNCHER.
            Intent i = new Intent(Intent.ACTION_MAIN, null);
            i.addCategory(Intent.CATEGORY_LAUNCHER);

            List<ResolveInfo> launchableApps = pm.queryIntentActivities(i, 0);


            // A package with several launcher activities yields several ResolveInfo entries; the
            // set reduces them to one per package, so an app with two launcher icons is listed
            // once.
            Set<String> packageNames = new HashSet<String>();

            for (ResolveInfo info : launchableApps) {
                packageNames.add(info.activityInfo.packageName);
            }


            for (String packageName : packageNames) {
                // A package removed between the query and this lookup throws
                // NameNotFoundException; that, like any other exception here, simply drops the
                // package.
                try {

                    // This app's own package is excluded, compared case-insensitively.
                    if (!packageName.equalsIgnoreCase(getPackageName())) {

                        if (!showSysApps) {


                            // When system apps are hidden, packages whose FLAG_SYSTEM bit is set
                            // are skipped.
                            if ((pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA).flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                            } else {
                                appListFinal.add(pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA));
                            }
                        } else {
                            appListFinal.add(pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA));
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {

                } catch (Exception e) {

                }
            }



            // Sorting happens after filtering because the HashSet iteration order carries no
            // meaning.
            Collections.sort(appListFinal, new ApplicationInfo.DisplayNameComparator(pm));


            for (ApplicationInfo info : appListFinal) {

                try {
                    // Same version-name rule as the disabled branch, except that a blank name
                    // becomes "...". Every path reassigns versionName, so no value leaks from the
                    // previous app.
                    PackageInfo pInfo = pm.getPackageInfo(info.packageName, PackageManager.GET_META_DATA);

                    if (!pInfo.versionName.isEmpty()) {
                        versionName = pInfo.versionName;
                    } else {
                        versionName = "...";
                    }
                } catch (Exception e) {
                    versionName = "null";
                }

                apps.add(new AppInfo(info.loadLabel(pm).toString(), info.packageName, versionName, info.loadIcon(pm),
                        info.enabled ));

            }

            AppPrefs.log("service started app load finished");
        }



        return apps;
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        ArrayList<AppInfo> list;

        AppPrefs prefs = new AppPrefs(this);
        // Whether system apps are included comes from the "sys_apps" preference; showDisable is
        // passed as false, so the disabled-only mode is not used here.
        boolean enableSys = prefs.getBoolean("sys_apps");

        AppPrefs.log("service started");

        list = loadAppList(enableSys,false);

        // Posted from the worker thread; App's subscriber stores the list with setAppList.
        App.getBus().post(new AppListEvent(list));
        AppPrefs.log("service end");
    }
}
