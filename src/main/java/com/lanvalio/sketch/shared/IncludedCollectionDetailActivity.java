package com.lanvalio.sketch.shared;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The screen that shows the collections a shared item includes; it belongs to the larger app outside this part.
 */
public class IncludedCollectionDetailActivity extends AppCompatActivity {
}
