/*
 * Stores the submitted query and its type on the shared views list, then clears and reloads the
 * list.
 */
package app.common.util;

import androidx.appcompat.widget.SearchView;

import com.lanvalio.sketch.shared.views.SharedViewsListActivity;

/**
 * A submitted text searches the shared views; "#tag" searches by tag.
 */
public class SearchQueryListener implements SearchView.OnQueryTextListener {
    private final SharedViewsListActivity activity;

    public SearchQueryListener(SharedViewsListActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // " #ui" counts as a tag search, though the query is stored untrimmed.
        activity.searchType = query.trim().startsWith("#") ? 1 : 0;
        activity.searchQuery = query;
        SharedViewsListActivity.clearSearchAndReload(activity);
        // True marks the submit as handled, so SearchView starts no search of its own.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }
}
