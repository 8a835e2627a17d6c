package app.display;

/**
 * The type ServiceProvider.createWidgetHost() returns; nothing calls a member of it.
 */
public interface IconStorage {
}
