package com.lanvalio.sketch;

import com.lanvalio.sketch.shared.SharedSearchCollectionListActivity;

/**
 * The search screen, started with key_word and category_num.
 */
public class SearchResultActivity extends SharedSearchCollectionListActivity {
}
