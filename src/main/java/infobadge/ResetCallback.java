package infobadge;

/** Told when the badges are to be shown afresh. */
public interface ResetCallback {
    void onTriggered();
}
