/*
 * Builds a toast but does not show it; callers must call show().
 */
package app.common.util;

import android.content.Context;
import android.widget.Toast;

public class ToastMaker {
    public static Toast make(Context context, String text, int duration) {
        return Toast.makeText(context, text, duration);
    }
}
