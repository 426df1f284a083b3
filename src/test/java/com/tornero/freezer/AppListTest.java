/*
 * Checks the main screen on a device set up through Device: the two tab titles, which apps each
 * tab lists and in what order, the empty message, and how the banner follows the ads setting. Each
 * test installs its apps before Device.start so that the lists load with them.
 */
package com.tornero.freezer;

import android.content.pm.ApplicationInfo;
import android.view.View;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AppListTest {

    @Test
    public void startsWithEnableAndDisableTabs() {
        MainActivity activity = Device.start();
        SmartTabLayout tabs = (SmartTabLayout) activity.findViewById(R.id.smart_tab);
        assertEquals("Enable", ((TextView) tabs.getTabAt(0)).getText().toString());
        assertEquals("Disable", ((TextView) tabs.getTabAt(1)).getText().toString());
    }

    @Test
    public void enableTabListsLaunchableAppsByLabelAndSystemAppsOnlyWhenSet() {
        Device.install("org.zeta", "Zeta", "2.0", 0, true, true);
        Device.install("org.alpha", "alpha", "1.5", 0, true, true);
        Device.install("org.system", "Phone", "9", ApplicationInfo.FLAG_SYSTEM, true, true);
        Device.install("org.hidden", "Hidden", "1", 0, true, false);

        // By default only launchable apps that are not system apps appear, sorted by label
        // regardless of case, so alpha comes before Zeta; Hidden has no launcher entry.
        assertEquals("[alpha org.alpha v1.5, Zeta org.zeta v2.0]", Device.rows(Device.start(), 0).toString());

        // With sys_apps on, a new start adds the system app Phone in its sorted place.
        new AppPrefs(RuntimeEnvironment.getApplication()).putBoolean("sys_apps", true);
        assertEquals("[alpha org.alpha v1.5, Phone org.system v9, Zeta org.zeta v2.0]",
                Device.rows(Device.start(), 0).toString());
    }

    @Test
    public void disableTabListsDisabledAppsOnly() {
        Device.install("org.frozen", "Frozen", "3.1", 0, false, false);
        Device.install("org.alpha", "alpha", "1.5", 0, true, true);
        // Enabled alpha is left out, and Frozen appears even though it has no launcher entry.
        assertEquals("[Frozen org.frozen v3.1]", Device.rows(Device.start(), 1).toString());
    }

    @Test
    public void emptyMessageWhenNoAppIsFound() {
        TextView empty = (TextView) Device.page(Device.start(), 0).findViewById(R.id.sumit_tv);
        assertEquals(View.VISIBLE, empty.getVisibility());
        // With no apps installed, the Enable tab shows this text instead of rows.
        assertEquals("Sorry!!! \n No enabled application found...", empty.getText().toString());
    }

    @Test
    public void bannerFollowsAdsSetting() {
        assertEquals(View.VISIBLE, Device.page(Device.start(), 0).findViewById(R.id.Ads1).getVisibility());
        new AppPrefs(RuntimeEnvironment.getApplication()).putBoolean("ads", false);
        // A new start picks up the changed setting, and the banner becomes GONE, not INVISIBLE.
        assertEquals(View.GONE, Device.page(Device.start(), 0).findViewById(R.id.Ads1).getVisibility());
    }
}
