package com.quabevik.aqua.homepackbuzz.client.error;

/**
 * Unchecked. A download needs more bytes than the disk has free; the message gives both sizes.
 */
public class NotEnoughStorageSpaceException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public NotEnoughStorageSpaceException(long requiredSize, long freeSpace) {
        super("required=" + requiredSize + ", free=" + freeSpace);
    }
}
