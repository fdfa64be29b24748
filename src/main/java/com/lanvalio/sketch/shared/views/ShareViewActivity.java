package com.lanvalio.sketch.shared.views;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The screen that shares a new view; it belongs to the larger app outside this part.
 */
public class ShareViewActivity extends AppCompatActivity {
}
