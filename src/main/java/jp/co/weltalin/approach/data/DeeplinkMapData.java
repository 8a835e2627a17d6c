package jp.co.weltalin.approach.data;

/**
 * The deep-link map entry that AppLauncher's ap_to "1" log entry is built from. Its callers read no member of it.
 */
public class DeeplinkMapData {
}
