/*
 * Builds a horizontal row of a gray line, the header text and a second gray line, all centered
 * vertically.
 */
package com.lanvalio.sketch.lib.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A section header: its text between two thin lines.
 */
public class MiddleLineHeader extends LinearLayout {
    public TextView headerText;

    public MiddleLineHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        headerText = new TextView(context);
        // The padding is in pixels, so the gap to the lines does not scale with screen density.
        headerText.setPadding(16, 0, 16, 0);
        addView(line(context));
        addView(headerText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(line(context));
    }

    private static View line(Context context) {
        View line = new View(context);
        line.setBackgroundColor(Color.LTGRAY);
        // Width 0 with weight 1 makes the two lines split the leftover width evenly; each line is
        // 2 pixels tall.
        line.setLayoutParams(new LayoutParams(0, 2, 1));
        return line;
    }
}
