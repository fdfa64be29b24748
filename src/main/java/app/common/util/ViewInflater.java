/*
 * Inflates a layout straight into parent. With attachToRoot true, the views are added to it at
 * once.
 */
package app.common.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

public class ViewInflater {
    public static void inflate(Context context, ViewGroup parent, int layoutResId) {
        LayoutInflater.from(context).inflate(layoutResId, parent, true);
    }
}
