/*
 * Maps a tap on a search row to a request code taken from the screen's category_num. When
 * checkPermission allows, it passes that code to onPermissionGranted.
 */
package app.core.util;

import android.view.View;

import com.lanvalio.sketch.shared.SharedSearchCollectionListActivity;

/**
 * A tap on a search row opens the detail of the kind searched for (category_num 0 views, 1 blocks,
 * 2 more-blocks: request 465, 466 or 467) once the permission is granted.
 */
public class ItemClickListener implements View.OnClickListener {
    private final SharedSearchCollectionListActivity.SearchAdapter.ItemHolder holder;
    private final SharedSearchCollectionListActivity.SearchAdapter adapter;

    public ItemClickListener(SharedSearchCollectionListActivity.SearchAdapter.ItemHolder holder, SharedSearchCollectionListActivity.SearchAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // Saved before the check so the detail step can find the tapped row.
        adapter.selectedPosition = holder.getLayoutPosition();
        SharedSearchCollectionListActivity activity = (SharedSearchCollectionListActivity) v.getContext();
        // A missing extra reads as 0, and category 2 gives 465 + 2 = 467.
        int requestCode = 465 + activity.getIntent().getIntExtra("category_num", 0);
        if (activity.checkPermission(requestCode)) {
            // When checkPermission returns false, nothing more happens in this listener.
            activity.onPermissionGranted(requestCode);
        }
    }
}
