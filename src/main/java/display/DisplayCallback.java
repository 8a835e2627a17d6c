package display;

/**
 * Marker type of the analytics controllers that report screen displays; it declares no members of
 * its own (GoogleAnalyticsController implements it).
 */
public interface DisplayCallback {
}
