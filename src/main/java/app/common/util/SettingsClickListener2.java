package app.common.util;

import app.core.util.SettingsActionListener;

import com.lanvalio.sketch.shared.views.SharedViewsListActivity;

public class SettingsClickListener2 extends SettingsActionListener {
    public SettingsClickListener2(SharedViewsListActivity activity) {
        super(activity);
    }
}
