/*
 * Reloads the shared views list through its static reloadList when the user pulls to refresh.
 */
package app.common.util;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanvalio.sketch.shared.views.SharedViewsListActivity;

public class ViewsRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    private final SharedViewsListActivity activity;

    public ViewsRefreshListener(SharedViewsListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        SharedViewsListActivity.reloadList(activity);
    }
}
