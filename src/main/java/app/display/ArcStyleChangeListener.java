package app.display;

/**
 * The type ServiceProvider.getDataCache() returns; nothing calls a member of it.
 */
public interface ArcStyleChangeListener {
}
