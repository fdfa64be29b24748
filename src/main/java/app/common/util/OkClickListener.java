/*
 * Closes the dialog given to the constructor when the view it is set on is tapped.
 */
package app.common.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

public class OkClickListener implements View.OnClickListener {
    private final Dialog dialog;

    public OkClickListener(Activity activity, Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
