/*
 * Delegates to StringUtils, so null and zero-length strings count as empty.
 */
package com.nortevio.uiframe.tool;

import com.ixvabex.library.utils.StringUtils;

public class ValidateType {

    public static boolean isEmpty(String str) {
        return StringUtils.isEmpty(str);
    }
}
