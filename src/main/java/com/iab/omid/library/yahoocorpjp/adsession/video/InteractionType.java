package com.iab.omid.library.yahoocorpjp.adsession.video;

/**
 * An interaction type for video events
 */
public enum InteractionType {

    /**
     * Its string is "click", not the constant name.
     */
    CLICK("click"),

    INVITATION_ACCEPTED("invitationAccept");

    /**
     * Value returned by toString in place of the constant name.
     */
    public String interactionType;

    private InteractionType(final String interactionType) {
        this.interactionType = interactionType;
    }

    /**
     * Gets InteractionType as String
     *
     * @return InteractionType as String
     */
    @Override
    public String toString() {
        return interactionType;
    }
}
