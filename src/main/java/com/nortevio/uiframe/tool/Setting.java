/*
 * Holds a static context and a private SharedPreferences file named share for app-wide settings.
 */
package com.nortevio.uiframe.tool;

import android.content.Context;
import android.content.SharedPreferences;

public class Setting {
    public static SharedPreferences sp;
    private static Context systemContext;


    public static void setSystemContext(Context context) {
        systemContext = context;
        // sp is opened on the first call only and stays null before it.
        if (sp == null) {
            sp = systemContext.getSharedPreferences("share", Context.MODE_PRIVATE);
        }
    }

    public static Context getSystemContext() {
        return systemContext;
    }


}
