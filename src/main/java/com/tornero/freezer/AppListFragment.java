/*
 * Shows installed apps on one of two pages and lets the user disable or re-enable them through a
 * root shell. The "type" argument picks the page: "disabled" lists every application whose enabled
 * flag is false, and any other value lists packages that have a launcher activity. The list comes
 * from the cache in App.getAppList() or from loadApps run by AppLoadTask, and is shown through
 * AppListAdapter, whose filter is driven by the search view. A plain tap asks to toggle one app,
 * and a long press starts multi-selection. The confirm button then runs DisableTask over the
 * selection. After any change, refreshList reloads the list and tells the hosting activity which
 * page changed.
 */
package com.tornero.freezer;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.tornero.widget.FlipImageView;
import com.tornero.widget.ObservableListView;
import com.tornero.widget.ScrollHelper;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class AppListFragment extends Fragment {
    private Context context;
    /**
     * Number of rows currently selected. Item clicks raise and lower it, refreshList and
     * reloadApps reset it to zero, it appears in the confirm button label, and the confirm button
     * acts only when it is above zero.
     */
    private int selectedCount = 0;
    private List<AppInfo> apps;
    /**
     * Created on the first selection tap. Before DisableTask starts it is rebuilt from the
     * isSelected flags in apps, so the task gets exactly the flagged apps.
     */
    private List<AppInfo> selectedApps;
    private ObservableListView listView;
    private AppListAdapter adapter;
    /**
     * Set by a long press and cleared by the back key. While true, a tap toggles a row's selection
     * instead of acting on a single app.
     */
    private boolean selectionMode = false;
    private boolean longPressed;
    private AppPrefs settings;
    private TextView emptyView;
    /**
     * Row background for selected items. Both the click handler and getView use it, so a recycled
     * row redraws with the same colour the click gave it.
     */
    private int selectedColor;
    private int normalColor;
    private Button confirmButton;
    /**
     * Fixed in onCreateView from the arguments. When true, the page lists disabled apps and
     * enables them; when false, it lists launcher apps and disables them. The button and dialog
     * labels, the shell command, the empty message and the callback code all follow it.
     */
    private boolean showingDisabled = false;
    /**
     * Holds the hosting activity only if it implements the listener; otherwise it stays null and
     * refreshList skips the notification.
     */
    BaseActivity.OnPageActionListener callback;

    private void updateButton() {
        // For example, on the enabled page with three rows selected the label reads "Disable (3)".
        confirmButton.setText(String.format("%s (%d)", showingDisabled ? "Enable" : "Disable", selectedCount));
    }

    private void showEmptyMessage() {
        if (emptyView != null) {
            // The font is loaded from the assets on every call, and the text view keeps its
            // default font if the result is null.
            Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "robinfont.ttf");
            if (typeface != null) {
                emptyView.setTypeface(typeface);
            }
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(String.format("Sorry!!! \n No %s application found...", showingDisabled ? "disable" : "enabled"));
        }
    }

    /**
     * Read from the "sys_apps" preference. When false, loadApps drops launcher packages that carry
     * FLAG_SYSTEM.
     */
    boolean systemApps;

    /**
     * Show root access Dialog
     */
    private void showRootError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Verify Root Access")
                .setMessage("Sorry your device does not have root access");
        builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Reloads synchronously on the calling thread and copies the new list into the existing
     * adapter. It also clears every selection, because reloaded AppInfo objects start unselected.
     * It runs after a single toggle, after DisableTask, and when the back key leaves selection
     * mode. The callback then gets an empty string with code 1 for the disabled page or 0 for the
     * enabled page.
     */
    private void refreshList() {
        apps = loadApps(systemApps);
        // replaceItems refills the adapter's own list in place, so the list view keeps the same
        // adapter.
        adapter.replaceItems(apps);
        selectedCount = 0;
        if (selectedApps != null) {
            selectedApps.clear();
        }
        updateButton();
        if (apps.size() == 0) {
            showEmptyMessage();
        }

        if (callback != null) {
            if (showingDisabled) {
                callback.onPageAction("", 1);
            } else {
                callback.onPageAction("", 0);
            }
        }
    }

    /**
     * Builds a fresh AppInfo list sorted by display label. On the disabled page it scans every
     * installed application and keeps those that are not enabled. On the enabled page it starts
     * from launcher activities, removes this app's own package, and, unless the field
     * this.systemApps is true, removes system packages. The system check reads that field.
     */
    private List<AppInfo> loadApps(boolean systemApps) {
        final PackageManager pm = getActivity().getPackageManager();
        List<ApplicationInfo> packages = new ArrayList<>();
        List<AppInfo> appList = new ArrayList<>();
        if (showingDisabled) {
            packages = pm.getInstalledApplications(0);
            Collections.sort(packages, new ApplicationInfo.DisplayNameComparator(pm));
            for (ApplicationInfo app : packages) {
                if (!app.enabled) {
                    // The placeholder is ".." on this page and "..." on the other. If the lookup
                    // throws, for example because versionName is null and isEmpty fails, the
                    // version becomes the text "null".
                    String versionName = "..";
                    try {
                        PackageInfo packageInfo = pm.getPackageInfo(app.packageName, PackageManager.GET_META_DATA);
                        if (!packageInfo.versionName.isEmpty()) {
                            versionName = packageInfo.versionName;
                        }
                    } catch (Exception ex) {
                        versionName = "null";
                    }
                    AppInfo info = new AppInfo(app.loadLabel(pm).toString(), app.packageName, versionName, app.loadIcon(pm), app.enabled);
                    appList.add(info);
                }
            }
        } else {
            final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> launcherActivities = pm.queryIntentActivities(mainIntent, 0);
            // An app can expose several launcher activities, so a set collapses them to one entry
            // per package. Its iteration order is arbitrary, which is why the list is sorted
            // afterwards.
            HashSet<String> pkgNames = new HashSet<>();
            for (ResolveInfo ri : launcherActivities) {
                pkgNames.add(ri.activityInfo.packageName);
            }
            for (String pkgName : pkgNames) {
                try {
                    // The freezer's own package is never offered, so it cannot disable itself.
                    if (!pkgName.equalsIgnoreCase(getActivity().getPackageName())) {
                        if (!this.systemApps) {
                            // This tests the FLAG_SYSTEM bit; a package with the bit set is
                            // skipped when system apps are hidden.
                            if ((pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA).flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                                packages.add(pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA));
                            }
                        } else {
                            packages.add(pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA));
                        }
                    }
                } catch (PackageManager.NameNotFoundException ignored) {

                } catch (Exception ignored) {
                }
            }

            // This sort by display label gives the list a stable alphabetical order after the
            // unordered set.
            Collections.sort(packages, new ApplicationInfo.DisplayNameComparator(pm));

            for (ApplicationInfo app : packages) {
                String versionName = "...";
                try {
                    PackageInfo packageInfo = pm.getPackageInfo(app.packageName, PackageManager.GET_META_DATA);
                    if (!packageInfo.versionName.isEmpty()) {
                        versionName = packageInfo.versionName;
                    }
                } catch (Exception ex) {
                    versionName = "null";
                }
                AppInfo info = new AppInfo(app.loadLabel(pm).toString(), app.packageName, versionName, app.loadIcon(pm), app.enabled);
                appList.add(info);
            }
        }
        return appList;
    }

    /**
     * Does anything only when the hosting activity implements ScrollViewCallbacks. It scrolls to
     * the top once layout is done, lets the activity's root view intercept touches, and reports
     * scrolling to the activity.
     */
    private void setupScrollView(LayoutInflater inflater) {
        Activity activity = getActivity();
        if (activity instanceof ScrollHelper.ScrollViewCallbacks) {
            ScrollHelper.runOnLayout(listView, new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(0);
                }
            });
            listView.setTouchInterceptionViewGroup((ViewGroup) activity.findViewById(R.id.root));
            listView.setScrollViewCallbacks((ScrollHelper.ScrollViewCallbacks) activity);
        }
    }

    private void setupListeners(View view) {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                logEvent("onItemClick");
                // The list has two header rows, so position counts them. Reading through the
                // parent's adapter maps past the headers; a header row yields null and the tap is
                // ignored.
                AppInfo app = (AppInfo) parent.getAdapter().getItem(position);
                if (app != null) {
                    if (selectionMode) {
                        if (selectedApps == null) {
                            selectedApps = new ArrayList<>();
                        }
                        // The flag lives on the model, so getView can restore the right background
                        // and icon face when this row is recycled.
                        app.setSelected(!app.isSelected());
                        View item = view.findViewById(R.id.item_layout);
                        FlipImageView iv = (FlipImageView) view.findViewById(R.id.app_icon);
                        if (item != null) {
                            if (app.isSelected()) {
                                item.setBackgroundColor(selectedColor);
                                selectedCount++;
                                if (iv != null) {
                                    // The rear face is the selected drawable that getView sets on
                                    // every row.
                                    iv.setRear(true);
                                }
                                selectedApps.add(app);
                            } else {
                                item.setBackgroundColor(normalColor);
                                selectedCount--;
                                if (iv != null) {
                                    iv.setFront(true);
                                }
                                selectedApps.remove(app);
                            }
                        }
                        // The first selection reveals the confirm button, which stays hidden until
                        // then.
                        if (confirmButton.getVisibility() == View.GONE) {
                            confirmButton.setVisibility(View.VISIBLE);
                        }
                        updateButton();
                    } else {
                        // Outside selection mode, a device with root gets a confirmation for
                        // toggling this one app. Otherwise a dialog explains that root is missing
                        // and, on the enabled page, offers to open the app.
                        if (AppPrefs.isRootAccess()) {
                            confirmToggle(app);
                        } else {
                            showOpenDialog(app.getPackageName());
                        }
                    }
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                logEvent("onItemLongClick");
                // The long press turns on selection mode and then replays a click on the same row,
                // so the pressed row becomes the first selection.
                longPressed = true;
                selectionMode = true;
                listView.performItemClick(view, position, id);
                // Returning true consumes the long press, so the ordinary click listener does not
                // fire a second time.
                return true;
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedCount > 0) {
                    if (AppPrefs.isRootAccess()) {
                        // The selection is rebuilt from the model flags rather than trusted as
                        // kept by the click handler.
                        selectedApps.clear();
                        for (AppInfo info : apps) {
                            if (info.isSelected())
                                selectedApps.add(info);
                        }
                        // The task runs one root shell per selected app and reloads the list when
                        // done.
                        new DisableTask(getActivity(), selectedApps).execute("");
                    } else {
                        showRootError();
                    }
                } else {
                    showToast("please select app to disable");
                }
            }
        });
        // The root view must be focusable and hold focus, or the key listener below never receives
        // the back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back pressed during selection mode leaves the mode, hides the button and
                // reloads, which clears all flags, and consumes the key. In every other case it
                // returns false so the activity handles back as usual.
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (selectionMode) {
                            selectionMode = false;
                            confirmButton.setVisibility(View.GONE);
                            refreshList();
                            return true;
                        }
                    }
                return false;
            }
        });
    }

    /**
     * The ad is requested only when the preference allows it; otherwise the view is removed from
     * layout with GONE.
     */
    private void setupAds(View view) {
        AdView ads = (AdView) view.findViewById(R.id.Ads1);
        if (AppPrefs.isAdsEnabled(getActivity())) {
            ads.loadAd(new AdRequest.Builder().build());
            ads.setVisibility(View.VISIBLE);
        } else {
            ads.setVisibility(View.GONE);
        }
    }

    /**
     * Confirmation Dialog
     *
     * @param info AppInfo object reference
     */
    private void confirmToggle(final AppInfo info) {
        // Asks before changing a single app. "Yes" runs toggleApp, and any exception it throws
        // while starting is printed and dropped.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setIcon(info.getIcon());
        builder.setTitle(info.getName());
        builder.setMessage(String.format("Do you really want to %s this application \n %s", showingDisabled ? "Enable" : "Disable", info.getName()));
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    toggleApp(info);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();

    }

    /**
     * Shown on a tap when there is no root access. "Close" always appears; "Open" is added only on
     * the enabled page and launches the tapped package.
     */
    private void showOpenDialog(final String packageName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Verify Root Access")
                .setMessage("Sorry your device does not have root access");
        builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        if (!showingDisabled) {
            builder.setNegativeButton("Open", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    launchApp(packageName);
                }
            });
        }
        builder.create().show();
    }

    private void launchApp(String packageName) {
        // The package manager gives null for a package with no launch entry, and then nothing
        // happens.
        Intent launchIntent = getActivity().getPackageManager().getLaunchIntentForPackage(packageName);
        if (launchIntent != null) {
            try {
                startActivity(launchIntent);
            } catch (ActivityNotFoundException ex) {
                ex.printStackTrace();
                showToast("Unable to open " + packageName);
            }
        }
    }

    private void logEvent(String text) {
        AppPrefs.log("E-APPS", text);
    }

    private void showToast(String message) {
        AppPrefs.showToast(getActivity(), message);
    }

    /**
     * Public reload used from outside the fragment. Unlike refreshList, it hides the confirm
     * button and does not update its label or notify the callback. Any exception, such as when the
     * adapter or selectedApps is still null, is printed and swallowed.
     */
    public void reloadApps() {
        try {
            apps = loadApps(systemApps);
            adapter.replaceItems(apps);
            selectedCount = 0;
            selectedApps.clear();
            confirmButton.setVisibility(View.GONE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.aap_list, container, false);
        listView = (ObservableListView) view.findViewById(R.id.listview);
        confirmButton = (Button) view.findViewById(R.id.confirm);
        settings = new AppPrefs(getActivity());
        systemApps = settings.getBoolean("sys_apps");
        context = getActivity();
        // The padding header and then the list header take positions 0 and 1, so every app row's
        // position is shifted by two.
        listView.addHeaderView(inflater.inflate(R.layout.padding, listView, false));
        listView.addHeaderView(inflater.inflate(R.layout.list_header, listView, false));
        try {
            TypedValue typedValue = new TypedValue();
            // The theme's accent colour is resolved and reused with alpha 30 out of 255. For
            // example, an accent of 0xFF2196F3 becomes 0x1E2196F3, a faint tint of the same hue.
            getActivity().getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);
            int color = typedValue.data;
            selectedColor = Color.argb(30, Color.red(color), Color.green(color), Color.blue(color));
        } catch (Exception ex) {
            selectedColor = getResources().getColor(R.color.list_bg2);
        }
        normalColor = getResources().getColor(R.color.list_bg);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Only the exact string "disabled" selects the disabled page; a missing bundle,
            // missing key or any other value leaves the enabled page.
            if ("disabled".equals(bundle.getString("type", ""))) {
                showingDisabled = true;
            }
        }
        emptyView = (TextView) view.findViewById(R.id.sumit_tv);
        emptyView.setVisibility(View.GONE);
        // The enabled page reuses the cached list when one exists. The disabled page, or an empty
        // cache, loads in the background with a progress dialog, and until that finishes adapter
        // is null.
        if (!showingDisabled && App.getAppList() != null && App.getAppList().getItems() != null) {
            populateList();
        } else {
            new AppLoadTask().execute("");
        }
        updateButton();
        // The "background" preference defaults to true, so the dark background is applied unless
        // it is switched off.
        if (settings.getBoolean("background", true)) {
            view.findViewById(R.id.rootview).setBackgroundColor(getResources().getColor(R.color.bg_dark));
        }
        setupScrollView(inflater);
        setupAds(view);
        confirmButton.setVisibility(View.GONE);
        setupListeners(view);
        return view;
    }

    /**
     * Fills the list from the cached app list. On the disabled page it keeps only entries whose
     * isEnabled is false, then builds a new adapter and shows the empty message if nothing is
     * left.
     */
    public void populateList() {
        apps = App.getAppList().getItems();
        if (showingDisabled) {
            ArrayList<AppInfo> disabledApps = new ArrayList<>();
            for (AppInfo info : apps) {
                if (!info.isEnabled()) {
                    disabledApps.add(info);
                }
            }
            apps = disabledApps;
        }
        adapter = new AppListAdapter(getActivity(), apps, getActivity().getPackageManager());
        listView.setAdapter(adapter);
        if (apps.size() == 0) {
            showEmptyMessage();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The callback is kept only when the activity implements the listener.
        if (activity instanceof BaseActivity.OnPageActionListener) {
            callback = (BaseActivity.OnPageActionListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu is never invoked and the search view is never
        // wired.
        setHasOptionsMenu(true);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main_eapps, menu);
        super.onCreateOptionsMenu(menu, inflater);
        try {
            // Any failure here, such as a missing menu item or an action view of another type, is
            // ignored, and search simply does nothing.
            SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
            if (searchView != null) {
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        // Each change to the query text re-filters the adapter by app name.
                        adapter.getFilter().filter(newText);
                        return true;
                    }
                });
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Runs loadApps off the UI thread, then builds the adapter and dismisses the dialog on the UI
     * thread. The apps field is assigned on the background thread.
     */
    private class AppLoadTask extends AsyncTask<String, Void, List<AppInfo>> {
        ProgressDialog progressDialog = null;

        @Override
        protected List<AppInfo> doInBackground(String... params) {
            apps = loadApps(systemApps);
            return apps;
        }

        @Override
        protected void onPostExecute(List<AppInfo> data) {
            // On this path the adapter is created here rather than in onCreateView.
            adapter = new AppListAdapter(getActivity(), data, getActivity().getPackageManager());
            listView.setAdapter(adapter);
            progressDialog.dismiss();
            if (data.size() == 0)
                showEmptyMessage();
            super.onPostExecute(data);
        }


        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPreExecute() {
            // The dialog is shown before the background work starts and is dismissed in
            // onPostExecute.
            progressDialog = ProgressDialog.show(getActivity(), "App Freezer", "Loading Application list...");
            super.onPreExecute();
        }
    }

    public void toggleApp(final AppInfo info) {
        // the root shell is awaited off the UI thread; the toast and the reload follow on it
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                Process p = null;
                try {
                    // package state is changed through a root shell
                    p = Runtime.getRuntime().exec("su");
                    OutputStream out = p.getOutputStream();
                    DataOutputStream os = new DataOutputStream(out);
                    // The enabled page disables the package and the disabled page enables it.
                    if (!showingDisabled) {
                        os.writeBytes("pm disable " + info.getPackageName() + "\n");
                    } else {
                        os.writeBytes("pm enable " + info.getPackageName() + "\n");
                    }
                    os.flush();
                    // "exit" closes the root shell; without it, waitFor would not return.
                    os.writeBytes("exit\n");
                    os.flush();
                    os.close();
                    // Waits for the shell to end. Its exit code is not read, so the success text
                    // is returned whenever no exception occurs.
                    p.waitFor();
                    return info.getName() + " Successfully " + (showingDisabled ? "Enabled" : "Disabled");
                } catch (IOException e) {
                    e.printStackTrace();
                    return info.getName() + " can't " + (showingDisabled ? "enable" : "disable") + " application root permission denied";
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return getString(R.string.state_not_changed);
                }
            }

            @Override
            protected void onPostExecute(String message) {
                if (!isAdded()) {
                    return; // the screen was left while the shell ran
                }
                showToast(message);
                // The reload moves the toggled app off the current page, since it no longer
                // matches that page's state.
                refreshList();
            }
        }.execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Backs the list view. items is what is shown now, possibly filtered, and allItems is the full
     * list the filter searches. The constructor points both at the list it is given.
     */
    class AppListAdapter extends BaseAdapter implements Filterable {
        public ArrayList<AppInfo> filteredItems;
        private PackageManager packageManager;
        private List<AppInfo> items;
        private List<AppInfo> allItems;
        private AppFilter filter;
        private final Object lock = new Object();
        private Context context;
        /**
         * Taken from the theme's selected_drawable attribute; if resolving it throws, ic_selected2
         * is used instead.
         */
        private int selectedDrawableId;

        public AppListAdapter(Context context, List<AppInfo> items, PackageManager packageManager) {
            this.context = context;
            this.items = items;
            this.allItems = items;
            this.packageManager = packageManager;
            try {
                TypedValue typedValue = new TypedValue();
                context.getTheme().resolveAttribute(R.attr.selected_drawable, typedValue, true);
                selectedDrawableId = typedValue.resourceId;
            } catch (Exception ex) {
                ex.printStackTrace();
                selectedDrawableId = R.drawable.ic_selected2;
            }
        }

        /**
         * Refills the shown list in place and then points allItems at that same list. After a
         * replace, an empty query shows exactly these items.
         */
        public void replaceItems(List<AppInfo> items) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
            allItems = this.items;
        }

        @Override
        public int getCount() {
            // Counts the shown list, so while a filter is active only matching rows are laid out.
            return items.size();
        }

        @Override
        public Filter getFilter() {
            if (filter == null) {
                filter = new AppFilter();
            }
            return filter;
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row is inflated only when there is no view to recycle. The "cardview" preference,
            // true by default, picks the layout at that moment, and the view's children are cached
            // in a holder on its tag.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (settings.getBoolean("cardview", true)) {
                    convertView = inflater.inflate(R.layout.appinfo_cards, null);
                } else {
                    convertView = inflater.inflate(R.layout.appinfo_eapps, null);
                }
                holder = new ViewHolder();
                holder.iconView = (FlipImageView) convertView.findViewById(R.id.app_icon);

                holder.nameView = (TextView) convertView.findViewById(R.id.tvName_e);
                holder.packageView = (TextView) convertView.findViewById(R.id.tvPackName_e);
                holder.versionView = (TextView) convertView.findViewById(R.id.tvVersion_e);
                holder.layoutView = convertView.findViewById(R.id.item_layout);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            AppInfo info = items.get(position);
            holder.iconView.setFrontDrawable(info.getIcon());
            holder.iconView.setRearDrawable(selectedDrawableId);
            holder.nameView.setText(info.getName());
            holder.packageView.setText(info.getPackageName());
            holder.versionView.setText("v" + info.getVersion());
            // The selection state is reapplied on every bind, because a recycled view still
            // carries the previous row's background and icon face.
            if (info.isSelected()) {
                holder.layoutView.setBackgroundColor(selectedColor);
                holder.iconView.setRear(false);
            } else {
                holder.layoutView.setBackgroundColor(normalColor);
                holder.iconView.setFront(false);
            }
            return convertView;
        }

        class ViewHolder {
            FlipImageView iconView;
            TextView nameView;
            TextView packageView;
            TextView versionView;
            View layoutView;
        }

        private class AppFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults result = new FilterResults();
                ArrayList<AppInfo> appList = new ArrayList<AppInfo>();
                // filteredItems is created once under the adapter's lock.
                if (filteredItems == null) {
                    synchronized (lock) {
                        filteredItems = new ArrayList<>();
                    }
                }
                // A non-empty query keeps apps whose lowercased name contains the lowercased
                // query. For example, "cam" matches "Camera" and "Webcam". A null or empty query
                // returns allItems itself, restoring the full list.
                if (constraint != null && constraint.length() != 0) {
                    for (int i = 0; i < allItems.size(); i++) {
                        String query = constraint.toString().toLowerCase();
                        try {
                            AppInfo info = allItems.get(i);
                            if (info.getName().toLowerCase().contains(query)) {
                                appList.add(info);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    result.values = appList;
                    result.count = appList.size();
                } else {
                    result.values = allItems;
                    result.count = allItems.size();
                }
                return result;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread and swaps the shown list, so getCount, getItem and getView
                // all use the result.
                items = (List<AppInfo>) results.values;
                notifyDataSetChanged();
            }
        }

    }

    /**
     * Changes the state of every app in the list, one after another, with one root shell each,
     * while a spinner dialog shows the current app's name. When it finishes, the list is reloaded.
     */
    private class DisableTask extends AsyncTask<String, Integer, String> {
        List<AppInfo> apps;
        /**
         * total is fixed from the list size when the task is built.
         */
        int total = 0;
        /**
         * Written by the background loop and read by the runnables posted to the UI thread.
         */
        int index = 0;
        Activity activity;
        ProgressDialog progressDialog = null;

        public DisableTask(Activity activity, List<AppInfo> apps) {
            this.apps = apps;
            total = apps.size();
            this.activity = activity;
        }

        @Override
        protected String doInBackground(String... params) {
            for (int i = 0; i < total; i++) {
                index = i;
                // Progress is shown by posting a runnable to the UI thread that calls
                // onProgressUpdate directly.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        logEvent("count " + index);
                        onProgressUpdate(index);
                    }
                });
                Process p = null;
                try {
                    // Each app gets its own su process and the same enable or disable command that
                    // toggleApp sends.
                    p = Runtime.getRuntime().exec("su");
                    OutputStream out = p.getOutputStream();
                    DataOutputStream os = new DataOutputStream(out);
                    if (!showingDisabled) {
                        os.writeBytes("pm disable " + apps.get(i).getPackageName() + "\n");
                    } else {
                        os.writeBytes("pm enable " + apps.get(i).getPackageName() + "\n");
                    }
                    os.flush();
                    os.writeBytes("exit\n");
                    os.flush();
                    os.close();
                    p.waitFor();
                    // Success and failure are only logged, and the loop moves on to the next app
                    // in either case.
                    logEvent(apps.get(i).getName() + " Successfully " + (showingDisabled ? "Enabled" : "Disabled"));
                } catch (IOException e) {
                    e.printStackTrace();
                    logEvent(apps.get(i).getName() + " can't disable application");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    logEvent("cann't change state of application. \n Is your phone rooted??");
                }

            }
            // The result is always "success", whatever happened to each app.
            return "success";
        }

        @Override
        protected void onPostExecute(String data) {
            super.onPostExecute(data);
            // After the dialog is dismissed, refreshList reloads the list and clears the
            // selection.
            progressDialog.dismiss();
            refreshList();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // The dialog shows the name of the app at the reported index.
            progressDialog.setMessage(apps.get(values[0]).getName());
            progressDialog.setProgress(values[0]);
            logEvent("onProgressUpdate called " + values[0]);
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(activity);
            // At this point index is 0, so the dialog opens with the first app's name. The confirm
            // handler starts the task only when selectedCount is above zero.
            progressDialog.setMessage(apps.get(index).getName());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMax(total);
            progressDialog.show();
            super.onPreExecute();
        }
    }
}
