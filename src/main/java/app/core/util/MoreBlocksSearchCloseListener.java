/*
 * When the search closes, clears the more-blocks list's query and type and reloads the list
 * unfiltered.
 */
package app.core.util;

import androidx.appcompat.widget.SearchView;

import com.lanvalio.sketch.shared.moreblocks.SharedMoreBlocksListActivity;

public class MoreBlocksSearchCloseListener implements SearchView.OnCloseListener {
    private final SharedMoreBlocksListActivity activity;

    public MoreBlocksSearchCloseListener(SharedMoreBlocksListActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onClose() {
        activity.searchQuery = null;
        activity.searchType = 0;
        activity.reloadBlocks();
        // False lets SearchView clear and collapse its field as usual.
        return false;
    }
}
