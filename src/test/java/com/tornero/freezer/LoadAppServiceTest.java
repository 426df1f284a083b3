/*
 * Checks that starting the app starts LoadAppService, that handling the service's intent caches
 * the loaded list in App, and that the main screen's Enable tab then shows that cached list.
 */
package com.tornero.freezer;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoadAppServiceTest {

    @After
    public void dropCachedList() {
        // The list is set through a static call and so can outlive a test; clearing it keeps it
        // out of later tests.
        App.setAppList(null);
    }

    @Test
    public void serviceThatAppStartsFillsTheListTheScreenShows() {
        Device.install("org.alpha", "alpha", "1.5", 0, true, true);
        Device.install("org.frozen", "Frozen", "3.1", 0, false, false);

        // The service was started while the application came up, before this test ran, and the
        // test takes that queued intent.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(LoadAppService.class.getName(), started.getComponent().getClassName());
        // Handling the intent by hand after the installs puts alpha in the cached list.
        Robolectric.buildIntentService(LoadAppService.class, started).create().handleIntent();
        assertEquals("alpha", App.getAppList().getItems().get(0).getName());

        // installed after the preload: the Enable tab shows the preloaded list, the Disable tab its own
        Device.install("org.late", "Late", "1", 0, true, true);
        MainActivity activity = Device.start();
        assertEquals("[alpha org.alpha v1.5]", Device.rows(activity, 0).toString());
        assertEquals("[Frozen org.frozen v3.1]", Device.rows(activity, 1).toString());
    }
}
