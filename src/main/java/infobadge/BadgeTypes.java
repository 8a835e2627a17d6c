package infobadge;

/**
 * Updater ids of the badge kinds that have no updater class in this tree; the badge settings
 * screen matches a stored record's updater id against them to pick its row title.
 */
public final class BadgeTypes {
    /**
     * The au e-mail badge. Named like the other unread-count updaters ("UnreadEmail",
     * "UnreadGMail", "UnreadMessages").
     */
    public static final String AU_EMAIL = "UnreadAuEmail";

    private BadgeTypes() {
    }
}
