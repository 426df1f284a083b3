/*
 * Checks that the toolbar's search view filters the Enable tab by app name regardless of case, and
 * that an empty query brings back every app in sorted order.
 */
package com.tornero.freezer;

import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Test
    public void queryFiltersTheListByNameAndClearingItShowsAll() {
        Device.install("org.alpha", "Alpha", "1", 0, true, true);
        Device.install("org.beta", "Beta", "1", 0, true, true);
        Device.install("org.gamma", "Gamma", "1", 0, true, true);
        MainActivity activity = Device.start();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.menu_search).getActionView();

        search.setQuery("bET", false);
        // Filtering runs on a background looper, so idle comes before reading rows; bET still
        // matches Beta.
        Device.idle();
        assertEquals("[Beta org.beta v1]", Device.rows(activity, 0).toString());

        search.setQuery("", false);
        Device.idle();
        assertEquals("[Alpha org.alpha v1, Beta org.beta v1, Gamma org.gamma v1]", Device.rows(activity, 0).toString());
    }
}
