/*
 * Checks the settings screen. A tap on a row's switch is taken by the row, flips the switch and
 * saves sys_apps, and back returns to the main screen. The theme dialog moves its tick and saves
 * an index that the next main screen applies.
 */
package com.tornero.freezer;

import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Sends one event at view-relative coordinates through the view's own dispatch, so the row's
     * interception runs as it would for a real touch.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void tapOnARowsSwitchFlipsItAndSavesTheSetting() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        View row = settings.findViewById(R.id.ripple_system_apps);
        CompoundButton systemSwitch = (CompoundButton) settings.findViewById(R.id.switch_system);

        // the finger lands on the switch itself: the row takes the click
        float x = systemSwitch.getLeft() + systemSwitch.getWidth() / 2f;
        float y = systemSwitch.getTop() + systemSwitch.getHeight() / 2f;
        // A down and an up at the same point make a click; the row intercepts both, so the switch
        // never receives them.
        touch(row, MotionEvent.ACTION_DOWN, x, y);
        touch(row, MotionEvent.ACTION_UP, x, y);
        Device.idle();

        assertTrue(systemSwitch.isChecked());
        // Both the switch and the stored setting change from the single row click.
        assertTrue(new AppPrefs(settings).getBoolean("sys_apps"));

        settings.onBackPressed();
        // Back from settings starts MainActivity rather than only closing.
        assertEquals(MainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void themePickMovesTheTickAndTheNextMainScreenUsesIt() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.ripple_themes).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // With no theme saved yet, the first theme is ticked.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tick1).getVisibility());

        dialog.findViewById(R.id.theme3).performClick();
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.tick1).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tick3).getVisibility());
        // theme3 stores 2, so the saved index counts from zero.
        assertEquals(2, new AppPrefs(settings).getInt("theme"));

        TypedValue primary = new TypedValue();
        Device.start().getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
        // A new main screen resolves colorPrimary to this ARGB value, which shows it applies the
        // saved theme when it starts.
        assertEquals(0xFFE91E63, primary.data);
    }
}
