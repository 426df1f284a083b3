/*
 * Clicks each options menu item on the main screen and checks the intent it starts or its effect:
 * settings, share, rate, feedback mail, refresh and quit.
 */
package com.tornero.freezer;

import android.content.Intent;

import com.tornero.bus.AppListEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Test
    public void eachOptionsItemDoesItsJob() {
        MainActivity activity = Device.start();
        ShadowActivity screen = shadowOf(activity);

        screen.clickMenuItem(R.id.menu_settings);
        assertEquals(SettingsActivity.class.getName(), screen.getNextStartedActivity().getComponent().getClassName());

        screen.clickMenuItem(R.id.menu_share);
        // Share starts a chooser, and the share intent itself sits in the chooser's EXTRA_INTENT.
        Intent share = screen.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(
                "https://play.google.com/store/apps/details?id=com.tornero.freezer"));

        screen.clickMenuItem(R.id.menu_rate);
        assertEquals("market://details?id=com.tornero.freezer", screen.getNextStartedActivity().getDataString());

        screen.clickMenuItem(R.id.menu_feedback);
        Intent mail = screen.getNextStartedActivity();
        // The message/rfc822 type targets mail apps, and the body carries a line about available
        // memory.
        assertEquals("message/rfc822", mail.getType());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Available Memory is "));

        // Sets a non-null cache first, so the null after refresh shows that refresh cleared it.
        App.setAppList(new AppListEvent(new ArrayList<AppInfo>()));
        screen.clickMenuItem(R.id.menu_refresh);
        assertNull(App.getAppList());
        // Refresh also finishes this screen and starts a new MainActivity.
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), screen.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void quitFinishes() {
        MainActivity activity = Device.start();
        shadowOf(activity).clickMenuItem(R.id.menu_quit);
        // Quit needs only to finish the activity.
        assertTrue(activity.isFinishing());
    }
}
