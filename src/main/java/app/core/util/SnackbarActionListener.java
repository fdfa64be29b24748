/*
 * Behaves as SettingsActionListener but accepts only the search results screen.
 */
package app.core.util;

import com.lanvalio.sketch.shared.SharedSearchCollectionListActivity;

public class SnackbarActionListener extends SettingsActionListener {
    public SnackbarActionListener(SharedSearchCollectionListActivity activity) {
        super(activity);
    }
}
