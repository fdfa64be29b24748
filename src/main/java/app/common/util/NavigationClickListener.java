/*
 * Hands a click to the activity's onBackPressed, so the toolbar's up button acts like the system
 * back key.
 */
package app.common.util;

import android.app.Activity;
import android.view.View;

/**
 * The toolbar's up button goes back.
 */
public class NavigationClickListener implements View.OnClickListener {
    private final Activity activity;

    public NavigationClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
