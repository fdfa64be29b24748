package com.lanvalio.sketch.shared.moreblocks;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The screen that shares a new more-block; it belongs to the larger app outside this part.
 */
public class ShareMoreBlockActivity extends AppCompatActivity {
}
