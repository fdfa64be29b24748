/*
 * Shows a paged, searchable list of shared blocks fetched through MoreBlocksRequest, with NativeAd
 * entries mixed in unless the ad policy is ad-free. A first page is loaded by onPostCreate or
 * reloadBlocks, which reset the view state and start MoreBlocksRefreshTask; its doWork picks
 * requestBlocks or requestBlocksBySearch by searchQuery, and onBlocksLoaded then chooses between
 * the no-data layout, ads and the list. MoreBlocksPageTask appends later pages, skipping
 * shared_ids already present, and advances rowStart. The inherited items, rowStart, rowUnit,
 * isLoading, sortType and showType fields are shared by all of these, and request codes 455, 458,
 * 467 and 472 link activity results, permission and login callbacks.
 */
package com.lanvalio.sketch.shared.moreblocks;

import app.common.util.BackgroundTask;
import app.core.util.BlockItemClickListener;
import app.common.util.CountFormatter;
import app.core.util.EndlessScrollListener;
import app.common.util.LocaleStringUtil;
import app.common.util.MapUtil;
import app.common.util.MenuUtil;
import app.common.util.MoreBlocksRequest;
import app.common.util.NetworkUtil;
import app.core.util.MoreBlocksSearchCloseListener;
import app.core.util.MoreBlocksSearchQueryListener;
import app.core.util.SettingsActionListener;
import app.core.util.SwipeRefreshListener;
import app.common.util.ToastMaker;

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

/**
 * Layouts, items, rowStart, rowUnit, searchQuery, showType, sortType and the other unqualified
 * fields used here are inherited, since this class declares only adapter.
 */
public class SharedMoreBlocksListActivity extends SharedCollectionListActivity {
    /**
     * Created in onCreate; openDetailActivity reads its selectedPosition and onLoadFinished sends
     * it change notifications.
     */
    public MoreBlocksAdapter adapter;

    // Loads the first page into an emptied list.
    class MoreBlocksRefreshTask extends BackgroundTask {
        /**
         * Set by doWork and read by onSuccess; a null result is treated like an empty page.
         */
        public List<Object> loadedItems;

        /**
         * Registers itself with the activity through addTask before execute is called.
         */
        public MoreBlocksRefreshTask(Context context) {
            super(context);
            SharedMoreBlocksListActivity.this.addTask(this);
        }

        @Override
        public void doWork() {
            // Both task types build the same paging map; when started from reloadBlocks, rowStart
            // has just been set to 0, so the request asks for rowUnit rows from the top.
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("row_start", rowStart);
            hashMap.put("row_unit", rowUnit);
            String str = searchQuery;
            // A null or empty query selects the plain listing; any other text goes through
            // toSearchKeyword and the search path.
            if (str == null || str.isEmpty()) {
                loadedItems = requestBlocks(hashMap);
                return;
            }
            String keyword = toSearchKeyword(searchQuery);
            loadedItems = requestBlocksBySearch(hashMap, keyword);
        }

        @Override
        public void onSuccess() {
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            List<Object> list = this.loadedItems;
            // Items are appended, not replaced; reloadBlocks empties the list before starting this
            // task, so after a reload the list holds just this page.
            if (list != null && list.size() > 0) {
                items.addAll(this.loadedItems);
            }
            // Runs even when nothing came back, so an empty result reaches the no-data layout.
            onBlocksLoaded();
        }

        @Override
        public void onFailure(String str) {
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            // Loading ends so that a later reload is not blocked; the loading layout is hidden,
            // but the list and empty layouts stay as they were.
            isLoading = false;
            loadingLayout.setVisibility(View.GONE);
            ToastMaker.make(context, LocaleStringUtil.getInstance().getTranslatedString(context, R.string.common_error_failed_load_data), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Works over the activity's items list, which holds two kinds of element: block HashMaps shown
     * with view type 0 and NativeAd objects shown with view type 1.
     */
    public class MoreBlocksAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Starts at -1; openDetailActivity uses it as an index into items.
         */
        public int selectedPosition = -1;

        public MoreBlocksAdapter() {
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The type is chosen per element at runtime: an ad at position 7 gives 1 and a block
            // map at position 3 gives 0, so each gets its own layout.
            return !(items.get(position) instanceof NativeAd) ? 0 : 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Any type other than 1 gets the block layout.
            if (viewType != 1) {
                return new MoreBlockViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.shared_collection_list_item, parent, false));
            }
            return new AdViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_shared_collection_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int viewType = getItemViewType(position);
            if (viewType == 0) {
                MoreBlockViewHolder moreBlockViewHolder = (MoreBlockViewHolder) holder;
                // Block rows are read as HashMaps, so these keys must match those in the maps
                // returned by requestBlocks and requestBlocksBySearch.
                HashMap<String, Object> hashMap = (HashMap) items.get(position);
                moreBlockViewHolder.titleView.setText(MapUtil.getString(hashMap, "block_name"));
                moreBlockViewHolder.shortDescView.setText(MapUtil.getString(hashMap, "short_desc"));
                moreBlockViewHolder.uploaderNameView.setText(MapUtil.getString(hashMap, "user_alias"));
                // The three counts are read as ints and passed through CountFormatter before
                // display.
                moreBlockViewHolder.commentCountView.setText(CountFormatter.format(MapUtil.getInt(hashMap, "comment_cnt")));
                moreBlockViewHolder.likeCountView.setText(CountFormatter.format(MapUtil.getInt(hashMap, "like_cnt")));
                moreBlockViewHolder.downCountView.setText(CountFormatter.format(MapUtil.getInt(hashMap, "down_cnt")));
            } else if (viewType != 1) {
            } else {
                AdViewHolder adHolder = (AdViewHolder) holder;
                NativeAd nativeAd = (NativeAd) items.get(position);
                // Ad rows are bound by the inherited bindNativeAd with the ad object and its
                // holder.
                bindNativeAd(nativeAd, adHolder);
            }
        }

        public class MoreBlockViewHolder extends RecyclerView.ViewHolder {
            public CardView cardView;
            public TextView commentCountView;
            public TextView downCountView;
            public TextView likeCountView;
            public TextView shortDescView;
            public TextView titleView;
            public TextView uploaderNameView;

            public MoreBlockViewHolder(View view) {
                super(view);
                cardView = (CardView) view.findViewById(R.id.cv_item);
                titleView = (TextView) view.findViewById(R.id.tv_title);
                shortDescView = (TextView) view.findViewById(R.id.tv_short_desc);
                uploaderNameView = (TextView) view.findViewById(R.id.tv_uploader_name);
                likeCountView = (TextView) view.findViewById(R.id.tv_likecnt);
                commentCountView = (TextView) view.findViewById(R.id.tv_commentcnt);
                downCountView = (TextView) view.findViewById(R.id.tv_downcnt);
                // Clicks are taken on the card; BlockItemClickListener receives this holder and
                // the enclosing adapter.
                cardView.setOnClickListener(new BlockItemClickListener(this, MoreBlocksAdapter.this));
            }
        }
    }

    // Loads the next page and appends only items not already in the list.
    public class MoreBlocksPageTask extends BackgroundTask {
        /**
         * Set by doWork; when null, onSuccess returns before touching items or rowStart.
         */
        public List<Object> loadedItems;

        /**
         * Registers itself with the activity through addTask, as the refresh task does.
         */
        public MoreBlocksPageTask(Context context) {
            super(context);
            SharedMoreBlocksListActivity.this.addTask(this);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The load-more footer appears only once at least one full page is loaded; with
            // rowUnit 20 and rowStart 12 the first page was short, so the footer stays hidden.
            if (rowStart >= rowUnit) {
                loadMoreLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void doWork() {
            // rowStart here is already past the rows from earlier pages, so this map asks for the
            // next rowUnit rows.
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("row_start", rowStart);
            hashMap.put("row_unit", rowUnit);
            String str = searchQuery;
            if (str == null || str.isEmpty()) {
                loadedItems = requestBlocks(hashMap);
                return;
            }
            String keyword = toSearchKeyword(searchQuery);
            loadedItems = requestBlocksBySearch(hashMap, keyword);
        }

        @Override
        public void onSuccess() {
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            List<Object> list = this.loadedItems;
            // Returning here leaves rowStart unchanged, so a later page request asks for the same
            // rows again.
            if (list == null) {
                return;
            }
            int size = list.size();
            int i = 0;
            for (int i2 = 0; i2 < size; i2++) {
                // Each row is checked by shared_id against everything already in items, including
                // rows added earlier in this loop; with ids 5, 6 and 5 arriving and 6 already
                // listed, only the first 5 is added and i ends at 1.
                HashMap hashMap = (HashMap) loadedItems.get(i2);
                if (!containsSharedId(items, MapUtil.getInt(hashMap, "shared_id"))) {
                    items.add(hashMap);
                    i++;
                }
            }
            // onLoadFinished uses addedCount to find where the new rows start.
            addedCount = i;
            // Ad-free finishes at once with mode 1; otherwise ads are requested only when rows
            // were added, starting from displayCount plus 7.
            if (adPolicy.isAdFree()) {
                onLoadFinished(1);
            } else {
                if (addedCount > 0) {
                    loadNativeAds(displayCount + 7, 1);
                } else {
                    // With nothing added, items did not change, so only the footer is hidden and
                    // no adapter notification is sent.
                    loadMoreLayout.setVisibility(View.GONE);
                }
            }
            // row_start moves by the returned count, duplicates included, so the next request
            // starts after this page: with rowStart 40 and 20 rows, it starts at 60.
            rowStart += size;
        }

        @Override
        public void onFailure(String str) {
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            // rowStart is left as it was, so a retry requests the same page.
            loadMoreLayout.setVisibility(View.GONE);
            ToastMaker.make(context, LocaleStringUtil.getInstance().getTranslatedString(context, R.string.common_error_failed_load_data), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Chooses the action bar title from showType: 0, 1 and 2 map to three strings, the third
     * formatted with userAlias; other values leave the title as it is.
     */
    public void updateTitle() {
        int i = showType;
        if (i == 0) {
            getSupportActionBar().setTitle(LocaleStringUtil.getInstance().getTranslatedString(getApplicationContext(), R.string.shared_blocks_list_title_shared_more_blocks));
        } else if (i == 1) {
            getSupportActionBar().setTitle(LocaleStringUtil.getInstance().getTranslatedString(getApplicationContext(), R.string.shared_blocks_list_title_my_shared_more_blocks));
        } else if (i != 2) {
        } else {
            getSupportActionBar().setTitle(LocaleStringUtil.getInstance().getTranslatedString(getApplicationContext(), R.string.shared_blocks_list_title_other_user_shared_more_blocks, new Object[]{userAlias}));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The views used below are never assigned in this class, so they must be ready once
        // super.onCreate returns.
        super.onCreate(savedInstanceState);
        updateTitle();
        // Sort type 0 makes requestBlocks use the recent listing until a sort button changes it.
        sortType = 0;
        noDataImageView.setImageResource(R.drawable.more_block_96dp);
        noDataTextView.setText(LocaleStringUtil.getInstance().getTranslatedString(getApplicationContext(), R.string.shared_more_blocks_list_message_no_data));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshListener(this));
        // Built from the inherited layoutManager; reloadBlocks calls reset on it so scrolling
        // starts over with the new list.
        scrollListener = new EndlessScrollListener(this, layoutManager);
        adapter = new MoreBlocksAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The first load runs only with a network; otherwise content is hidden and the network
        // error layout shown, and try_again_btn later calls reloadBlocks.
        if (NetworkUtil.isNetworkAvailable(getApplicationContext())) {
            // isLoading is set directly here, without the early return that reloadBlocks makes
            // when it is already set.
            isLoading = true;
            networkErrorLayout.setVisibility(View.GONE);
            sortLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            if (loadingAnimation != null && !loadingAnimation.isAnimating()) {
                loadingAnimation.playAnimation();
            }
            noDataLayout.setVisibility(View.GONE);
            listLayout.setVisibility(View.GONE);
            // State is reset and sort buttons updated before the task starts, so doWork reads the
            // reset values.
            resetSharedState();
            updateSortButtons();
            new MoreBlocksRefreshTask(getApplicationContext()).execute();
            return;
        }
        setContentVisibility(View.GONE);
        networkErrorLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 455) {
            // After 455, or after 458 or 467 with RESULT_OK, the list reloads from row 0 and
            // dataChanged is set. 458 and 467 also copy req_update_design_activity onto this
            // activity's own intent.
            if ((requestCode == 458 || requestCode == 467) && resultCode == RESULT_OK) {
                if (data.getBooleanExtra("req_update_design_activity", false)) {
                    // The flag is only ever set to true here, never cleared.
                    getIntent().putExtra("req_update_design_activity", true);
                }
                reloadBlocks();
                dataChanged = true;
            }
        } else if (resultCode == RESULT_OK) {
            reloadBlocks();
            dataChanged = true;
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.layout_data_not_found: {
                // Permission is checked under 455 first; when it is already granted, login is
                // checked at once, otherwise onPermissionGranted continues with checkLogin(455),
                // and onLoginChecked(455) opens the share screen.
                if (checkPermission(455)) {
                    checkLogin(455);
                }
                return;
            }
            case R.id.layout_down_btn: {
                sortType = 1;
                updateSortButtons();
                String str = searchQuery;
                if (str == null || str.isEmpty()) {
                    reloadBlocks();
                    return;
                } else {
                    clearSearchAndReload();
                    return;
                }
            }
            case R.id.layout_like_btn: {
                sortType = 2;
                updateSortButtons();
                String str2 = searchQuery;
                if (str2 == null || str2.isEmpty()) {
                    reloadBlocks();
                    return;
                } else {
                    clearSearchAndReload();
                    return;
                }
            }
            case R.id.layout_recent_btn: {
                sortType = 0;
                updateSortButtons();
                String str3 = searchQuery;
                if (str3 == null || str3.isEmpty()) {
                    reloadBlocks();
                    return;
                } else {
                    clearSearchAndReload();
                    return;
                }
            }
            case R.id.try_again_btn: {
                reloadBlocks();
                return;
            }
            default:
                return;
        }
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        super.onPermissionGranted(requestCode);
        if (snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
        }
        if (requestCode != 455) {
            if (requestCode != 467) {
                return;
            }
            openDetailActivity();
            return;
        }
        checkLogin(455);
    }

    @Override
    public void openAppSettings(int requestCode) {
        // Opens the system app details page for this package and passes the caller's request code
        // through to startActivityForResult.
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
        startActivityForResult(intent, requestCode);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Query and close listeners each receive this activity.
        searchView = (SearchView) MenuUtil.getActionView(menu.findItem(R.id.menu_find));
        searchView.setOnQueryTextListener(new MoreBlocksSearchQueryListener(this));
        searchView.setOnCloseListener(new MoreBlocksSearchCloseListener(this));
        int i = showType;
        // Bookmark and my-shared entries are hidden for showType 1 and 2, the lists of one user's
        // blocks.
        if (i == 1 || i == 2) {
            menu.findItem(R.id.menu_bookmark).setVisible(false);
            menu.findItem(R.id.menu_myshared).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Both entries go through checkLogin; onLoginChecked maps 458 to openMyBlocksList and 472
        // to openListWithShowType(5).
        if (itemId != R.id.menu_bookmark) {
            if (itemId == R.id.menu_myshared) {
                checkLogin(458);
            }
        } else {
            checkLogin(472);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onLoginChecked(int requestCode, String str) {
        if (requestCode == 455) {
            openShareActivity();
        } else if (requestCode == 458) {
            openMyBlocksList();
        } else if (requestCode != 472) {
        } else {
            openListWithShowType(5);
        }
    }

    @Override
    public void onPermissionDeniedPermanently() {
        showPermissionSnackbar();
    }

    @Override
    public void onPermissionDenied() {
        showPermissionSnackbar();
    }

    @Override
    public void onLoadFinished(int mode) {
        // Mode 0 finishes a first-page load and clears isLoading; any other mode finishes an
        // appended page.
        if (mode != 0) {
            loadMoreLayout.setVisibility(View.GONE);
            // The range starts at the first appended row: with 27 items after adding 7, positions
            // 20 to 26 are notified.
            adapter.notifyItemRangeInserted(items.size() - addedCount, addedCount);
        } else {
            isLoading = false;
            loadingLayout.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.GONE);
            // The sort bar is shown only for showType 0 and 3.
            if (showType == 0 || showType == 3) {
                sortLayout.setVisibility(View.VISIBLE);
            }
            listLayout.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showPermissionSnackbar() {
        // This override adds a Settings action, whose listener receives this activity, and shows
        // the snackbar.
        super.showPermissionSnackbar();
        snackbar.setAction(LocaleStringUtil.getInstance().getTranslatedString(getApplicationContext(), R.string.common_word_settings), new SettingsActionListener(this));
        snackbar.show();
    }

    public final void openShareActivity() {
        // SINGLE_TOP is set on the share screen intent; its result comes back under 455, and
        // RESULT_OK reloads the list.
        Intent intent = new Intent(getApplicationContext(), ShareMoreBlockActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, 455);
    }

    public final void openMyBlocksList() {
        // Opens another instance of this same activity with show_type 1; its result comes back
        // under 458.
        Intent intent = new Intent(getApplicationContext(), SharedMoreBlocksListActivity.class);
        intent.putExtra("show_type", 1);
        startActivityForResult(intent, 458);
    }

    public final void openDetailActivity() {
        // selectedPosition must index a block map in items, since the element is cast to HashMap
        // to read shared_id.
        HashMap<String, Object> hashMap = (HashMap) items.get(adapter.selectedPosition);
        Intent intent = new Intent(getApplicationContext(), SharedMoreBlocksDetailActivity.class);
        intent.putExtra("shared_id", MapUtil.getInt(hashMap, "shared_id"));
        startActivityForResult(intent, 467);
    }

    /**
     * Starts a fresh first-page load when a network is available, or shows the network error
     * layout when not.
     */
    public final void reloadBlocks() {
        if (NetworkUtil.isNetworkAvailable(getApplicationContext())) {
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            // A reload while isLoading is set is ignored, though the swipe spinner has already
            // been stopped.
            if (isLoading) {
                return;
            }
            isLoading = true;
            setContentVisibility(View.VISIBLE);
            networkErrorLayout.setVisibility(View.GONE);
            sortLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            if (loadingAnimation != null && !loadingAnimation.isAnimating()) {
                loadingAnimation.playAnimation();
            }
            // Paging restarts from nothing: rowStart and displayCount go to 0, items is emptied
            // and the adapter notified before the scroll listener is reset and the refresh task
            // starts.
            recyclerView.removeAllViews();
            listLayout.setVisibility(View.GONE);
            loadMoreLayout.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.GONE);
            rowStart = 0;
            displayCount = 0;
            items.clear();
            recyclerView.getAdapter().notifyDataSetChanged();
            scrollListener.reset();
            new MoreBlocksRefreshTask(getApplicationContext()).execute();
            return;
        }
        // Offline, the spinner is stopped and content swapped for the network error layout;
        // isLoading is not changed.
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        setContentVisibility(View.GONE);
        networkErrorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Chooses what follows a first-page load: with no items it shows the no-data layout; ad-free
     * goes straight to onLoadFinished(0); otherwise 12 items set displayCount to 7 and call
     * loadNativeAds(7, 0), while 5 items call showList.
     */
    public final void onBlocksLoaded() {
        if (items.size() == 0) {
            loadingLayout.setVisibility(View.GONE);
            if (showType == 0 || showType == 3) {
                sortLayout.setVisibility(View.VISIBLE);
            }
            isLoading = false;
            noDataLayout.setVisibility(View.VISIBLE);
            listLayout.setVisibility(View.GONE);
        } else {
            // rowStart follows the list size so the next page request starts right after the
            // rows shown.
            rowStart = items.size();
            if (adPolicy.isAdFree()) {
                onLoadFinished(0);
            } else if (items.size() > 7) {
                displayCount = 7;
                loadNativeAds(7, 0);
            } else {
                showList();
            }
        }
        // The list is scrolled to the top in every case.
        recyclerView.scrollToPosition(0);
    }

    /**
     * Runs from doWork and adds credentials to the given map: showType 1 adds login_id and
     * session_id, 2 adds user_id, and any other value picks by sortType, where 0 is recent, 1 is
     * most downloaded and any other value most liked.
     */
    public final List<Object> requestBlocks(HashMap<String, Object> hashMap) {
        MoreBlocksRequest moreBlocksRequest = new MoreBlocksRequest();
        try {
            if (showType == 1) {
                hashMap.put("login_id", session.getLoginId());
                hashMap.put("session_id", session.getSessionId());
                return moreBlocksRequest.getMySharedMoreBlocks(hashMap);
            } else if (showType == 2) {
                hashMap.put("user_id", userId);
                return moreBlocksRequest.getUserSharedMoreBlocks(hashMap);
            } else {
                int i = sortType;
                if (i == 0) {
                    return moreBlocksRequest.getRecentMoreBlocks(hashMap);
                }
                return i == 1 ? moreBlocksRequest.getMostDownloadedMoreBlocks(hashMap) : moreBlocksRequest.getMostLikedMoreBlocks(hashMap);
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * searchType 1 searches by tag, putting tag_text in the map and branching on showType and
     * sortType as requestBlocks does; any other searchType puts query in the map and uses
     * requestBlocks.
     */
    public final List<Object> requestBlocksBySearch(HashMap<String, Object> hashMap, String str) {
        MoreBlocksRequest moreBlocksRequest = new MoreBlocksRequest();
        try {
            if (searchType == 1) {
                hashMap.put("tag_text", str);
                if (showType == 1) {
                    hashMap.put("login_id", session.getLoginId());
                    hashMap.put("session_id", session.getSessionId());
                    return moreBlocksRequest.searchMySharedMoreBlocksByTag(hashMap);
                } else if (showType == 2) {
                    hashMap.put("user_id", userId);
                    return moreBlocksRequest.searchUserSharedMoreBlocksByTag(hashMap);
                } else {
                    int i = sortType;
                    if (i == 0) {
                        return moreBlocksRequest.searchRecentMoreBlocksByTag(hashMap);
                    }
                    return i == 1 ? moreBlocksRequest.searchMostDownloadedMoreBlocksByTag(hashMap) : moreBlocksRequest.searchMostLikedMoreBlocksByTag(hashMap);
                }
            }
            hashMap.put("query", str);
            return requestBlocks(hashMap);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Used by the sort buttons when a search is active; the search view loses focus before
     * reloadBlocks runs.
     */
    public final void clearSearchAndReload() {
        searchView.clearFocus();
        reloadBlocks();
    }
}
