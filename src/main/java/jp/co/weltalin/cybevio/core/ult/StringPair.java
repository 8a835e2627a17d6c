package jp.co.weltalin.cybevio.core.ult;

/**
 * 文字列ペアデータクラス
 */
public class StringPair {
    public String key;
    public String value;

    /**
     * Fields are public and mutable, and the strings are stored as passed in.
     */
    public StringPair(String k, String v) {
        key = k;
        value = v;
    }
}
