/*
 * Mutable holder pairing an integer id with a name string.
 */
package com.nortevio.quick_ui.util;

public class Type {
    public int id;
    public String name;
}
