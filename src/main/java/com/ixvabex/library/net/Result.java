/*
 * A mutable holder that the network helpers fill and listeners receive.
 */
package com.ixvabex.library.net;

public class Result {
    public int responseCode;
    public Object data;
    public String json;
    public String tag;
}
