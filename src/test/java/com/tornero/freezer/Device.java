package com.tornero.freezer;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part: apps installed on Robolectric's device, the app started from the
 * manifest's launcher intent, and what its screen shows.
 */
final class Device {

    private Device() {
    }

    static void install(String packageName, String label, String version, int flags, boolean enabled,
                        boolean launchable) {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = version;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // Without a label resource, this label is what the list shows.
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        info.applicationInfo.enabled = enabled;
        shadowOf(pm).installPackage(info);
        // Only a launcher ResolveInfo puts the app among the results for the MAIN/LAUNCHER query.
        if (launchable) {
            ResolveInfo launcher = new ResolveInfo();
            launcher.activityInfo = new ActivityInfo();
            launcher.activityInfo.packageName = packageName;
            launcher.activityInfo.name = packageName + ".Main";
            shadowOf(pm).addResolveInfoForIntent(launcherIntent(), launcher);
        }
    }

    static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /** Starts MainActivity as the launcher does and lets its lists load. */
    static MainActivity start() {
        // the lists load in AsyncTasks: run them in turn, so that idling the main looper ends them
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // The launch intent comes from the manifest, so MainActivity starts the way the launcher
        // starts it.
        Intent launch = pm.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup() runs create, start and resume and makes the window visible, so the views get
        // laid out.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Idled before returning, so the loads' results and the layout are in place before callers
        // look.
        idle();
        return activity;
    }

    static View page(MainActivity activity, int position) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        // getPage gives null for a page the pager hasn't made yet. With two tabs and the default
        // offscreen limit, both are made at start.
        return ((FragmentPagerItemAdapter) pager.getAdapter()).getPage(position).getView();
    }

    /** Each row the page's list shows, as "name package vVersion". */
    static List<String> rows(MainActivity activity, int position) {
        ListView list = (ListView) page(activity, position).findViewById(R.id.listview);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        // Once headers are added, adapter positions include them, so counting starts after them.
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount(); i++) {
            // A fresh view per row (null convertView) lets rows off screen be read too.
            View row = adapter.getView(i, null, list);
            rows.add(text(row, R.id.tvName_e) + " " + text(row, R.id.tvPackName_e) + " " + text(row, R.id.tvVersion_e));
        }
        return rows;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Lets the background loopers (the search filter's) run what is due, then the main looper
     * run a second: layout, animations, dialogs.
     */
    static void idle() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // The main looper is skipped here because it is idled next, for a set time.
            if (looper != Looper.getMainLooper()) {
                shadowOf(looper).idle();
            }
        }
        // idleFor moves the clock a second, so delayed posts such as the 200 ms flip and 300 ms
        // ripple run too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
