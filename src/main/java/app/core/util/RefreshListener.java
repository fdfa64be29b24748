/*
 * Refreshes the search results list through refreshList when the user pulls to refresh; the
 * listener keeps no state of its own.
 */
package app.core.util;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanvalio.sketch.shared.SharedSearchCollectionListActivity;

public class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    private final SharedSearchCollectionListActivity activity;

    public RefreshListener(SharedSearchCollectionListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        activity.refreshList();
    }
}
