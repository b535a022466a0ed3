/*
 * Shows a toast message by forwarding the text to Common.showToast.
 */
package com.nortevio.uiframe.tool;

public class Toast {
    public static void show(String text){
        Common.showToast(text);
    }
}
