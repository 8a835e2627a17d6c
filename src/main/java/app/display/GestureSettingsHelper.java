package app.display;

/**
 * The type ServiceProvider.getThemeLoader() returns; nothing calls a member of it.
 */
public interface GestureSettingsHelper {
}
