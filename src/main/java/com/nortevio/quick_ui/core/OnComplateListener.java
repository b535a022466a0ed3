/*
 * Callback that receives an activity result's codes and data intent.
 */
package com.nortevio.quick_ui.core;

import android.content.Intent;

public abstract class OnComplateListener {
    public Object tags;

    public abstract void onComplate(int resultCode, int requestCode, Intent data);
}
