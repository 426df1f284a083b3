/*
 * Drives freezing from the Enable tab and checks what reaches the shell through su. PM_RECORD
 * names a file that gets one line per command, such as disable org.beta. Each test installs three
 * apps and starts the screen. It then works on rows through tap and longPress, which skip the
 * header views and let the loopers run afterward.
 */
package com.tornero.freezer;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Freezing runs `su` from PATH: the test run puts stubs/bin (su and pm stand-ins) first. */
@RunWith(RobolectricTestRunner.class)
public class FreezeTest {

    /**
     * PM_RECORD must be set in the environment; without it, new File receives null and throws
     * NullPointerException.
     */
    private final File record = new File(System.getenv("PM_RECORD"));
    private ListView list;
    private Button confirm;

    @Before
    public void startWithThreeApps() {
        // Deleting the file first keeps one test's commands out of the next; recorded treats a
        // missing file as no commands.
        record.delete();
        Device.install("org.alpha", "Alpha", "1", 0, true, true);
        Device.install("org.beta", "Beta", "1", 0, true, true);
        Device.install("org.gamma", "Gamma", "1", 0, true, true);
        MainActivity activity = Device.start();
        list = (ListView) Device.page(activity, 0).findViewById(R.id.listview);
        confirm = (Button) Device.page(activity, 0).findViewById(R.id.confirm);
    }

    private void tap(int row) {
        // Row numbers count apps only, and header views take the first list positions, so with one
        // header, row 1 is position 2.
        int position = list.getHeaderViewsCount() + row;
        // getChildAt indexes visible children, so the first visible position is subtracted.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        Device.idle();
    }

    private void longPress(int row) {
        int position = list.getHeaderViewsCount() + row;
        // Calls the long-click listener directly, with the same view and position a real long
        // press would pass.
        list.getOnItemLongClickListener().onItemLongClick(list,
                list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        Device.idle();
    }

    private List<String> recorded() throws IOException {
        return record.exists() ? Files.readAllLines(record.toPath()) : Collections.<String>emptyList();
    }

    @Test
    public void tapAndYesFreezesTheAppThroughSuOffTheUiThread() throws IOException {
        tap(1);
        List<Runnable> background = new ArrayList<>();
        // Set after the tap so the dialog opens normally but before Yes, so the freeze task waits
        // in background and the test can see that the click returns before su runs.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        Dialog confirmDialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) confirmDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle();
        assertEquals("the click waits for no shell", Collections.<String>emptyList(), recorded());

        // Running the queued task and then idling produces both the command and the success toast.
        background.forEach(Runnable::run);
        Device.idle();

        assertEquals(Collections.singletonList("disable org.beta"), recorded());
        assertEquals("Beta Successfully Disabled", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void batchFreezesTheSelectedAppsInListOrder() throws IOException {
        // The long press selects Beta and the tap then adds Alpha, so the button counts two.
        longPress(1);
        tap(0);
        assertEquals("Disable (2)", confirm.getText().toString());

        confirm.performClick();
        Device.idle();
        // Commands follow list order, Alpha before Beta, not the order in which rows were picked.
        assertEquals(Arrays.asList("disable org.alpha", "disable org.beta"), recorded());
    }

    @Test
    public void batchWithNoneSelectedShowsAToast() throws IOException {
        longPress(0);
        // Tapping the row that was just long-pressed leaves nothing selected, so the batch has no
        // app to freeze.
        tap(0);
        confirm.performClick();
        Device.idle();
        assertEquals("please select app to disable", ShadowToast.getTextOfLatestToast());
        // No command reaches the shell when nothing is selected.
        assertEquals(Collections.<String>emptyList(), recorded());
    }
}
