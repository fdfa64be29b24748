/*
 * Fetches the next page of shared more-blocks when ListScrollListener finds the last row showing.
 */
package app.core.util;

import app.common.util.ListScrollListener;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.lanvalio.sketch.shared.moreblocks.SharedMoreBlocksListActivity;

public class EndlessScrollListener extends ListScrollListener {
    public EndlessScrollListener(SharedMoreBlocksListActivity activity, LinearLayoutManager layoutManager) {
        super(activity, layoutManager);
    }

    @Override
    public void loadNextPage() {
        SharedMoreBlocksListActivity moreBlocks = (SharedMoreBlocksListActivity) activity;
        // A fresh MoreBlocksPageTask is built each time, because an AsyncTask executes only once;
        // it gets the application context.
        moreBlocks.new MoreBlocksPageTask(moreBlocks.getApplicationContext()).execute();
    }
}
