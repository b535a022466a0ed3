/*
 * Supplies a fixed base path pointing at the app's bundled asset folder.
 */
package com.nortevio.uiframe.net;

public class Url {
    private static String apiPath = "file:///android_asset/";

    public static String getApi() {
        return apiPath;
    }

}
