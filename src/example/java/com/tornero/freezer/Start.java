package com.tornero.freezer;

import android.view.View;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts App Freezer in its host, Robolectric, on a device with a few apps installed, and
 * prints what the screen shows: each tab's title, then its rows or its empty message.
 * Run: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        Device.install("org.example.notes", "Notes", "1.2", 0, true, true);
        Device.install("org.example.camera", "Camera", "4.0.1", 0, true, true);
        // Old Game is disabled and has no launcher entry, so only the Disable tab lists it.
        Device.install("org.example.game", "Old Game", "0.9", 0, false, false);
        MainActivity activity = Device.start();

        SmartTabLayout tabs = (SmartTabLayout) activity.findViewById(R.id.smart_tab);
        // Two tabs: position 0 is Enable and position 1 is Disable, the same order AppListTest
        // checks.
        for (int position = 0; position < 2; position++) {
            System.out.println("== " + ((TextView) tabs.getTabAt(position)).getText());
            TextView empty = (TextView) Device.page(activity, position).findViewById(R.id.sumit_tv);
            // The empty message prints only while it is visible, so a tab with apps prints just
            // its rows.
            if (empty.getVisibility() == View.VISIBLE) {
                System.out.println(empty.getText());
            }
            for (String row : Device.rows(activity, position)) {
                System.out.println(row);
            }
        }
    }
}
