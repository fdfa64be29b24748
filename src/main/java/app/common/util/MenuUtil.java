/*
 * Gives the menu item's action view, or null when it has none.
 */
package app.common.util;

import android.view.MenuItem;
import android.view.View;

public class MenuUtil {
    public static View getActionView(MenuItem item) {
        return item.getActionView();
    }
}
