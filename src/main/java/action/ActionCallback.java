package action;

/**
 * Told whether the user confirmed or cancelled an {@link Action}.
 */
public interface ActionCallback {
    void onConfirm(Action action);

    void onCancel(Action action);
}
