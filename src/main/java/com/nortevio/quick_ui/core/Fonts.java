/*
 * Applies the default or the default bold typeface to every TextView in the array.
 */
package com.nortevio.quick_ui.core;

import android.graphics.Typeface;
import android.widget.TextView;

public class Fonts {
    /**
     * 设置字体，bold 为 true 时用粗体
     */
    public static void setFonts(boolean bold, TextView[] views) {
        // A null array or a null element throws when reached.
        for (TextView v : views) {
            v.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        }
    }
}
