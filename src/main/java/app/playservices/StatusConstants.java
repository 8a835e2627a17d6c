/*
 * Subclass of IconStorage that adds one public constant, STATUS_OK, equal to zero.
 */
package app.playservices;

public final class StatusConstants extends IconStorage {
    public static final int STATUS_OK = 0;
}
