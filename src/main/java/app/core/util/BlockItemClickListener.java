/*
 * Turns a row tap into opening the shared more-block's detail, gated by checkPermission with
 * request code 467.
 */
package app.core.util;

import android.view.View;

import com.lanvalio.sketch.shared.moreblocks.SharedMoreBlocksListActivity;

/**
 * A tap on a shared more-block's row opens its detail once the permission is granted.
 */
public class BlockItemClickListener implements View.OnClickListener {
    private final SharedMoreBlocksListActivity.MoreBlocksAdapter.MoreBlockViewHolder holder;
    private final SharedMoreBlocksListActivity.MoreBlocksAdapter adapter;

    public BlockItemClickListener(SharedMoreBlocksListActivity.MoreBlocksAdapter.MoreBlockViewHolder holder, SharedMoreBlocksListActivity.MoreBlocksAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // Saved first so openDetailActivity can read which row was tapped.
        adapter.selectedPosition = holder.getLayoutPosition();
        // The cast needs the row's context to be this activity.
        SharedMoreBlocksListActivity activity = (SharedMoreBlocksListActivity) v.getContext();
        if (activity.checkPermission(467)) {
            activity.openDetailActivity();
        }
    }
}
