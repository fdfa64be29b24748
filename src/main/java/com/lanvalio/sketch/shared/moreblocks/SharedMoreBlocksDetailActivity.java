/*
 * Sets categoryType to 2 in the constructor, so the value is already set when the inherited
 * onCreate runs.
 */
package com.lanvalio.sketch.shared.moreblocks;

import com.lanvalio.sketch.shared.SharedCollectionDetailActivity;

/**
 * The detail screen of a shared item of the more-blocks kind.
 */
public class SharedMoreBlocksDetailActivity extends SharedCollectionDetailActivity {
    public SharedMoreBlocksDetailActivity() {
        categoryType = 2;
    }
}
