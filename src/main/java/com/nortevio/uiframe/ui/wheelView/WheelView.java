/*
 * A ScrollView subclass with only the context constructor, adding no behavior of its own.
 */
package com.nortevio.uiframe.ui.wheelView;

import android.content.Context;
import android.widget.ScrollView;

public class WheelView extends ScrollView {
    public WheelView(Context context) {
        super(context);
    }
}
