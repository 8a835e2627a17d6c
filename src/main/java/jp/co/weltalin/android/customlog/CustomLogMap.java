package jp.co.weltalin.android.customlog;

import java.util.HashMap;

/**
 * One object of a custom log: a module, a link or its params, keyed by name ("_cl_module", "links",
 * "name", "params", "_cl_position", ...).
 */
public class CustomLogMap extends HashMap<String, Object> {
}
