/*
 * Lets an item report a related icon URI as a string.
 */
package com.quabevik.aqua.launcher.model;

public interface AnimatableItem {
    String getRelatedMyiconUri();
}
