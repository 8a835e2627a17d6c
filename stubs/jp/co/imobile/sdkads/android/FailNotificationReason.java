// Stand-in for the i-mobile ad SDK's failure reasons (not on any served registry). The stand-in SDK
// reaches no ad network, so it only ever reports NETWORK_NOT_READY.
package jp.co.imobile.sdkads.android;

public enum FailNotificationReason {
    NETWORK_NOT_READY
}
