/*
 * Shows search results for shared collections matching the keyword passed in the launching intent,
 * sorted by recent, downloads or likes. onPostCreate starts the first RefreshTask, and refreshList
 * clears the shared list and paging counters and reruns it when a sort tab, the retry button or a
 * detail screen asks for it. Both background tasks send row_start, row_unit and query to
 * fetchResults, which picks the request by sortType. RefreshTask passes its rows to
 * updateResultState, while LoadMoreTask appends only rows with a new shared_id. The inherited
 * items list mixes row maps and NativeAd objects, and SearchAdapter draws each kind with its own
 * layout.
 */
package com.lanvalio.sketch.shared;

import app.common.util.CountFormatter;
import app.common.util.BackgroundTask;
import app.core.util.RefreshListener;
import app.core.util.ScrollListener;
import app.core.util.SnackbarActionListener;
import app.core.util.ItemClickListener;
import app.common.util.NetworkUtil;
import app.common.util.ToastMaker;
import app.common.util.MoreBlocksRequest;
import app.common.util.LocaleStringUtil;
import app.common.util.MapUtil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvalio.sketch.shared.blocks.SharedBlocksDetailActivity;
import com.lanvalio.sketch.shared.moreblocks.SharedMoreBlocksDetailActivity;
import com.lanvalio.sketch.shared.views.SharedViewsDetailActivity;
import com.facebook.ads.NativeAd;
import com.studio.apps.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SharedSearchCollectionListActivity extends SharedCollectionListActivity {
    public SearchAdapter adapter;
    /**
     * Read from the "key_word" intent extra in onCreate, it is sent as the "query" parameter on
     * every page request and is also formatted into the action bar title.
     */
    public String keyword;

    /**
     * Adapter over the activity's shared items list: NativeAd entries use view type 1 and every
     * other entry is treated as a result row map.
     */
    public class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Starts at -1; openViewDetail, openBlocksDetail and openMoreBlocksDetail index items with
         * it, so it must hold the position of a row map before any of them runs.
         */
        public int selectedPosition;

        public SearchAdapter() {
            this.selectedPosition = -1;
        }

        public final String getTitle(HashMap<String, Object> hashMap) {
            // The title key depends on the row's kind: view_name for a view, block_name otherwise.
            return !hashMap.containsKey("view_name") ? MapUtil.getString(hashMap, "block_name") : MapUtil.getString(hashMap, "view_name");
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int i) {
            // Only NativeAd entries get type 1, so anything else reaching onBindViewHolder is cast
            // to HashMap.
            return items.get(i) instanceof NativeAd ? 1 : 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View inflate;
            // Any type other than 1 gets the regular card layout, and only type 1 gets the ad
            // layout.
            if (i != 1) {
                inflate = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.shared_collection_list_item, viewGroup, false);
                return new ItemHolder(inflate);
            }
            inflate = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.ad_shared_collection_list_item, viewGroup, false);
            // AdViewHolder belongs to the activity rather than the adapter, so it is created
            // through the outer instance.
            return SharedSearchCollectionListActivity.this.new AdViewHolder(inflate);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            switch (getItemViewType(position)) {
                case 0:
                    ItemHolder itemHolder = (ItemHolder) holder;
                    // The counts are read as ints and formatted with CountFormatter before
                    // display; the text fields are shown as returned by MapUtil.
                    HashMap hashMap = (HashMap) items.get(position);
                    itemHolder.titleView.setText(getTitle(hashMap));
                    String c = MapUtil.getString(hashMap, "short_desc");
                    itemHolder.shortDescView.setText(c);
                    c = MapUtil.getString(hashMap, "user_alias");
                    itemHolder.uploaderNameView.setText(c);
                    itemHolder.commentCountView.setText(
                            CountFormatter.format(MapUtil.getInt(hashMap, "comment_cnt")));
                    itemHolder.likeCountView.setText(
                            CountFormatter.format(MapUtil.getInt(hashMap, "like_cnt")));
                    itemHolder.downCountView.setText(
                            CountFormatter.format(MapUtil.getInt(hashMap, "down_cnt")));
                    break;
                case 1:
                    AdViewHolder adItemHolder = (AdViewHolder) holder;
                    NativeAd ad = (NativeAd) items.get(position);
                    // Ad entries are bound by the activity's bindNativeAd using the ad holder's
                    // views.
                    bindNativeAd(ad, adItemHolder);
                    break;
                default:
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

            public ItemHolder(View view) {
                super(view);
                this.cardView = (CardView) view.findViewById(R.id.cv_item);
                this.titleView = (TextView) view.findViewById(R.id.tv_title);
                this.shortDescView = (TextView) view.findViewById(R.id.tv_short_desc);
                this.uploaderNameView = (TextView) view.findViewById(R.id.tv_uploader_name);
                this.likeCountView = (TextView) view.findViewById(R.id.tv_likecnt);
                this.commentCountView = (TextView) view.findViewById(R.id.tv_commentcnt);
                this.downCountView = (TextView) view.findViewById(R.id.tv_downcnt);
                // The click listener receives both this holder and the adapter, so it can act on
                // the clicked position within this adapter.
                this.cardView.setOnClickListener(new ItemClickListener(this, SearchAdapter.this));
            }
        }
    }

    /**
     * With no network it only stops the pull-to-refresh spinner and shows the error layout,
     * leaving the current list untouched. With network but a load already running (isLoading), it
     * just stops the spinner and returns, so two refreshes never overlap.
     */
    public final void refreshList() {
        if (NetworkUtil.isNetworkAvailable(getApplicationContext())) {
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            if (!isLoading) {
                isLoading = true;
                networkErrorLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
                if (!(loadingAnimation == null || loadingAnimation.isAnimating())) {
                    loadingAnimation.playAnimation();
                }
                recyclerView.removeAllViews();
                listLayout.setVisibility(View.GONE);
                loadMoreLayout.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.GONE);
                // Paging starts over: rowStart 0 makes the next request fetch the first page, and
                // displayCount is cleared so ad placement restarts.
                rowStart = 0;
                displayCount = 0;
                items.clear();
                // Notifying right after clearing keeps the adapter's item count in step with the
                // now empty list before the new results arrive.
                recyclerView.getAdapter().notifyDataSetChanged();
                // The scroll listener is reset together with the paging counters, since all of
                // them describe the list that was just cleared.
                scrollListener.reset();

                new RefreshTask(getApplicationContext()).execute();
                return;
            }
            return;
        }
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        networkErrorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Runs after a first-page load. With no rows it clears isLoading and shows the no-data layout;
     * otherwise rowStart becomes the row count so the next page continues from there.
     */
    public final void updateResultState() {
        if (items.size() == 0) {
            isLoading = false;
            loadingLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.VISIBLE);
            listLayout.setVisibility(View.GONE);
        } else {
            rowStart = items.size();
            // Ad-free users go straight to onLoadFinished(0), which shows the list and clears
            // isLoading.
            if (adPolicy.isAdFree()) {
                onLoadFinished(0);
            } else if (items.size() > 7) {
                displayCount = 7;
                loadNativeAds(7, 0);
            } else {
                showList();
            }
        }
        // Every first-page load returns the view to the top.
        recyclerView.scrollToPosition(0);
    }

    @Override
    public void onClick(View view) {
        // Each sort tab sets sortType before refreshList, because the RefreshTask it starts reads
        // sortType in fetchResults when its work runs.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.layout_down_btn:
                sortType = 4;
                updateSortButtons();
                refreshList();
                return;
            case R.id.layout_like_btn:
                sortType = 5;
                updateSortButtons();
                refreshList();
                return;
            case R.id.layout_recent_btn:
                sortType = 3;
                updateSortButtons();
                refreshList();
                return;
            case R.id.try_again_btn:
                refreshList();
                return;
            default:
                return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The recent tab is the default. It is set before onPostCreate calls updateSortButtons and
        // starts the first load.
        sortType = 3;
        keyword = getIntent().getStringExtra("key_word");
        updateTitle();
        swipeRefreshLayout.setOnRefreshListener(new RefreshListener(this));
        scrollListener = new ScrollListener(this, layoutManager);
        adapter = new SearchAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * The search screen hides the find and my-shared entries that the base menu provides.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.findItem(R.id.menu_find).setVisible(false);
        menu.findItem(R.id.menu_myshared).setVisible(false);
        return true;
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        // Runs after onCreate, so sortType is already 3 here. Unlike refreshList it neither checks
        // isLoading nor clears items; it resets shared state through resetSharedState before the
        // first load.
        super.onPostCreate(savedInstanceState);

        if (NetworkUtil.isNetworkAvailable(getApplicationContext())) {
            isLoading = true;
            networkErrorLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            if (!(loadingAnimation == null || loadingAnimation.isAnimating())) {
                loadingAnimation.playAnimation();
            }
            noDataLayout.setVisibility(View.GONE);
            listLayout.setVisibility(View.GONE);
            resetSharedState();
            updateSortButtons();
            new RefreshTask(getApplicationContext()).execute();
        } else {
            networkErrorLayout.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 465, 466 and 467 are the request codes used for the view, block and more-block detail
        // screens and for the settings screen; a RESULT_OK from any of them reloads the list from
        // the first page.
        switch (requestCode) {
            case 465:
            case 466:
            case 467:
                if (resultCode == Activity.RESULT_OK) {
                    refreshList();
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        super.onPermissionGranted(requestCode);
        // Dismisses the permission snackbar if it is showing, then opens the detail screen that
        // matches the request code.
        if (!(snackbar == null || !snackbar.isShown())) {
            snackbar.dismiss();
        }
        switch (requestCode) {
            case 465:
                openViewDetail();
                return;
            case 466:
                openBlocksDetail();
                return;
            case 467:
                openMoreBlocksDetail();
                return;
            default:
                return;
        }
    }

    /**
     * Opens the system app-details settings page for this package, launched for result with the
     * same request code, so returning from it goes through onActivityResult.
     */
    @Override
    public void openAppSettings(int requestCode) {
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onPermissionDenied() {
        // Temporary and permanent denial both end in the same snackbar, which carries a settings
        // action.
        showPermissionSnackbar();
    }

    @Override
    public void onPermissionDeniedPermanently() {
        showPermissionSnackbar();
    }

    @Override
    public void onLoadFinished(int mode) {
        // Any nonzero mode means a page was appended: the footer is hidden and only the new tail
        // is announced. With 27 items and addedCount 10, positions 17 to 26 are inserted.
        if (mode != 0) {
            loadMoreLayout.setVisibility(View.GONE);
            // The last addedCount items are the rows and ads just appended.
            adapter.notifyItemRangeInserted(items.size() - addedCount, addedCount);
            return;
        }

        // Mode 0 is the first page: the loading layout gives way to the list, isLoading is
        // cleared, and the whole data set is redrawn.
        isLoading = false;
        loadingLayout.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        listLayout.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
    }

    public final void openBlocksDetail() {
        // Reads the row at selectedPosition; a value of -1 would make items.get throw, and an ad
        // entry at that position would fail the HashMap cast.
        HashMap<String, Object> item = (HashMap) items.get(adapter.selectedPosition);
        Intent intent = new Intent(getApplicationContext(), SharedBlocksDetailActivity.class);
        intent.putExtra("shared_id", MapUtil.getInt(item, "shared_id"));
        // Started with 466 so that onActivityResult can reload the list on RESULT_OK.
        startActivityForResult(intent, 466);
    }

    public final void openMoreBlocksDetail() {
        HashMap<String, Object> item = (HashMap) items.get(adapter.selectedPosition);
        Intent intent = new Intent(getApplicationContext(), SharedMoreBlocksDetailActivity.class);
        intent.putExtra("shared_id",
                MapUtil.getInt(item, "shared_id"));
        // Request code 467 ties this screen to the more-blocks cases in onActivityResult and
        // onPermissionGranted.
        startActivityForResult(intent, 467);
    }

    public final void openViewDetail() {
        HashMap<String, Object> item = (HashMap) items.get(adapter.selectedPosition);
        Intent intent = new Intent(getApplicationContext(), SharedViewsDetailActivity.class);
        intent.putExtra("shared_id",
                MapUtil.getInt(item, "shared_id"));
        // Request code 465 ties this screen to the view cases in onActivityResult and
        // onPermissionGranted.
        startActivityForResult(intent, 465);
    }

    // sortType: 3 = recent, 4 = downloads, 5 = likes
    public final List<Object> fetchResults(HashMap<String, Object> params) {
        // Called from the tasks' doWork; any sortType other than 3, 4 or 5 yields an empty list,
        // and exceptions from the request pass to the caller unchanged.
        MoreBlocksRequest moreBlocksRequest = new MoreBlocksRequest();

        try {
            if (sortType == 3) {
                return moreBlocksRequest.searchByPublishedDate(params);
            } else if (sortType == 4) {
                return moreBlocksRequest.searchByDownCount(params);
            } else if (sortType == 5) {
                return moreBlocksRequest.searchByLikeCount(params);
            } else {
                return new ArrayList();
            }

        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public void updateSortButtons() {
        // The selected tab gets white text and a filled background; the two outer tabs use rounded
        // drawables and the middle download tab a plain primary colour, while the other tabs get
        // primary-coloured text on a transparent background. Values other than 3 to 5 leave the
        // tabs unchanged.
        switch (sortType) {
            case 3:
                recentTabText.setTextColor(Color.WHITE);
                recentTabLayout.setBackground(getResources().getDrawable(R.drawable.bg_round_skyblue_left));
                downloadTabText.setTextColor(getResources().getColor(R.color.color_primary));
                downloadTabLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
                likeTabText.setTextColor(getResources().getColor(R.color.color_primary));
                likeTabLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
                return;
            case 4:
                recentTabText.setTextColor(getResources().getColor(R.color.color_primary));
                recentTabLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
                downloadTabText.setTextColor(Color.WHITE);
                downloadTabLayout.setBackgroundColor(getResources().getColor(R.color.color_primary));
                likeTabText.setTextColor(getResources().getColor(R.color.color_primary));
                likeTabLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
                return;
            case 5:
                recentTabText.setTextColor(getResources().getColor(R.color.color_primary));
                recentTabLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
                downloadTabText.setTextColor(getResources().getColor(R.color.color_primary));
                downloadTabLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
                likeTabText.setTextColor(Color.WHITE);
                likeTabLayout.setBackground(getResources().getDrawable(R.drawable.bg_round_skyblue_right));
                return;
            default:
                return;
        }
    }

    @Override
    public void showPermissionSnackbar() {
        // The base class builds the snackbar; this adds a translated Settings action handled by
        // SnackbarActionListener and then shows it.
        super.showPermissionSnackbar();
        snackbar.setAction(LocaleStringUtil.getInstance().getTranslatedString(getApplicationContext(), R.string.common_word_settings), new SnackbarActionListener(this));
        snackbar.show();
    }

    public void updateTitle() {
        // The keyword is formatted into the translated title string, so a null keyword is passed
        // to the formatter as is.
        getSupportActionBar().setTitle(LocaleStringUtil.getInstance().getTranslatedString(getApplicationContext(), R.string.shared_search_collection_list_title, keyword));
    }

    /**
     * Fetches the next page at the current rowStart; the constructor registers the task with the
     * activity through addTask.
     */
    public class LoadMoreTask extends BackgroundTask {
        public List<Object> results;

        public LoadMoreTask(Context context) {
            super(context);
            SharedSearchCollectionListActivity.this.addTask(this);
        }

        @Override
        public void onSuccess() {
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            // A null result ends the task after the spinner is stopped; the footer and the
            // counters stay as they were.
            if (results == null) {
                return;
            }

            int addCount = 0;

            for (int i = 0; i < results.size(); i++) {
                HashMap<String, Object> item = (HashMap) results.get(i);
                int sharedId = MapUtil.getInt(item, "shared_id");

                // Rows whose shared_id is already listed are skipped. With shared_id 5 already
                // present and results 5, 6 and 7, rows 6 and 7 are added, addCount is 2 and
                // rowStart still grows by 3.
                if (!containsSharedId(items, sharedId)) {
                    items.add(item);
                    addCount++;
                }
            }

            // addedCount tells onLoadFinished how long the appended tail is.
            addedCount = addCount;
            if (adPolicy.isAdFree()) {
                onLoadFinished(1);
            } else {
                // With ads on and nothing new added, no notify is made and only the footer is
                // hidden.
                if (addCount > 0) {
                    // Ads for the new rows are requested with a target seven past displayCount, in
                    // mode 1 so the result is treated as an append.
                    loadNativeAds(displayCount + 7, 1);
                } else {
                    loadMoreLayout.setVisibility(View.GONE);
                }
            }
            // rowStart advances by results.size(), duplicates included. The next page request
            // therefore starts after the rows the server has sent.
            rowStart += results.size();
        }

        @Override
        public void onFailure(String message) {
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            loadMoreLayout.setVisibility(View.GONE);
            ToastMaker.make(context, LocaleStringUtil.getInstance().getTranslatedString(context, R.string.common_error_failed_load_data), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void doWork() {
            HashMap<String, Object> params = new HashMap();
            params.put("row_start", Integer.valueOf(rowStart));
            params.put("row_unit", Integer.valueOf(rowUnit));
            params.put("query", keyword);
            this.results = fetchResults(params);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The footer appears only once at least a full page has been read: with rowUnit 20 it
            // shows after a first page of 20 rows, but never while rowStart is below 20.
            if (rowStart >= rowUnit) {
                loadMoreLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Loads the first page after refreshList or onPostCreate has emptied the list, so its rows are
     * added without the shared_id check.
     */
    class RefreshTask extends BackgroundTask {
        public List<Object> results;

        public RefreshTask(Context context) {
            super(context);
            SharedSearchCollectionListActivity.this.addTask(this);
        }

        @Override
        public void onSuccess() {
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            // A null or empty result adds nothing, and updateResultState then shows the no-data
            // layout.
            if (!(results == null || results.size() <= 0)) {
                items.addAll(results);
            }
            updateResultState();
        }

        @Override
        public void onFailure(String message) {
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            // Clearing isLoading lets the retry button or pull-to-refresh start a new load; only
            // the loading layout is hidden here, and the other layouts keep their visibility.
            isLoading = false;
            loadingLayout.setVisibility(View.GONE);
            ToastMaker.make(context, LocaleStringUtil.getInstance().getTranslatedString(context, R.string.common_error_failed_load_data), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void doWork() {
            // Built on the worker side from the current rowStart, rowUnit and keyword; rowStart is
            // 0 after refreshList.
            HashMap<String, Object> params = new HashMap();
            params.put("row_start", Integer.valueOf(rowStart));
            params.put("row_unit", Integer.valueOf(rowUnit));
            params.put("query", keyword);
            results = fetchResults(params);
        }
    }
}
