/*
 * Loads the next page of search results when ListScrollListener finds the last row showing.
 */
package app.core.util;

import app.common.util.ListScrollListener;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.lanvalio.sketch.shared.SharedSearchCollectionListActivity;

public class ScrollListener extends ListScrollListener {
    public ScrollListener(SharedSearchCollectionListActivity activity, LinearLayoutManager layoutManager) {
        super(activity, layoutManager);
    }

    @Override
    public void loadNextPage() {
        SharedSearchCollectionListActivity search = (SharedSearchCollectionListActivity) activity;
        // Each page needs a new LoadMoreTask, since an AsyncTask executes only once.
        search.new LoadMoreTask(search.getApplicationContext()).execute();
    }
}
