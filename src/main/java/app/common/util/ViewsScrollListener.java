/*
 * Fetches the next page of shared views when ListScrollListener finds that the end of the list has
 * been reached.
 */
package app.common.util;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.lanvalio.sketch.shared.views.SharedViewsListActivity;

public class ViewsScrollListener extends ListScrollListener {
    public ViewsScrollListener(SharedViewsListActivity activity, LinearLayoutManager layoutManager) {
        super(activity, layoutManager);
    }

    @Override
    public void loadNextPage() {
        SharedViewsListActivity views = (SharedViewsListActivity) activity;
        // A new task is built each time, since an AsyncTask runs only once.
        views.new ViewsLoadMoreTask(views.getApplicationContext()).execute();
    }
}
