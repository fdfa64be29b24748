/*
 * When the search closes, clears the shared views list's query and type, then reloads the list
 * unfiltered.
 */
package app.common.util;

import androidx.appcompat.widget.SearchView;

import com.lanvalio.sketch.shared.views.SharedViewsListActivity;

public class SearchCloseListener implements SearchView.OnCloseListener {
    private final SharedViewsListActivity activity;

    public SearchCloseListener(SharedViewsListActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onClose() {
        activity.searchQuery = null;
        activity.searchType = 0;
        SharedViewsListActivity.reloadList(activity);
        // False keeps SearchView's default close, which clears and collapses the field.
        return false;
    }
}
