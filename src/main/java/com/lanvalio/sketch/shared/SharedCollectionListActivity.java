/*
 * Sets up the layout, toolbar, sort tabs and click routing shared by the list screens, and holds
 * the paging state that subclasses fill while loading pages. A subclass puts rows into items and
 * then ends the load in one of two ways: showList for a first page without ads, or loadNativeAds,
 * which inserts ads and calls back onLoadFinished with the same mode. Every task registered with
 * addTask is cancelled when the screen is destroyed. Actions that need storage or a login go
 * through checkPermission and checkLogin, which call onPermissionGranted or onLoginChecked with
 * the caller's requestCode once the condition holds.
 */
package com.lanvalio.sketch.shared;

import app.common.util.AdPolicy;
import app.common.util.BackgroundTask;
import app.common.util.ListScrollListener;
import app.common.util.LocaleStringUtil;
import app.common.util.MapUtil;
import app.common.util.ToastMaker;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.facebook.ads.NativeAd;
import com.google.android.material.snackbar.Snackbar;
import com.lanvalio.sketch.lib.base.BaseSessionAppCompatActivity;
import com.studio.apps.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The list screens' base: the list layout and menu, paging state, ads, permission and login steps.
 * Extras: show_type (0 all, 1 my shared, 2 user_id's with user_alias, 3 bookmarked).
 */
public abstract class SharedCollectionListActivity extends BaseSessionAppCompatActivity implements View.OnClickListener {
    /**
     * The placement id given to every native ad that this list inserts.
     */
    public static final String AD_PLACEMENT_ID = "shared_collection_list";

    public SwipeRefreshLayout swipeRefreshLayout;
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public LinearLayout listLayout;
    public LinearLayout loadingLayout;
    public LinearLayout networkErrorLayout;
    public LinearLayout contentLayout;
    public LinearLayout sortLayout;
    public LinearLayout noDataLayout;
    public ImageView noDataImageView;
    public TextView noDataTextView;
    public LinearLayout loadMoreLayout;
    public LottieAnimationView loadingAnimation;
    public LinearLayout recentTabLayout;
    public LinearLayout downloadTabLayout;
    public LinearLayout likeTabLayout;
    public TextView recentTabText;
    public TextView downloadTabText;
    public TextView likeTabText;
    public SearchView searchView;
    public Snackbar snackbar;

    /**
     * Rows of the list: HashMap entries with a shared_id, mixed with the NativeAd objects that
     * loadNativeAds puts in.
     */
    public List<Object> items = new ArrayList<>();
    /**
     * Every task passed to addTask, all cancelled in onDestroy. Nothing here removes a finished
     * task.
     */
    public List<BackgroundTask> tasks = new ArrayList<>();
    public boolean isLoading;
    /**
     * Reset to 0 by resetSharedState, together with displayCount and addedCount.
     */
    public int rowStart;
    /**
     * Set to 20 here and never changed by this class.
     */
    public int rowUnit = 20;
    /**
     * Index in items of the last ad inserted; stays unchanged when a call inserts no ad.
     */
    public int displayCount;
    /**
     * Counts only the ads inserted by appended pages (mode not 0); ads on a first page are not
     * counted.
     */
    public int addedCount;
    public int sortType;
    public int searchType;
    public String searchQuery;
    /**
     * Read from the intent in onCreate and 0 when the extra is absent; user_id defaults to -1 and
     * user_alias to null.
     */
    public int showType;
    public int userId;
    public String userAlias;
    /**
     * When true, back returns RESULT_OK to the caller instead of leaving the result cancelled.
     */
    public boolean dataChanged;
    public ListScrollListener scrollListener;
    public AdPolicy adPolicy = new AdPolicy();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shared_collection_list);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // getSupportActionBar is not null here because the toolbar was installed on the line
        // before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        showType = getIntent().getIntExtra("show_type", 0);
        userId = getIntent().getIntExtra("user_id", -1);
        userAlias = getIntent().getStringExtra("user_alias");

        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        recyclerView = findViewById(R.id.list);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        listLayout = findViewById(R.id.layout_list);
        loadingLayout = findViewById(R.id.layout_loading);
        networkErrorLayout = findViewById(R.id.layout_network_error);
        contentLayout = findViewById(R.id.layout_content);
        sortLayout = findViewById(R.id.layout_sort);
        noDataLayout = findViewById(R.id.layout_data_not_found);
        noDataImageView = findViewById(R.id.img_no_data);
        noDataTextView = findViewById(R.id.tv_no_data);
        loadMoreLayout = findViewById(R.id.layout_load_more);
        loadingAnimation = findViewById(R.id.animation_loading);
        recentTabLayout = findViewById(R.id.layout_recent_btn);
        downloadTabLayout = findViewById(R.id.layout_down_btn);
        likeTabLayout = findViewById(R.id.layout_like_btn);
        recentTabText = findViewById(R.id.tv_recent);
        downloadTabText = findViewById(R.id.tv_down);
        likeTabText = findViewById(R.id.tv_like);

        // This activity is the one listener for the three sort tabs, the no-data panel and the
        // retry button. onClick is empty here, so a subclass must override it and tell the views
        // apart itself.
        for (View view : new View[]{recentTabLayout, downloadTabLayout, likeTabLayout, noDataLayout, findViewById(R.id.try_again_btn)}) {
            view.setOnClickListener(this);
        }
    }

    @Override
    public void onDestroy() {
        // Tasks still running must not call back into a closed screen.
        for (BackgroundTask task : tasks) {
            // Passing true also lets a task that is already running be interrupted.
            task.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.shared_collection_list_menu, menu);
        // Returning true is what makes the inflated menu appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow goes through onBackPressed, so it hands back the same result that
        // back does.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (dataChanged) {
            // The caller gets its own starting intent back as the result data; without a change it
            // sees RESULT_CANCELED.
            setResult(RESULT_OK, getIntent());
        }
        // finish is called directly instead of super.onBackPressed, so back always closes the
        // screen.
        finish();
    }

    /**
     * Empty on purpose: subclasses override it to handle the views registered in onCreate.
     */
    @Override
    public void onClick(View v) {
    }

    public void setContentVisibility(int visibility) {
        contentLayout.setVisibility(visibility);
    }

    /**
     * Back to the first page before the first load.
     */
    public void resetSharedState() {
        // Only the rows and counters are reset; sortType, the search fields and showType are kept.
        items.clear();
        rowStart = 0;
        displayCount = 0;
        addedCount = 0;
    }

    /**
     * Highlights the tab of sortType 0 recent, 1 downloads or 2 likes.
     */
    public void updateSortButtons() {
        // The three arrays share one index with sortType. A sortType outside 0 to 2 leaves every
        // tab unselected.
        TextView[] texts = {recentTabText, downloadTabText, likeTabText};
        LinearLayout[] tabs = {recentTabLayout, downloadTabLayout, likeTabLayout};
        // 0 marks the middle tab, which has no rounded drawable and gets a flat primary fill
        // instead.
        int[] selectedBackgrounds = {R.drawable.bg_round_skyblue_left, 0, R.drawable.bg_round_skyblue_right};
        for (int i = 0; i < tabs.length; i++) {
            if (i != sortType) {
                texts[i].setTextColor(getResources().getColor(R.color.color_primary));
                tabs[i].setBackgroundColor(getResources().getColor(R.color.transparent));
            } else {
                texts[i].setTextColor(Color.WHITE);
                if (selectedBackgrounds[i] == 0) {
                    tabs[i].setBackgroundColor(getResources().getColor(R.color.color_primary));
                } else {
                    tabs[i].setBackground(getResources().getDrawable(selectedBackgrounds[i]));
                }
            }
        }
    }

    /**
     * Puts an ad at position and then every seven rows while rows follow it, and finishes the load
     * with onLoadFinished(mode). displayCount keeps the position of the last ad.
     */
    public void loadNativeAds(int position, int mode) {
        int adCount = 0;
        // Each insertion shifts later rows down by one, so a step of 7 leaves six rows between
        // ads, and the bound is re-read as items grows. Example: position 0 with 10 rows puts an
        // ad at 0 (size 11), then at 7 (size 12); the next index, 14, is past the end, which gives
        // two ads and displayCount 7. A position at or past the end inserts nothing.
        for (int i = position; i < items.size(); i += 7) {
            NativeAd nativeAd = new NativeAd(getApplicationContext(), AD_PLACEMENT_ID);
            // The ad is put into the list right after loadAd is called; nothing here waits for its
            // content.
            nativeAd.loadAd();
            items.add(i, nativeAd);
            displayCount = i;
            adCount++;
        }
        // A first page (mode 0) leaves addedCount as it is.
        if (mode != 0) {
            addedCount += adCount;
        }
        // Called even when no ad was inserted.
        onLoadFinished(mode);
    }

    /**
     * mode 0 finishes a first page, any other mode an appended page.
     */
    public abstract void onLoadFinished(int mode);

    /**
     * Ends a first page that gets no ads.
     */
    public void showList() {
        // Ends the load the same way as loadNativeAds with mode 0, but leaves items and the
        // counters untouched.
        onLoadFinished(0);
    }

    public void bindNativeAd(NativeAd nativeAd, AdViewHolder holder) {
        // Only the headline is bound, into the row's title view.
        holder.titleView.setText(nativeAd.getAdHeadline());
    }

    /**
     * Holder for ad rows. The row layout it is given must contain tv_ad_title.
     */
    public class AdViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public AdViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.tv_ad_title);
        }
    }

    /**
     * Only HashMap rows are compared, so an ad row never matches. The scan is linear over the
     * whole list.
     */
    public boolean containsSharedId(List<Object> list, int sharedId) {
        for (Object item : list) {
            if (item instanceof HashMap && MapUtil.getInt((HashMap) item, "shared_id") == sharedId) {
                return true;
            }
        }
        return false;
    }

    public void addTask(BackgroundTask task) {
        tasks.add(task);
    }

    /**
     * A tag search is written "#tag"; the server gets the text without the mark.
     */
    public String toSearchKeyword(String query) {
        // Trimmed both before and after the mark is removed, so " # tag " gives "tag". Only one
        // leading # is dropped, so "##tag" gives "#tag". A null query throws.
        String keyword = query.trim();
        return keyword.startsWith("#") ? keyword.substring(1).trim() : keyword;
    }

    /**
     * True when the storage permission is granted; otherwise asks for it under requestCode.
     */
    public boolean checkPermission(int requestCode) {
        // Checked on every call, so a grant given in system settings is picked up.
        if (permissionChecker.hasPermission()) {
            return true;
        }
        // The answer arrives later in onRequestPermissionsResult under the same requestCode.
        // Returning false only means the request was made.
        ActivityCompat.requestPermissions(this, new String[]{STORAGE_PERMISSION}, requestCode);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read, since one permission is requested. An empty result counts
        // as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            onPermissionGranted(requestCode);
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, STORAGE_PERMISSION)) {
            onPermissionDenied();
        } else {
            onPermissionDeniedPermanently();
        }
    }

    /**
     * The three permission hooks do nothing here; subclasses override the ones they need.
     */
    public void onPermissionGranted(int requestCode) {
    }

    public void onPermissionDenied() {
    }

    public void onPermissionDeniedPermanently() {
    }

    public void showPermissionSnackbar() {
        // Only builds the indefinite snackbar and stores it in the field; nothing here calls show
        // or adds an action.
        snackbar = Snackbar.make(findViewById(R.id.layout_coordinator), LocaleStringUtil.getInstance().getTranslatedString(getApplicationContext(), R.string.common_message_permission_denied), Snackbar.LENGTH_INDEFINITE);
    }

    /**
     * Each subclass decides how to send the user to the app's settings for this requestCode.
     */
    public abstract void openAppSettings(int requestCode);

    /**
     * Goes on to onLoginChecked for a logged-in session. Signing in is a service outside this part
     * of the app; in its place the user is told that a login is needed.
     */
    public void checkLogin(int requestCode) {
        // Uses the snapshot taken in onCreate, so a login saved after the screen opened is not
        // seen here.
        if (session.isLoggedIn()) {
            onLoginChecked(requestCode, session.getLoginId());
        } else {
            // When logged out nothing is called back, so the action behind requestCode does not
            // continue.
            ToastMaker.make(getApplicationContext(), LocaleStringUtil.getInstance().getTranslatedString(getApplicationContext(), R.string.common_message_login_required), Toast.LENGTH_SHORT).show();
        }
    }

    public void onLoginChecked(int requestCode, String loginId) {
    }

    /**
     * Opens this same screen with that show_type.
     */
    public void openListWithShowType(int showType) {
        // getClass() is the running subclass, so the same concrete screen opens. Only show_type is
        // passed, so this screen's user_id and user_alias are not carried over.
        Intent intent = new Intent(getApplicationContext(), getClass());
        intent.putExtra("show_type", showType);
        startActivity(intent);
    }
}
