/*
 * Drives the search result screen through Robolectric against ScreenTest's stub data; the screen
 * is opened with a key_word and a category_num. The tests check the matches in recent and likes
 * order, and paging by scroll. They also check which detail screen a row opens in each category
 * and which toolbar items the screen hides. The empty and offline layouts and the reload after a
 * detail result are covered as well. search opens the screen, and tapFirstRow taps row 0 and
 * returns the launch it started for a result.
 */
package com.lanvalio.sketch.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Menu;

import androidx.appcompat.widget.Toolbar;

import com.lanvalio.sketch.SearchResultActivity;
import com.lanvalio.sketch.lib.base.BaseSessionAppCompatActivity;
import com.lanvalio.sketch.shared.blocks.SharedBlocksDetailActivity;
import com.lanvalio.sketch.shared.moreblocks.SharedMoreBlocksDetailActivity;
import com.lanvalio.sketch.shared.views.SharedViewsDetailActivity;
import com.studio.apps.R;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class SharedSearchCollectionListActivityTest extends ScreenTest {
    private static SearchResultActivity search(String keyWord, int category) {
        return open(SearchResultActivity.class, "key_word", keyWord, "category_num", category);
    }

    /**
     * titles runs before getChildAt so the rows are attached. The launch is taken off
     * Robolectric's queue of activities started for a result.
     */
    private static IntentForResult tapFirstRow(SearchResultActivity activity) {
        titles(activity.recyclerView);
        activity.recyclerView.getChildAt(0).findViewById(R.id.cv_item).performClick();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void showsMatchesInRecentOrder() {
        // Category 2 is the one whose rows open the more-blocks detail, as
        // rowTapOpensDetailOfCategory shows; the title is Search: followed by the key word.
        SearchResultActivity activity = search("button", 2);
        assertEquals("Search: button", activity.getSupportActionBar().getTitle().toString());
        assertFalse(shown(activity, R.id.layout_loading));
        assertEquals(Arrays.asList("Disable Button Helper", "Back Press Exit", "Toggle Button Group", "Floating Action Button Menu",
                "Button Click Animator", "Rounded Button Bar", "Button Ripple Effect", "Keypad Layout", "Social Share Button Row"),
                titles(activity.recyclerView));
    }

    @Test
    public void scrollingAppendsTheNextPage() {
        // The single letter e matches enough rows for a second page, so one scroll yields two
        // batches of 20 and 40 distinct titles.
        SearchResultActivity activity = search("e", 2);
        titles(activity.recyclerView);
        List<Integer> inserted = insertions(activity.recyclerView);
        activity.scrollListener.onScrolled(activity.recyclerView, 0, 10);
        idle();
        assertEquals(Arrays.asList(20, 20), inserted);
        assertEquals(40, new HashSet<>(titles(activity.recyclerView)).size());
    }

    @Test
    public void sortByLikes() {
        SearchResultActivity activity = search("button", 2);
        // Choosing likes reorders the same nine matches. It turns the likes tab text white, and
        // the recent tab text is no longer white.
        activity.findViewById(R.id.layout_like_btn).performClick();
        idle();
        assertEquals(Arrays.asList("Keypad Layout", "Back Press Exit", "Rounded Button Bar", "Button Click Animator", "Disable Button Helper",
                "Social Share Button Row", "Toggle Button Group", "Floating Action Button Menu", "Button Ripple Effect"),
                titles(activity.recyclerView));
        assertEquals(Color.WHITE, activity.likeTabText.getCurrentTextColor());
        assertFalse(activity.recentTabText.getCurrentTextColor() == Color.WHITE);
    }

    @Test
    public void rowTapOpensDetailOfCategory() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(BaseSessionAppCompatActivity.STORAGE_PERMISSION);
        // Entry i of details is the screen that category i opens. The request code steps up with
        // the category (465, 466, 467), and the first button match has shared_id 127 in each.
        Class<?>[] details = {SharedViewsDetailActivity.class, SharedBlocksDetailActivity.class, SharedMoreBlocksDetailActivity.class};
        for (int category = 0; category < 3; category++) {
            // A fresh search screen is opened for each category, so every tap starts from its own
            // first row.
            IntentForResult started = tapFirstRow(search("button", category));
            assertEquals(465 + category, started.requestCode);
            assertEquals(details[category].getName(), started.intent.getComponent().getClassName());
            assertEquals(127, started.intent.getIntExtra("shared_id", 0));
        }
    }

    @Test
    public void findAndMySharedHidden() {
        // Search hides the find and my-shared items but keeps bookmarks visible.
        Menu menu = ((Toolbar) search("button", 2).findViewById(R.id.toolbar)).getMenu();
        assertFalse(menu.findItem(R.id.menu_find).isVisible());
        assertFalse(menu.findItem(R.id.menu_myshared).isVisible());
        assertTrue(menu.findItem(R.id.menu_bookmark).isVisible());
    }

    @Test
    public void noMatchShowsEmptyLayout() {
        SearchResultActivity activity = search("no such thing", 2);
        assertTrue(shown(activity, R.id.layout_data_not_found));
        assertFalse(shown(activity, R.id.layout_list));
    }

    @Test
    public void offlineThenTryAgain() {
        // The active network is saved so it can be put back; setting it to null makes the screen
        // open offline.
        ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
        SearchResultActivity activity = search("button", 2);
        assertTrue(shown(activity, R.id.layout_network_error));
        assertFalse(shown(activity, R.id.layout_list));
        shadowOf(manager).setActiveNetworkInfo(online);
        // Try again reloads once the network is back, which gives the nine button matches.
        activity.findViewById(R.id.try_again_btn).performClick();
        idle();
        assertFalse(shown(activity, R.id.layout_network_error));
        assertEquals(9, titles(activity.recyclerView).size());
    }

    @Test
    public void detailResultReloads() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(BaseSessionAppCompatActivity.STORAGE_PERMISSION);
        SearchResultActivity activity = search("button", 2);
        // Even an empty RESULT_OK from the detail hides the list and reloads it; after idle the
        // first row is the same as before.
        shadowOf(activity).receiveResult(tapFirstRow(activity).intent, Activity.RESULT_OK, new Intent());
        assertFalse(shown(activity, R.id.layout_list));
        idle();
        assertTrue(shown(activity, R.id.layout_list));
        assertEquals("Disable Button Helper", titles(activity.recyclerView).get(0));
    }
}
