/*
 * Groups tracking event names as string constants in nested classes; Action and Value hold none.
 */
package jp.co.weltalin.android.saloon.ui;

/**
 * ユーザートラッキング用のイベント一覧。
 */
public class UserTrackingEvents {

    public class Category {

        /**
         * 検索ブラウザ起動（ボタン押下）
         */
        public static final String SEARCH_START_BROWSER = "search_start_browser";

        /**
         * Nested under Category, so its constant is read as Category.UserEvent.PRESS.
         */
        public class UserEvent {
            /** フリック&ドラッグ以外のタッチ動作 */
            public static final String PRESS = "ue_press";
        }

    }

    public class Action {
    }

    public class Value {
    }

}
