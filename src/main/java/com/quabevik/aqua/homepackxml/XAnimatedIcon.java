/*
 * Holds the size and uri strings of an element tagged "icon" at version 14, each field tagged with
 * its own name and the same version.
 */
package com.quabevik.aqua.homepackxml;

@Tag(value = "icon", version=14)
public class XAnimatedIcon extends XItem {

    @Tag(value = "size", version = 14)
    private String size;

    @Tag(value = "uri", version = 14)
    private String uri;


    public String getSize() {
        return this.size;
    }

    public String getUri() {
        return this.uri;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

}
