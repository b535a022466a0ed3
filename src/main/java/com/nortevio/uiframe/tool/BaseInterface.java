/*
 * Base for helper objects tied to a BaseWebActivity, letting subclasses start activities and reach
 * the support fragment manager through that activity.
 */
package com.nortevio.uiframe.tool;

import android.content.Intent;
import android.support.v4.app.FragmentManager;

import com.nortevio.uiframe.ui.BaseWebActivity;

public abstract class BaseInterface {
    protected BaseWebActivity activity;

    /**
     * @param baseWebActivity 此类的子类需要提供一个该类，方便子类调用startActivity
     */
    public BaseInterface(BaseWebActivity baseWebActivity) {
        // Must be non-null, because both helpers call through it.
        activity = baseWebActivity;
    }

    protected void startActivity(Intent intent) {
        activity.startActivity(intent);
    }

    protected FragmentManager getSupportFragmentManager() {
        return activity.getSupportFragmentManager();
    }

}
