/*
 * Sets categoryType to 1 in the constructor, so the value is in place before the inherited
 * onCreate runs.
 */
package com.lanvalio.sketch.shared.blocks;

import com.lanvalio.sketch.shared.SharedCollectionDetailActivity;

/**
 * The detail screen of a shared item of the blocks kind.
 */
public class SharedBlocksDetailActivity extends SharedCollectionDetailActivity {
    public SharedBlocksDetailActivity() {
        categoryType = 1;
    }
}
