/*
 * Declares a public class with no declared fields or methods.
 */
package com.nortevio.uiframe.tool;

public class Device {
}
