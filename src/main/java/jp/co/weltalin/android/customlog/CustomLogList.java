package jp.co.weltalin.android.customlog;

import java.util.ArrayList;

/**
 * An ordered list in a custom log, such as the modules of a page or the links of a module.
 */
public class CustomLogList<E> extends ArrayList<E> {
}
