/*
 * Declares an empty public class with no fields or methods.
 */
package com.nortevio.uiframe.tool.gps;

public class CriteriaUtil {
}
