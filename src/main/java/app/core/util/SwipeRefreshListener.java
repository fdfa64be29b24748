/*
 * Reloads the shared more-blocks list through reloadBlocks when the user pulls to refresh.
 */
package app.core.util;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanvalio.sketch.shared.moreblocks.SharedMoreBlocksListActivity;

public class SwipeRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    private final SharedMoreBlocksListActivity activity;

    public SwipeRefreshListener(SharedMoreBlocksListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        activity.reloadBlocks();
    }
}
