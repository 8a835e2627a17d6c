package app.launch;

/**
 * The launch that waits for the call-permission answer: MultiCallback (kind 0) hands it back to
 * HomeActivity.startIntentActivity with the intent to start again. Nothing in this tree creates
 * one or reads a member of it yet, so it has no members.
 */
public class PendingLaunch {
}
