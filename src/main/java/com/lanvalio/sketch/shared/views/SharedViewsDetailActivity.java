/*
 * Sets categoryType to 0 in the constructor, ahead of the inherited onCreate and its loading.
 */
package com.lanvalio.sketch.shared.views;

import com.lanvalio.sketch.shared.SharedCollectionDetailActivity;

/**
 * The detail screen of a shared item of the views kind.
 */
public class SharedViewsDetailActivity extends SharedCollectionDetailActivity {
    public SharedViewsDetailActivity() {
        categoryType = 0;
    }
}
