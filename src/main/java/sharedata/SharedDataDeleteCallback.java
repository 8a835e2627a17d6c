package sharedata;

/**
 * Called when SharedDataDeleter has finished deleting the shared login data (or timed out).
 */
public interface SharedDataDeleteCallback {

    void onDeleted();
}
