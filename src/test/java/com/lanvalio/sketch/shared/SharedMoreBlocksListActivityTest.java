/*
 * Drives the shared more-blocks list screen through Robolectric against the stub server that
 * ScreenTest provides, with one scenario per test. Each test opens the screen through blocks with
 * a show_type extra. It then acts through the screen's public fields, views and toolbar menu, and
 * lets queued work finish with idle. Last, it checks the shown layouts, the row titles, the
 * launches the screen started, or the result it hands back. The storage permission from grant and
 * the login from loginSmith decide whether a tap asks for the permission first or starts the next
 * screen at once.
 */
package com.lanvalio.sketch.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.common.util.MapUtil;
import app.common.util.MoreBlocksRequest;

import com.lanvalio.sketch.lib.base.BaseSessionAppCompatActivity;
import com.lanvalio.sketch.shared.moreblocks.ShareMoreBlockActivity;
import com.lanvalio.sketch.shared.moreblocks.SharedMoreBlocksDetailActivity;
import com.lanvalio.sketch.shared.moreblocks.SharedMoreBlocksListActivity;
import com.studio.apps.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class SharedMoreBlocksListActivityTest extends ScreenTest {
    /**
     * Opens the screen with show_type as its only extra: the tests use 0 for the general list, and
     * 1 for the user's own shared blocks, titled My Shared More Blocks.
     */
    private static SharedMoreBlocksListActivity blocks(int showType) {
        return open(SharedMoreBlocksListActivity.class, "show_type", showType);
    }

    /**
     * Grants the permission to the whole application, so a row tap skips the permission request
     * and starts the detail screen at once.
     */
    private static void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(BaseSessionAppCompatActivity.STORAGE_PERMISSION);
    }

    /**
     * getChildAt sees only rows that are already attached, so titles is run first and its list is
     * dropped. The click goes to the row's cv_item card, not to the row view itself.
     */
    private static void tapRow(SharedMoreBlocksListActivity activity, int row) {
        titles(activity.recyclerView);
        activity.recyclerView.getChildAt(row).findViewById(R.id.cv_item).performClick();
    }

    /**
     * Hands the toolbar's item straight to onOptionsItemSelected, so the item is handled without
     * any menu being opened on screen.
     */
    private static void menu(SharedMoreBlocksListActivity activity, int id) {
        activity.onOptionsItemSelected(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id));
    }

    @Test
    public void mySharedShowsLoadingThenMyMoreBlocks() {
        loginSmith();
        List<Runnable> pending = new ArrayList<>();
        // Background work is queued in pending instead of run, which holds the screen in its
        // loading state until the test runs the first queued task by hand.
        ShadowPausedAsyncTask.overrideExecutor(pending::add);
        SharedMoreBlocksListActivity activity = blocks(1);
        assertEquals("My Shared More Blocks", activity.getSupportActionBar().getTitle().toString());
        assertTrue(shown(activity, R.id.layout_loading));
        assertFalse(shown(activity, R.id.layout_list));
        // Runs the fetch by hand; idle then lets its result reach the main thread, where the list
        // replaces the loading layout.
        pending.get(0).run();
        idle();
        assertFalse(shown(activity, R.id.layout_loading));
        assertTrue(shown(activity, R.id.layout_list));
        // The sort bar is expected to be hidden for show_type 1.
        assertFalse(shown(activity, R.id.layout_sort));
        assertEquals(Arrays.asList("Image Loader", "Web Link Opener", "Email Validator", "Back Press Exit",
                "Keyboard Hider", "Fade In View", "Shared Prefs Store", "Json Parser"), titles(activity.recyclerView));
    }

    @Test
    public void sortByDownloads() {
        SharedMoreBlocksListActivity activity = blocks(0);
        // Choosing the downloads sort reloads the list, so the first row changes only after idle
        // has run the load.
        activity.findViewById(R.id.layout_down_btn).performClick();
        idle();
        assertEquals("Dark Status Bar", titles(activity.recyclerView).get(0));
    }

    @Test
    public void tagSearchListsTaggedOnly() {
        SharedMoreBlocksListActivity activity = blocks(0);
        // A leading # searches by tag. Back Press Exit has no button in its title, yet it is in
        // the result. Passing true submits the query at once.
        activity.searchView.setQuery("#button", true);
        idle();
        assertEquals(Arrays.asList("Disable Button Helper", "Back Press Exit", "Button Click Animator", "Button Ripple Effect"),
                titles(activity.recyclerView));
    }

    @Test
    public void nextPageAppendsWithoutDuplicates() {
        SharedMoreBlocksListActivity activity = blocks(0);
        titles(activity.recyclerView);
        List<Integer> inserted = insertions(activity.recyclerView);
        // A downward scroll with dy 10 asks for the next page.
        activity.scrollListener.onScrolled(activity.recyclerView, 0, 10);
        idle();
        // Two batches of 20 insertions are expected, along with 40 distinct shared_id values in
        // items, so the second page adds none of the first page's blocks.
        assertEquals(Arrays.asList(20, 20), inserted);
        Set<Integer> ids = new HashSet<>();
        for (Object item : activity.items) {
            ids.add(MapUtil.getInt((HashMap) item, "shared_id"));
        }
        assertEquals(40, activity.items.size());
        assertEquals(40, ids.size());
        assertEquals(40, titles(activity.recyclerView).size());
    }

    @Test
    public void failedFirstPageCanBeRefreshed() {
        // Pointing the server setting at a missing path makes the first load fail. The setting is
        // restored before reloadBlocks, so the retry reaches the stub data.
        System.setProperty(MoreBlocksRequest.SERVER_URL_SETTING, server.url() + "gone/");
        SharedMoreBlocksListActivity activity = blocks(0);
        System.setProperty(MoreBlocksRequest.SERVER_URL_SETTING, server.url());
        // After the failure, the loading layout must be gone rather than left showing.
        assertFalse(shown(activity, R.id.layout_loading));
        activity.reloadBlocks();
        idle();
        assertTrue(shown(activity, R.id.layout_list));
        assertEquals("Image Loader", titles(activity.recyclerView).get(0));
    }

    @Test
    public void rowTapOpensDetail() {
        grant();
        SharedMoreBlocksListActivity activity = blocks(0);
        // Row 1 is expected to carry shared_id 129 and to start the detail screen for a result
        // with request code 467.
        tapRow(activity, 1);
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(467, started.requestCode);
        assertEquals(SharedMoreBlocksDetailActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(129, started.intent.getIntExtra("shared_id", 0));
    }

    @Test
    public void detailResultReloadsAndPassesFlagBack() {
        grant();
        SharedMoreBlocksListActivity activity = blocks(0);
        tapRow(activity, 0);
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // A RESULT_OK carrying req_update_design_activity hides the list while it reloads. After
        // idle, dataChanged is set, and onBackPressed passes RESULT_OK and the flag on to the
        // caller.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("req_update_design_activity", true));
        assertFalse(shown(activity, R.id.layout_list));
        idle();
        assertEquals("Image Loader", titles(activity.recyclerView).get(0));
        assertTrue(activity.dataChanged);
        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("req_update_design_activity", false));
    }

    @Test
    public void emptyMessageOpensShareScreen() {
        grant();
        loginSmith();
        SharedMoreBlocksListActivity activity = blocks(0);
        // A query that no block matches shows layout_data_not_found; for a logged-in user with the
        // permission, tapping it starts the share screen.
        activity.searchView.setQuery("no such block", true);
        idle();
        assertTrue(shown(activity, R.id.layout_data_not_found));
        assertEquals(2131231054, R.id.layout_data_not_found);
        activity.findViewById(R.id.layout_data_not_found).performClick();
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(455, started.requestCode);
        assertEquals(ShareMoreBlockActivity.class.getName(), started.intent.getComponent().getClassName());
    }

    @Test
    public void menuOpensMySharedAndBookmarks() {
        loginSmith();
        SharedMoreBlocksListActivity activity = blocks(0);
        // My shared starts the same screen for a result with code 458 and show_type 1, while
        // bookmarks is a plain start with show_type 5.
        menu(activity, R.id.menu_myshared);
        IntentForResult mine = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(458, mine.requestCode);
        assertEquals(SharedMoreBlocksListActivity.class.getName(), mine.intent.getComponent().getClassName());
        assertEquals(1, mine.intent.getIntExtra("show_type", 0));
        menu(activity, R.id.menu_bookmark);
        Intent bookmarks = shadowOf(activity).getNextStartedActivity();
        assertEquals(SharedMoreBlocksListActivity.class.getName(), bookmarks.getComponent().getClassName());
        assertEquals(5, bookmarks.getIntExtra("show_type", 0));
    }

    @Test
    public void permissionDeniedForGoodShowsSettingsSnackbar() {
        // No permission is granted here, so tapping a row asks for it with request code 467, the
        // same code the detail launch uses.
        SharedMoreBlocksListActivity activity = blocks(0);
        tapRow(activity, 0);
        int code = shadowOf(activity).getLastRequestedPermission().requestCode;
        assertEquals(467, code);
        // A denial answers with a snackbar whose action reads Settings.
        activity.onRequestPermissionsResult(code, new String[]{BaseSessionAppCompatActivity.STORAGE_PERMISSION}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(activity.snackbar.isShownOrQueued());
        TextView action = activity.snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_action);
        assertEquals("Settings", action.getText().toString());
    }
}
