/*
 * Drives the shared views list screen through Robolectric against ScreenTest's stub data. The
 * tests cover the first page of 20 recent views, row contents, the three sort tabs, text and tag
 * search, pull to refresh and paging. They also cover the empty, offline and failure states,
 * titles per show_type, ad rows, the permission and detail round trip, the share screen behind the
 * empty layout, and the toolbar menu. Several tests set state that lives outside the screen before
 * opening it. That state is the login from loginSmith, the permission granted to the application,
 * ConnectivityManager's active network and AdPolicy's static ad-free flag. The helpers at the end
 * read a row's text, the toolbar menu and the SearchView it holds.
 */
package com.lanvalio.sketch.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.common.util.AdPolicy;

import com.lanvalio.sketch.lib.base.BaseSessionAppCompatActivity;
import com.lanvalio.sketch.shared.views.ShareViewActivity;
import com.lanvalio.sketch.shared.views.SharedViewsDetailActivity;
import com.lanvalio.sketch.shared.views.SharedViewsListActivity;
import com.studio.apps.R;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

public class SharedViewsListActivityTest extends ScreenTest {
    /**
     * The single storage permission, used both as the list for onRequestPermissionsResult and for
     * grantPermissions.
     */
    static final String[] PERMS = {BaseSessionAppCompatActivity.STORAGE_PERMISSION};

    @Test
    public void opensWithRecentViews() {
        SharedViewsListActivity activity = open(SharedViewsListActivity.class);
        assertEquals("Shared Views", activity.getSupportActionBar().getTitle().toString());
        assertTrue(shown(activity, R.id.layout_list));
        assertFalse(shown(activity, R.id.layout_loading));
        assertEquals("Tab Header Strip", titles(activity.recyclerView).get(0));
        assertEquals(20, activity.items.size());
    }

    @Test
    public void rowShowsTitleDescriptionUploaderAndCounts() {
        SharedViewsListActivity activity = open(SharedViewsListActivity.class);
        titles(activity.recyclerView);
        View row = activity.recyclerView.getChildAt(1);
        assertEquals("Order Tracking View", text(row, R.id.tv_title));
        assertEquals("Delivery status with steps", text(row, R.id.tv_short_desc));
        assertEquals("CodeLark", text(row, R.id.tv_uploader_name));
        // Counts are expected in the row's short form: 2.9K likes, 74 comments and 2.3K downloads,
        // with the comment count left as is.
        assertEquals("2.9K 74 2.3K", text(row, R.id.tv_likecnt) + " " + text(row, R.id.tv_commentcnt) + " " + text(row, R.id.tv_downcnt));
    }

    @Test
    public void sortTabsReloadInTheirOrderAndHighlight() {
        SharedViewsListActivity activity = open(SharedViewsListActivity.class);
        // Each pair is a tab's clickable layout followed by its label; first[i] is the top row
        // after tab i is chosen.
        int[][] tabs = {{R.id.layout_down_btn, R.id.tv_down}, {R.id.layout_like_btn, R.id.tv_like}, {R.id.layout_recent_btn, R.id.tv_recent}};
        String[] first = {"Empty State Panel", "Bottom Navigation Bar", "Tab Header Strip"};
        for (int i = 0; i < tabs.length; i++) {
            activity.findViewById(tabs[i][0]).performClick();
            idle();
            assertEquals(first[i], titles(activity.recyclerView).get(0));
            for (int[] tab : tabs) {
                int color = ((TextView) activity.findViewById(tab[1])).getCurrentTextColor();
                // tab == tabs[i] compares the arrays by reference, which picks out the chosen tab,
                // so only its label may be white.
                assertEquals(tab == tabs[i], color == Color.WHITE);
            }
        }
    }

    @Test
    public void searchByTextAndTagThenCloseShowsAll() {
        SharedViewsListActivity activity = open(SharedViewsListActivity.class);
        SearchView searchView = searchView(activity);
        // Plain text gives five rows, including Keypad Layout, which has no button in its title;
        // #button narrows them to three.
        searchView.setQuery("button", true);
        idle();
        assertEquals(List.of("Toggle Button Group", "Floating Action Button Menu", "Rounded Button Bar", "Keypad Layout", "Social Share Button Row"), titles(activity.recyclerView));
        searchView.setQuery("#button", true);
        idle();
        assertEquals(List.of("Toggle Button Group", "Rounded Button Bar", "Keypad Layout"), titles(activity.recyclerView));
        // Clearing the query without submitting it and then closing the search view brings back
        // the full first page of 20.
        searchView.setQuery("", false);
        searchView.setIconified(true);
        idle();
        assertEquals(20, titles(activity.recyclerView).size());
    }

    @Test
    public void pullToRefreshReloads() throws Exception {
        SharedViewsListActivity activity = open(SharedViewsListActivity.class);
        // SwipeRefreshLayout keeps its listener in a private field with no getter, so reflection
        // reads mListener to fire onRefresh as a pull would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        activity.swipeRefreshLayout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.swipeRefreshLayout)).onRefresh();
        // The refresh swaps the spinner for the screen's own loading layout: loading shows and
        // isRefreshing is false before idle lets the load finish.
        assertTrue(shown(activity, R.id.layout_loading));
        assertFalse(activity.swipeRefreshLayout.isRefreshing());
        idle();
        assertTrue(shown(activity, R.id.layout_list));
        assertEquals("Tab Header Strip", titles(activity.recyclerView).get(0));
    }

    @Test
    public void scrollingToTheEndAppendsTheNextPage() {
        SharedViewsListActivity activity = open(SharedViewsListActivity.class);
        titles(activity.recyclerView);
        List<Integer> inserted = insertions(activity.recyclerView);
        activity.scrollListener.onScrolled(activity.recyclerView, 0, 10);
        // layout_load_more shows while the next page loads and hides once idle has delivered it.
        assertTrue(shown(activity, R.id.layout_load_more));
        idle();
        assertFalse(shown(activity, R.id.layout_load_more));
        assertEquals(Arrays.asList(20, 20), inserted);
        List<String> titles = titles(activity.recyclerView);
        assertEquals(40, titles.size());
        // Two batches of 20, and 40 titles with no repeat, so the second page adds nothing from
        // the first.
        assertEquals(40, new HashSet<>(titles).size());
    }

    @Test
    public void nothingMatchingShowsEmptyState() {
        SharedViewsListActivity activity = open(SharedViewsListActivity.class);
        searchView(activity).setQuery("zzqx", true);
        idle();
        assertTrue(shown(activity, R.id.layout_data_not_found));
        assertFalse(shown(activity, R.id.layout_list));
    }

    @Test
    public void offlineShowsNetworkErrorThenTryAgainLoads() {
        ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = manager.getActiveNetworkInfo();
        // A null active network opens the screen offline; the saved info is put back before
        // tapping try again.
        shadowOf(manager).setActiveNetworkInfo(null);
        SharedViewsListActivity activity = open(SharedViewsListActivity.class);
        assertTrue(shown(activity, R.id.layout_network_error));
        shadowOf(manager).setActiveNetworkInfo(online);
        activity.findViewById(R.id.try_again_btn).performClick();
        idle();
        assertFalse(shown(activity, R.id.layout_network_error));
        assertEquals("Tab Header Strip", titles(activity.recyclerView).get(0));
    }

    @Test
    public void serverFailureShowsToast() {
        // show_type 1 without loginSmith is expected to end in the failure toast.
        open(SharedViewsListActivity.class, "show_type", 1);
        assertEquals("Failed to load data.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void titlesPerShowType() {
        String[] expected = {"Shared Views", "My Shared Views", "Views shared by PixelFox"};
        for (int type = 0; type < 3; type++) {
            // The same extras go to every show_type, but only type 2 puts user_alias into its
            // title.
            SharedViewsListActivity activity = open(SharedViewsListActivity.class, "show_type", type, "user_id", 2, "user_alias", "PixelFox");
            assertEquals(expected[type], activity.getSupportActionBar().getTitle().toString());
        }
    }

    @Test
    public void adsSitAtSevenAndFourteenAndPagesAppendEachRowOnceUnlessAdFree() {
        // AdPolicy keeps its flag in a static field, so it is set here first for the ad case and
        // later for the ad-free case.
        AdPolicy.setAdFreeForTest(false);
        SharedViewsListActivity activity = open(SharedViewsListActivity.class);
        List<String> titles = titles(activity.recyclerView);
        for (int i = 0; i < 15; i++) {
            // With ads on, titles reports an ad row as ad, and among the first 15 rows only
            // positions 7 and 14 are ads.
            assertEquals(i == 7 || i == 14, "ad".equals(titles.get(i)));
        }
        activity.scrollListener.onScrolled(activity.recyclerView, 0, 10);
        idle();
        titles = titles(activity.recyclerView);
        // After a second page, dropping the ad rows leaves 40 distinct titles, so no view row is
        // added twice.
        titles.removeIf("ad"::equals);
        assertEquals(40, new HashSet<>(titles).size());
        AdPolicy.setAdFreeForTest(true);
        // A screen opened after the flag turns ad-free shows no ad row.
        assertFalse(titles(open(SharedViewsListActivity.class).recyclerView).contains("ad"));
    }

    @Test
    public void rowTapAsksPermissionThenOpensDetailAndReturnsItsChange() {
        SharedViewsListActivity activity = open(SharedViewsListActivity.class);
        titles(activity.recyclerView);
        // With no permission granted, the tap asks for it with code 465. Robolectric records that
        // request as a started REQUEST_PERMISSIONS intent, and no detail launch follows until the
        // grant.
        activity.recyclerView.getChildAt(1).findViewById(R.id.cv_item).performClick();
        assertEquals(465, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).peekNextStartedActivity());
        // After the grant, the detail for row 1 (shared_id 39) starts for a result with the same
        // code 465.
        activity.onRequestPermissionsResult(465, PERMS, new int[]{PackageManager.PERMISSION_GRANTED});
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(465, started.requestCode);
        assertEquals(SharedViewsDetailActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(39, started.intent.getIntExtra("shared_id", -1));
        // RESULT_OK with req_update_design_activity shows loading at once. After idle, dataChanged
        // is set and the flag sits on the screen's own intent, which onBackPressed hands back with
        // RESULT_OK.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("req_update_design_activity", true));
        assertTrue(shown(activity, R.id.layout_loading));
        idle();
        assertTrue(activity.dataChanged && activity.getIntent().getBooleanExtra("req_update_design_activity", false));
        assertEquals(20, titles(activity.recyclerView).size());
        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(activity.getIntent(), shadowOf(activity).getResultIntent());
    }

    @Test
    public void emptyMessageTapOpensShareViewOnlyWhenLoggedIn() {
        // The permission is granted, so only the login decides the outcome. Logged out, the tap
        // gives the login toast and starts nothing. After loginSmith, a new screen starts
        // ShareViewActivity for a result with code 453.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        SharedViewsListActivity activity = open(SharedViewsListActivity.class);
        // performClick calls the listener even while the layout is not shown, as here with a full
        // list.
        activity.findViewById(R.id.layout_data_not_found).performClick();
        assertEquals("Please log in to continue.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).peekNextStartedActivity());
        loginSmith();
        activity = open(SharedViewsListActivity.class);
        activity.findViewById(R.id.layout_data_not_found).performClick();
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(453, started.requestCode);
        assertEquals(ShareViewActivity.class.getName(), started.intent.getComponent().getClassName());
    }

    @Test
    public void menuOpensMySharedAndBookmarksExceptInMyShared() {
        loginSmith();
        SharedViewsListActivity activity = open(SharedViewsListActivity.class);
        // My shared starts the same screen for a result with code 456 and show_type 1, while
        // bookmarks is a plain start with show_type 3.
        activity.onOptionsItemSelected(menu(activity).findItem(R.id.menu_myshared));
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(456, started.requestCode);
        assertEquals(SharedViewsListActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1, started.intent.getIntExtra("show_type", -1));
        activity.onOptionsItemSelected(menu(activity).findItem(R.id.menu_bookmark));
        Intent bookmarks = shadowOf(activity).getNextStartedActivity();
        assertEquals(SharedViewsListActivity.class.getName(), bookmarks.getComponent().getClassName());
        assertEquals(3, bookmarks.getIntExtra("show_type", -1));
        // In show_type 1, both the my-shared and bookmark items are hidden.
        Menu mine = menu(open(SharedViewsListActivity.class, "show_type", 1));
        assertFalse(mine.findItem(R.id.menu_myshared).isVisible() || mine.findItem(R.id.menu_bookmark).isVisible());
    }

    @Test
    public void deniedPermissionOffersSettingsUntilGranted() {
        SharedViewsListActivity activity = open(SharedViewsListActivity.class);
        titles(activity.recyclerView);
        View card = activity.recyclerView.getChildAt(0).findViewById(R.id.cv_item);
        card.performClick();
        // 465 is the code the tap used. The denial brings up a snackbar whose Settings action
        // opens the app details settings for package com.studio.apps.
        activity.onRequestPermissionsResult(465, PERMS, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertTrue(activity.snackbar.isShown());
        TextView action = activity.snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_action);
        assertEquals("Settings", action.getText().toString());
        action.performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:com.studio.apps", settings.getDataString());
        // A second tap and denial show the snackbar again, and a later grant dismisses it.
        card.performClick();
        activity.onRequestPermissionsResult(465, PERMS, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertTrue(activity.snackbar.isShown());
        activity.onRequestPermissionsResult(465, PERMS, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertFalse(activity.snackbar.isShown());
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static Menu menu(Activity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    static SearchView searchView(Activity activity) {
        // The find item's action view is the screen's SearchView.
        return (SearchView) menu(activity).findItem(R.id.menu_find).getActionView();
    }
}
