/*
 * Records the tapped tag's row in the adapter, then starts a search with the tag's text without
 * its first character, so "#layout" searches "layout".
 */
package app.common.util;

import android.view.View;

import com.lanvalio.sketch.shared.SharedCollectionDetailActivity.TagAdapter;
import com.lanvalio.sketch.shared.SharedCollectionDetailActivity.TagAdapter.TagViewHolder;

/**
 * A tap on a tag searches the shared collections for it.
 */
public class TagClickListener implements View.OnClickListener {
    private final TagViewHolder holder;
    private final TagAdapter adapter;

    public TagClickListener(TagViewHolder holder, TagAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // The row is recorded before the search starts. The layout position is the row as
        // currently shown.
        adapter.selectedPosition = holder.getLayoutPosition();
        // The tag shows as "#tag"; the search gets the tag itself.
        TagViewHolder.searchTag(holder, TagViewHolder.getTagText(holder).getText().toString().substring(1));
    }
}
