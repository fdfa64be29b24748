/*
 * Shows a paged list of shared views, chosen by showType (public lists sorted by sortType, the
 * signed-in user's, or another user's), with optional search and native ads mixed into the rows.
 * onPostCreate and reloadList start a ViewsRefreshTask, which fetches the first page through
 * fetchItems or fetchSearchItems using rowStart and rowUnit, fills items, and hands off to
 * updateListState. That method picks the empty state, direct display, or ad loading.
 * ViewsLoadMoreTask appends later pages and skips rows whose shared_id is already listed. The
 * activity, both tasks and the adapter share the inherited items list, rowStart, displayCount,
 * addedCount, isLoading, sortType and searchQuery. Buttons and menu items pass through permission
 * and login callbacks before opening other screens, and successful results from those screens
 * reload the list.
 */
package com.lanvalio.sketch.shared.views;

import app.common.util.AdPolicy;
import app.common.util.BackgroundTask;
import app.common.util.CountFormatter;
import app.common.util.LocaleStringUtil;
import app.common.util.MapUtil;
import app.common.util.MenuUtil;
import app.common.util.MoreBlocksRequest;
import app.common.util.NetworkUtil;
import app.common.util.SearchCloseListener;
import app.common.util.SearchQueryListener;
import app.common.util.ToastMaker;
import app.common.util.ViewItemClickListener;
import app.common.util.ViewsRefreshListener;
import app.common.util.ViewsScrollListener;
import app.common.util.ViewsSettingsActionListener;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvalio.sketch.shared.SharedCollectionListActivity;
import com.facebook.ads.NativeAd;
import com.studio.apps.R;

import java.util.HashMap;
import java.util.List;

public class SharedViewsListActivity extends SharedCollectionListActivity {
    /**
     * Request codes serve three roles at once: activity results, login checks and permission
     * callbacks. They must stay distinct so onActivityResult, onLoginChecked and
     * onPermissionGranted can route each one; REQ_MAKE_NEW_VIEW is used in all three.
     */
    private static final int REQ_MAKE_NEW_VIEW = 453;
    private static final int REQ_VIEW_LIST_MY_SHARED = 456;
    private static final int REQ_VIEW_DETAIL = 465;
    private static final int REQ_VIEW_BOOKMARKED = 472;

    /**
     * Created in onCreate before the first load. openDetailView reads its selectedPosition.
     */
    public ViewsAdapter adapter;

    // Static entry points used by the listener classes
    public static List fetchItems(SharedViewsListActivity activity, HashMap map) {
        return activity.fetchItems(map);
    }

    public static List fetchSearchItems(SharedViewsListActivity activity, HashMap map, String text) {
        return activity.fetchSearchItems(map, text);
    }

    public static void clearSearchAndReload(SharedViewsListActivity activity) {
        activity.clearSearchAndReload();
    }

    public static void reloadList(SharedViewsListActivity activity) {
        activity.reloadList();
    }

    public static void openDetailView(SharedViewsListActivity activity) {
        activity.openDetailView();
    }

    public static void updateListState(SharedViewsListActivity activity) {
        activity.updateListState();
    }

    /**
     * Exposes the inherited adPolicy so listener classes can ask whether ads are disabled.
     */
    public static AdPolicy getAdPolicy(SharedViewsListActivity activity) {
        return activity.adPolicy;
    }

    /**
     * With FLAG_ACTIVITY_SINGLE_TOP, an existing top instance is reused. A RESULT_OK from that
     * screen triggers reloadList in onActivityResult.
     */
    public final void openShareView() {
        Intent intent = new Intent(getApplicationContext(), ShareViewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, REQ_MAKE_NEW_VIEW);
    }

    /**
     * Launches another instance of this same activity with the extra show_type set to 1. Its
     * result returns under REQ_VIEW_LIST_MY_SHARED, and a RESULT_OK reloads this list.
     */
    public final void openMyShared() {
        Intent intent = new Intent(getApplicationContext(), SharedViewsListActivity.class);
        intent.putExtra("show_type", 1);

        startActivityForResult(intent, REQ_VIEW_LIST_MY_SHARED);
    }

    /**
     * Precondition: adapter.selectedPosition must index a map row, not an ad. At its initial value
     * of -1, items.get throws. Only the shared_id of that row is passed on to the detail screen.
     */
    public final void openDetailView() {
        HashMap<String, Object> selectedItem = (HashMap) items.get(adapter.selectedPosition);
        Intent intent = new Intent(getApplicationContext(), SharedViewsDetailActivity.class);
        intent.putExtra("shared_id", MapUtil.getInt(selectedItem, "shared_id"));
        startActivityForResult(intent, REQ_VIEW_DETAIL);
    }

    /**
     * Removes keyboard focus from the search field before reloading. searchQuery itself is left as
     * it is, so the reload still follows whatever query it holds.
     */
    public final void clearSearchAndReload() {
        searchView.clearFocus();
        reloadList();
    }

    /**
     * Restarts the list from its first page. Offline, it hides the content and shows the network
     * error layout instead. Both branches stop the swipe-refresh spinner first, because this
     * method is also reached from a pull-to-refresh.
     */
    public final void reloadList() {
        if (NetworkUtil.isNetworkAvailable(getApplicationContext())) {
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            // Blocks a second refresh while one is running. The flag is cleared in
            // updateListState's empty case, onLoadFinished(0) or ViewsRefreshTask.onFailure.
            if (isLoading) {
                return;
            }
            isLoading = true;
            setContentVisibility(View.VISIBLE);
            networkErrorLayout.setVisibility(View.GONE);
            sortLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            if (loadingAnimation != null) {
                if (!loadingAnimation.isAnimating()) {
                    loadingAnimation.playAnimation();
                }
            }
            recyclerView.removeAllViews();
            listLayout.setVisibility(View.GONE);
            loadMoreLayout.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.GONE);
            // Paging state is reset before the task starts, so doWork requests from row 0.
            // notifyDataSetChanged must follow items.clear() so the adapter never binds positions
            // that are gone.
            rowStart = 0;
            displayCount = 0;
            items.clear();
            recyclerView.getAdapter().notifyDataSetChanged();
            // The scroll listener is reset together with the list, so its state matches the
            // emptied items.
            scrollListener.reset();
            new ViewsRefreshTask(getApplicationContext()).execute();
        } else {
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            setContentVisibility(View.GONE);
            networkErrorLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs after a refresh has filled items. An empty list shows the no-data layout, plus the sort
     * bar for showType 0 or 3. Otherwise it takes one of two paths. Without ads, everything is
     * shown at once. With ads, at most 7 rows are displayed first: 20 items give displayCount 7
     * and loadNativeAds(7, 0), while 5 items give displayCount 5 and showList.
     */
    public final void updateListState() {
        if (items.size() == 0) {
            loadingLayout.setVisibility(View.GONE);
            if (showType == 0 || showType == 3) {
                sortLayout.setVisibility(View.VISIBLE);
            }
            isLoading = false;
            noDataLayout.setVisibility(View.VISIBLE);
            listLayout.setVisibility(View.GONE);
        } else {
            // After a refresh, items holds only server rows, so its size is the offset the next
            // page must request from.
            rowStart = items.size();
            if (adPolicy.isAdFree()) {
                onLoadFinished(0);
            } else {
                if (items.size() > 7) {
                    displayCount = 7;
                    loadNativeAds(7, 0);
                } else {
                    displayCount = items.size();
                    showList();
                }
            }
        }
        // A new first page always starts at the top of the list.
        recyclerView.scrollToPosition(0);
    }

    /**
     * Only showType 0, 1 and 2 set a title. Any other value, such as 3, keeps whatever title the
     * action bar already has.
     */
    public void updateTitle() {
        if (showType != 0) {
            if (showType != 1) {
                if (showType == 2) {
                    getSupportActionBar().setTitle(LocaleStringUtil.getInstance().getTranslatedString(getApplicationContext(), R.string.shared_views_list_title_other_user_shared_views, userAlias));
                }
            } else {
                getSupportActionBar().setTitle(LocaleStringUtil.getInstance().getTranslatedString(getApplicationContext(), R.string.shared_views_list_title_my_shared_views));
            }
        } else {
            getSupportActionBar().setTitle(LocaleStringUtil.getInstance().getTranslatedString(getApplicationContext(), R.string.shared_views_list_title_shared_views));
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        int id = v.getId();
        // A tap on the no-data layout starts creating a new view. The sort buttons set sortType to
        // the values fetchItems reads: 1 for downloads, 2 for likes, 0 for recent.
        if (id != R.id.layout_data_not_found) {
            switch (id) {
                case com.studio.apps.R.id.layout_down_btn:
                    sortType = 1;
                    updateSortButtons();
                    // With an active search, the field loses focus first. Either way the list
                    // restarts from row 0 under the new sort.
                    if (searchQuery != null && !searchQuery.isEmpty()) {
                        clearSearchAndReload();
                    } else {
                        reloadList();
                    }
                    break;
                case com.studio.apps.R.id.layout_like_btn:
                    sortType = 2;
                    updateSortButtons();
                    if (searchQuery != null && !searchQuery.isEmpty()) {
                        clearSearchAndReload();
                    } else {
                        reloadList();
                    }
                    break;
                case com.studio.apps.R.id.layout_recent_btn:
                    sortType = 0;
                    updateSortButtons();
                    if (searchQuery != null && !searchQuery.isEmpty()) {
                        clearSearchAndReload();
                    } else {
                        reloadList();
                    }
                    break;
                case com.studio.apps.R.id.try_again_btn:
                    reloadList();
                    break;
            }
        } else {
            // When checkPermission returns false, onPermissionGranted later makes the same
            // checkLogin(REQ_MAKE_NEW_VIEW) call once access is granted.
            if (checkPermission(REQ_MAKE_NEW_VIEW)) {
                checkLogin(REQ_MAKE_NEW_VIEW);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updateTitle();
        // Recent is the default sort. updateSortButtons in onPostCreate reflects it.
        sortType = 0;

        noDataImageView.setImageResource(R.drawable.collage_96);
        noDataTextView.setText(LocaleStringUtil.getInstance().getTranslatedString(getApplicationContext(), R.string.shared_views_list_message_no_data));

        // The adapter and listeners are wired here, before onPostCreate starts the first load, so
        // the first results have an adapter to notify.
        swipeRefreshLayout.setOnRefreshListener(new ViewsRefreshListener(this));
        scrollListener = new ViewsScrollListener(this, layoutManager);
        adapter = new ViewsAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The search field only exists once the menu is built. Its query and close listeners call
        // back into this activity.
        searchView = (SearchView) MenuUtil.getActionView(menu.findItem(com.studio.apps.R.id.menu_find));

        searchView.setOnQueryTextListener(new SearchQueryListener(this));
        searchView.setOnCloseListener(new SearchCloseListener(this));

        // The per-user lists (showType 1 and 2) hide the bookmark and my-shared entries.
        if (showType == 1 || showType == 2) {
            menu.findItem(com.studio.apps.R.id.menu_bookmark).setVisible(false);
            menu.findItem(com.studio.apps.R.id.menu_myshared).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Both entries only request a login check. The screen actually opens in onLoginChecked,
        // under the matching request code.
        if (id != R.id.menu_bookmark) {
            if (id == R.id.menu_myshared) {
                checkLogin(REQ_VIEW_LIST_MY_SHARED);
            }
        } else {
            checkLogin(REQ_VIEW_BOOKMARKED);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts the first load. Unlike reloadList, it does not check isLoading or clear items. It
     * relies on resetSharedState for the starting paging state.
     */
    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (NetworkUtil.isNetworkAvailable(getApplicationContext())) {
            isLoading = true;
            networkErrorLayout.setVisibility(View.GONE);
            sortLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            if (loadingAnimation != null) {
                if (!loadingAnimation.isAnimating()) {
                    loadingAnimation.playAnimation();
                }
            }
            noDataLayout.setVisibility(View.GONE);
            listLayout.setVisibility(View.GONE);
            resetSharedState();
            updateSortButtons();
            new ViewsRefreshTask(getApplicationContext()).execute();
        } else {
            setContentVisibility(View.GONE);
            networkErrorLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPermissionDenied() {
        showPermissionSnackbar();
    }

    @Override
    public void onPermissionDeniedPermanently() {
        showPermissionSnackbar();
    }

    @Override
    public void onLoadFinished(int result) {
        // Result 0 reveals the list after the first page. Any other value notifies the last
        // addedCount items, the rows and ads just appended.
        switch (result) {
            case 0:
                isLoading = false;
                loadingLayout.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.GONE);
                if (showType == 0 || showType == 3) {
                    sortLayout.setVisibility(View.VISIBLE);
                }
                listLayout.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
                return;
            default:
                loadMoreLayout.setVisibility(View.GONE);
                // Example: with 30 entries and addedCount 10, positions 20 through 29 are reported
                // as inserted.
                adapter.notifyItemRangeInserted(items.size() - addedCount, addedCount);
                return;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only creation, detail and my-shared results are handled. Any other code, including one
        // passed through openAppSettings, is ignored.
        switch (requestCode) {
            case REQ_MAKE_NEW_VIEW:
                if (resultCode == RESULT_OK) {
                    reloadList();
                    dataChanged = true;
                    return;
                }
                return;
            case REQ_VIEW_DETAIL:
            case REQ_VIEW_LIST_MY_SHARED:
                if (resultCode == RESULT_OK) {
                    // A req_update_design_activity flag from the child screen is copied into this
                    // activity's own intent, so it can be read from there later.
                    if (data.getBooleanExtra("req_update_design_activity", false)) {
                        getIntent().putExtra("req_update_design_activity", true);
                    }
                    reloadList();
                    // dataChanged records that the list content was altered by a child screen.
                    dataChanged = true;
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public void onLoginChecked(int requestCode, String result) {
        // Runs once a login check passes, and opens the screen tied to the request code: share
        // view, my shared views, or a list with showType 3.
        if (requestCode != REQ_MAKE_NEW_VIEW) {
            if (requestCode != REQ_VIEW_LIST_MY_SHARED) {
                if (requestCode == REQ_VIEW_BOOKMARKED) {
                    openListWithShowType(3);
                }
            } else {
                openMyShared();
            }
        } else {
            openShareView();
        }
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        super.onPermissionGranted(requestCode);
        // The permission snackbar is dismissed before the pending action resumes.
        if (snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
        }
        // Creation continues with its login check. A pending detail request opens the selected
        // item directly.
        if (requestCode != REQ_MAKE_NEW_VIEW) {
            if (requestCode == REQ_VIEW_DETAIL) {
                openDetailView();
            }
        } else {
            checkLogin(REQ_MAKE_NEW_VIEW);
        }
    }

    @Override
    public void openAppSettings(int requestCode) {
        // Opens the system app-details page for this package, where permissions can be changed.
        // The requestCode is passed straight through as the activity request code.
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void showPermissionSnackbar() {
        // Relies on super to leave snackbar non-null. This override only adds the localized
        // settings action and shows it.
        super.showPermissionSnackbar();
        snackbar.setAction(LocaleStringUtil.getInstance().getTranslatedString(getApplicationContext(), R.string.common_word_settings), new ViewsSettingsActionListener(this));
        snackbar.show();
    }

    /**
     * Serves the mixed items list. NativeAd entries get view type 1 and ad layouts, and every
     * other entry is treated as a HashMap row with type 0.
     */
    public class ViewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Stays -1 until an item click sets it. openDetailView reads it.
         */
        public int selectedPosition = -1;

        @Override
        public int getItemViewType(int position) {
            return items.get(position) instanceof NativeAd ? 1 : 0;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType != 1) {
                // Rows inflate without attaching to the parent (false), because RecyclerView
                // attaches holders itself.
                ItemHolder holder = new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(com.studio.apps.R.layout.shared_collection_list_item, parent, false));
                return holder;
            }
            return new AdViewHolder(LayoutInflater.from(parent.getContext()).inflate(com.studio.apps.R.layout.ad_shared_collection_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int itemViewType = getItemViewType(position);
            if (itemViewType != 0) {
                if (itemViewType == 1) {
                    AdViewHolder adHolder = (AdViewHolder) holder;
                    NativeAd adView = (NativeAd) items.get(position);
                    bindNativeAd(adView, adHolder);
                }
            } else {
                ItemHolder itemHolder = (ItemHolder) holder;
                // Missing keys are read through MapUtil. The three counts go through
                // CountFormatter for display.
                HashMap<String, Object> item = (HashMap) items.get(position);
                itemHolder.titleView.setText(MapUtil.getString(item, "view_name"));
                itemHolder.shortDescView.setText(MapUtil.getString(item, "short_desc"));
                itemHolder.uploaderNameView.setText(MapUtil.getString(item, "user_alias"));
                itemHolder.commentCountView.setText(CountFormatter.format(MapUtil.getInt(item, "comment_cnt")));
                itemHolder.likeCountView.setText(CountFormatter.format(MapUtil.getInt(item, "like_cnt")));
                itemHolder.downCountView.setText(CountFormatter.format(MapUtil.getInt(item, "down_cnt")));
            }
        }

        public class ItemHolder extends RecyclerView.ViewHolder {

            public CardView cardView;

            public TextView commentCountView;

            public TextView downCountView;

            public TextView likeCountView;

            public TextView shortDescView;

            public TextView titleView;

            public TextView uploaderNameView;

            public ItemHolder(View itemView) {
                super(itemView);
                this.cardView = itemView.findViewById(R.id.cv_item);
                this.titleView = itemView.findViewById(R.id.tv_title);
                this.shortDescView = itemView.findViewById(R.id.tv_short_desc);
                this.uploaderNameView = itemView.findViewById(R.id.tv_uploader_name);
                this.likeCountView = itemView.findViewById(R.id.tv_likecnt);
                this.commentCountView = itemView.findViewById(R.id.tv_commentcnt);
                this.downCountView = itemView.findViewById(R.id.tv_downcnt);
                // The click listener gets both this holder and the enclosing adapter, so it can
                // find the position and record selectedPosition.
                cardView.setOnClickListener(new ViewItemClickListener(this, ViewsAdapter.this));
            }

        }
    }

    /**
     * Fetches the page after rowStart and appends it to items. Its constructor registers the task
     * through addTask.
     */
    public class ViewsLoadMoreTask extends BackgroundTask {
        public List<Object> loadedItems;

        public ViewsLoadMoreTask(Context context) {
            super(context);
            addTask(this);
        }

        @Override
        public void onSuccess() {
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            // A null result changes nothing, not even rowStart, so the same page is requested
            // again next time.
            if (loadedItems == null) {
                return;
            }
            int addSize = 0;
            for (int i = 0; i < loadedItems.size(); i++) {
                HashMap<String, Object> item = (HashMap) loadedItems.get(i);
                int sharedId = MapUtil.getInt(item, "shared_id");
                // Rows can shift between server pages, so shared_id decides duplicates. For
                // example, a page of 20 with 2 ids already present adds 18.
                if (!containsSharedId(items, sharedId)) {
                    items.add(item);
                    addSize++;
                }
            }
            // onLoadFinished(1) uses addedCount to report exactly the newly appended range.
            addedCount = addSize;
            if (adPolicy.isAdFree()) {
                onLoadFinished(1);
            } else {
                // In the ad path, a page with no new rows only hides the footer. Otherwise ads are
                // loaded for the next 7 display slots past displayCount.
                if (addSize > 0) {
                    loadNativeAds(displayCount + 7, 1);
                } else {
                    loadMoreLayout.setVisibility(View.GONE);
                }
            }
            // rowStart counts the rows the server has sent, duplicates included and ads left out:
            // with rowStart 20 and a page of 20, it becomes 40.
            rowStart = rowStart + loadedItems.size();
        }

        @Override
        public void onFailure(String error) {
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            loadMoreLayout.setVisibility(View.GONE);
            ToastMaker.make(context, LocaleStringUtil.getInstance().getTranslatedString(context, R.string.common_error_failed_load_data), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void doWork() {
            HashMap<String, Object> parameters = new HashMap<>();
            parameters.put("row_start", rowStart);
            parameters.put("row_unit", rowUnit);
            if (searchQuery == null || searchQuery.isEmpty()) {
                loadedItems = SharedViewsListActivity.fetchItems(SharedViewsListActivity.this, parameters);
            } else {
                loadedItems = SharedViewsListActivity.fetchSearchItems(SharedViewsListActivity.this, parameters, toSearchKeyword(searchQuery));
            }
        }

        /**
         * The footer appears only after at least one full page: with rowUnit 20, it shows once
         * rowStart reaches 20.
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (rowStart >= rowUnit) {
                loadMoreLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Fetches the first page for reloadList and onPostCreate. It adds rows without checking
     * duplicates, since items was just emptied, then lets updateListState decide what to show.
     */
    class ViewsRefreshTask extends BackgroundTask {
        public List<Object> loadedItems;

        public ViewsRefreshTask(Context context) {
            super(context);
            addTask(this);
        }

        @Override
        public void onSuccess() {
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            // A null or empty result leaves items empty, so updateListState shows the no-data
            // layout.
            if (loadedItems != null && loadedItems.size() > 0) {
                items.addAll(loadedItems);
            }
            updateListState();
        }

        @Override
        public void onFailure(String error) {
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            // Clearing isLoading lets try-again or pull-to-refresh start a new reloadList. The
            // other layouts keep their current visibility.
            isLoading = false;
            loadingLayout.setVisibility(View.GONE);
            ToastMaker.make(context, LocaleStringUtil.getInstance().getTranslatedString(context, R.string.common_error_failed_load_data), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void doWork() {
            HashMap<String, Object> parameters = new HashMap<>();
            parameters.put("row_start", rowStart);
            parameters.put("row_unit", rowUnit);
            if (searchQuery == null || searchQuery.isEmpty()) {
                loadedItems = SharedViewsListActivity.fetchItems(SharedViewsListActivity.this, parameters);
            } else {
                loadedItems = SharedViewsListActivity.fetchSearchItems(SharedViewsListActivity.this, parameters, toSearchKeyword(searchQuery));
            }
        }
    }

    /**
     * Called from the tasks' doWork. It picks the endpoint from showType, then sortType: 0 for
     * recent, 1 for downloads, and any other value for likes. It writes credentials or user_id
     * into the caller's parameters map. showType 3 and other values fall through to the sorted
     * public lists.
     */
    public final List<Object> fetchItems(HashMap<String, Object> parameters) {
        MoreBlocksRequest request = new MoreBlocksRequest();
        try {
            if (showType == 1) {
                parameters.put("login_id", session.getLoginId());
                parameters.put("session_id", session.getSessionId());
                return request.getMySharedViews(parameters);
            } else if (showType == 2) {
                parameters.put("user_id", userId);
                return request.getUserSharedViews(parameters);
            } else {
                return sortType == 0 ? request.getRecentSharedViews(parameters) : sortType == 1 ? request.getMostDownloadedSharedViews(parameters) : request.getMostLikedSharedViews(parameters);
            }
        }
        catch (Exception e) {
            throw e;
        }
    }

    /**
     * With searchType 1, the text is sent as tag_text to the tag-search endpoints, following the
     * same showType and sortType split as fetchItems. Any other searchType adds the text as query
     * and reuses fetchItems, so the plain list endpoints receive it.
     */
    public final List<Object> fetchSearchItems(HashMap<String, Object> parameters, String text) {
        MoreBlocksRequest request = new MoreBlocksRequest();
        try {
            if (searchType == 1) {
                parameters.put("tag_text", text);
                if (showType == 1) {
                    parameters.put("login_id", session.getLoginId());
                    parameters.put("session_id", session.getSessionId());
                    return request.searchMySharedViewsByTag(parameters);
                } else if (showType == 2) {
                    parameters.put("user_id", userId);
                    return request.searchUserSharedViewsByTag(parameters);
                } else {
                    return sortType == 0 ? request.searchRecentSharedViewsByTag(parameters) : sortType == 1 ? request.searchMostDownloadedSharedViewsByTag(parameters) : request.searchMostLikedSharedViewsByTag(parameters);
                }
            } else {
                parameters.put("query", text);
                return fetchItems(parameters);
            }

        } catch (Exception e) {
            throw e;
        }

    }
}
