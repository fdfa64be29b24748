/*
 * Drives paged loading of a RecyclerView list. Each scroll event compares the item count with the
 * count recorded at the last request, and a subclass's loadNextPage starts the fetch.
 */
package app.common.util;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvalio.sketch.shared.SharedCollectionListActivity;

/**
 * Asks for the next page once the last row shows, once for each growth of the list; reset()
 * starts over for a reloaded list.
 */
public abstract class ListScrollListener extends RecyclerView.OnScrollListener {
    public final SharedCollectionListActivity activity;
    public final LinearLayoutManager layoutManager;
    private int previousTotal;
    private boolean waiting;

    public ListScrollListener(SharedCollectionListActivity activity, LinearLayoutManager layoutManager) {
        this.activity = activity;
        this.layoutManager = layoutManager;
    }

    public void reset() {
        previousTotal = 0;
        waiting = false;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int total = layoutManager.getItemCount();
        // The list has grown since the last request, so that page has arrived and another may be
        // asked for. If a page adds no rows, waiting stays set until reset().
        if (waiting && total > previousTotal) {
            waiting = false;
        }
        // With 20 rows, a downward scroll that shows row 19 requests once and records 20.
        if (!waiting && !activity.isLoading && dy > 0 && layoutManager.findLastVisibleItemPosition() >= total - 1) {
            waiting = true;
            previousTotal = total;
            loadNextPage();
        }
    }

    public abstract void loadNextPage();
}
