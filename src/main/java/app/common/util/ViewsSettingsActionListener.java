/*
 * Acts exactly as SettingsActionListener; the constructor only narrows the accepted activity to
 * the shared views list.
 */
package app.common.util;

import app.core.util.SettingsActionListener;

import com.lanvalio.sketch.shared.views.SharedViewsListActivity;

public class ViewsSettingsActionListener extends SettingsActionListener {
    public ViewsSettingsActionListener(SharedViewsListActivity activity) {
        super(activity);
    }
}
