/*
 * Turns a row tap into opening the shared view's detail, gated by checkPermission with request
 * code 465.
 */
package app.common.util;

import android.view.View;

import com.lanvalio.sketch.shared.views.SharedViewsListActivity;

/**
 * A tap on a shared view's row opens its detail once the permission is granted.
 */
public class ViewItemClickListener implements View.OnClickListener {
    private final SharedViewsListActivity.ViewsAdapter.ItemHolder holder;
    private final SharedViewsListActivity.ViewsAdapter adapter;

    public ViewItemClickListener(SharedViewsListActivity.ViewsAdapter.ItemHolder holder, SharedViewsListActivity.ViewsAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // Saved first so openDetailView can read which row was tapped.
        adapter.selectedPosition = holder.getLayoutPosition();
        // The cast holds only when the row was inflated with this activity as its context.
        SharedViewsListActivity activity = (SharedViewsListActivity) v.getContext();
        if (activity.checkPermission(465)) {
            SharedViewsListActivity.openDetailView(activity);
        }
    }
}
