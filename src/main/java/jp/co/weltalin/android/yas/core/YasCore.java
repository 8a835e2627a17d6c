/*
 * Lazily creates the shared YasCore and its CoreLogger sender under one class lock.
 */
package jp.co.weltalin.android.yas.core;

/**
 * 共有インスタンスを提供するシングルトンクラス。
 */
public class YasCore {
    public static YasCore instance;
    /**
     * Volatile, so code that reads sender without the lock, such as YASInitContentProvider, sees
     * the published value.
     */
    public volatile static LogTransmitter sender;

    /**
     * 本クラスのインスタンスを取得する。
     * @return インスタンスを返す。
     */
    public static synchronized YasCore getInstance() {
        if (null == instance) {
            instance = new YasCore();
        }
        if (null == sender) {
            sender = new CoreLogger();
        }
        return instance;
    }
}
