package progress;

/**
 * Told how far a transfer (an icon, image or widget file) has got: current bytes out of total.
 * total is -1 when the size is not known.
 */
public interface IconSlot {
    void onProgress(long current, long total);
}
