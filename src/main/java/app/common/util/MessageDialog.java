/*
 * Builds a plain dialog in code. A vertical LinearLayout holds an icon, a title, a message and a
 * button, and the setters fill them after construction, before or after the dialog is shown.
 */
package app.common.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A dialog with an icon, a title, a message and one button.
 */
public class MessageDialog extends Dialog {
    public final ImageView iconView;
    public final TextView titleView;
    public final TextView messageView;
    /**
     * The views are public, so callers may style them directly.
     */
    public final Button positiveButton;

    public MessageDialog(Activity activity) {
        super(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Padding is in pixels, so its size on screen changes with screen density.
        layout.setPadding(32, 32, 32, 32);
        iconView = new ImageView(activity);
        titleView = new TextView(activity);
        messageView = new TextView(activity);
        positiveButton = new Button(activity);
        // Adding the views in this order sets the top-to-bottom layout.
        for (View view : new View[]{iconView, titleView, messageView, positiveButton}) {
            layout.addView(view);
        }
        setContentView(layout);
    }

    public void setTitleText(String text) {
        titleView.setText(text);
    }

    public void setIconResource(int resId) {
        iconView.setImageResource(resId);
    }

    public void setMessageText(String text) {
        messageView.setText(text);
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        positiveButton.setText(text);
        // The listener replaces any earlier one and does not dismiss the dialog by itself.
        positiveButton.setOnClickListener(listener);
    }
}
