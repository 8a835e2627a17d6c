package ult;

import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.cybevio.core.ult.StringPair;

/**
 * One link module of a ULT page view: the section name (primary, e.g. "contents") and its links
 * as slk/pos pairs. A click is reported with the section and the slk and pos of a link.
 */
public class LinkData {

    public String primary;
    public final List<StringPair> slkPosList = new ArrayList<>();

    public LinkData(String primary) {
        this.primary = primary;
    }
}
