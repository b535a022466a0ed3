package com.nortevio.uiframe.tool;

public class ValidateType {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
