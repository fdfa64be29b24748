/*
 * Saves the submitted query and its type on the more-blocks list, then clears and reloads the
 * list.
 */
package app.core.util;

import androidx.appcompat.widget.SearchView;

import com.lanvalio.sketch.shared.moreblocks.SharedMoreBlocksListActivity;

/**
 * A submitted text searches the shared more-blocks; "#tag" searches by tag.
 */
public class MoreBlocksSearchQueryListener implements SearchView.OnQueryTextListener {
    private final SharedMoreBlocksListActivity activity;

    public MoreBlocksSearchQueryListener(SharedMoreBlocksListActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Type 1 marks a tag search. The test trims the query, but the stored query is not
        // trimmed.
        activity.searchType = query.trim().startsWith("#") ? 1 : 0;
        activity.searchQuery = query;
        activity.clearSearchAndReload();
        // True tells SearchView the submit is handled.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }
}
