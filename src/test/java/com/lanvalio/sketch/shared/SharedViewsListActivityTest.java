package com.lanvalio.sketch.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanvalio.sketch.shared.views.SharedViewsListActivity;
import com.studio.apps.R;

import org.junit.Test;

public class SharedViewsListActivityTest extends ScreenTest {
    @Test
    public void opensWithRecentViews() {
        SharedViewsListActivity activity = open(SharedViewsListActivity.class);
        assertEquals("Shared Views", activity.getSupportActionBar().getTitle().toString());
        assertTrue(shown(activity, R.id.layout_list));
        assertEquals("Tab Header Strip", titles(activity.recyclerView).get(0));
        assertEquals(20, activity.items.size());
    }
}
