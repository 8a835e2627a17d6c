/*
 * String constants for usage-tracking events, grouped as category, action and value names in
 * nested classes, with frame names nested under Value. The constants hold no state and no logic.
 * Callers read them as, for example, UserTrackingEvents.Category.DEFRAG_TARGETING_CROSS_CHECK. The
 * nested classes are not static, but compile-time constants can still be read through the class
 * name without any instance.
 */
package jp.co.weltalin.android.saloon.defrag.ui;

/**
 * ユーザー行動解析ログ（Usability Tracking）に送るイベント情報を定義したクラスです。
 */
public class UserTrackingEvents {

	/**
	 * Category names mark the screen or ad area that an event belongs to.
	 */
	public class Category {
		/** ターゲティングアプリ確認画面。 */
		public static final String DEFRAG_TARGETING_APP_CHECK = "defrag_targeting_app_check";
		/** 女性向けアプリクロスチェック画面。 */
		public static final String DEFRAG_TARGETING_CROSS_CHECK = "defrag_targeting_cross_check";
		/** 女性向けアプリクロスチェック画面のFrame広告。 */
		public static final String DEFRAG_RECTANGLE_AD_FEMALE_FRAME = "defrag_rectangle_ad_female_frame";
	}

	/**
	 * Action names mark what happened. The ad display and click entries hold the same strings
	 * "imps" and "click" as the Value entries, so only the group they are sent under tells them
	 * apart.
	 */
	public class Action {
		/** 診断開始時、「診断ボタン」をタップする。（ターゲティングアプリ確認） */
		public static final String TARGETING_APP_CHECK = "check";
		/** 診断開始時、「ターゲティングアプリに、該当するアプリが無ければ一覧から追加」をタップする。（ターゲティングアプリ確認） */
		public static final String TARGETING_APP_MATCH = "match";
		/** 女性向けアプリがインストールされていた : 「パターン」ダイアログのクロス広告。（ターゲティングアプリ確認） */
		public static final String DEFRAG_POPUP_FEMALE_FEMALEAPP_INST = "PopupFemale_FemaleAppInst";
		/** 女性向けアプリがインストールされていた : 「非該当」ダイアログのクロス広告。（ターゲティングアプリ確認） */
		public static final String DEFRAG_POPUP_NONTARGET_FEMALEAPP_INST = "PopupNonTarget_FemaleAppInst";
		/** 女性向けアプリがインストールされていた : 「結果なし」ダイアログのクロス広告。（ターゲティングアプリ確認） */
		public static final String DEFRAG_POPUP_NA_FEMALEAPP_INST = "PopupN/A_FemaleAppInst";
		/** 女性向けアプリがインストールされていなかった : 「パターン」ダイアログのクロス広告。（ターゲティングアプリ確認） */
		public static final String DEFRAG_POPUP_FEMALE_FEMALEAPP_NOT = "PopupFemale_FemaleAppNot";
		/** 女性向けアプリがインストールされていなかった : 「非該当」ダイアログのクロス広告。（ターゲティングアプリ確認） */
		public static final String DEFRAG_POPUP_NONTARGET_FEMALEAPP_NOT = "PopupNonTarget_FemaleAppNot";
		/** 女性向けアプリがインストールされていなかった : 「結果なし」ダイアログのクロス広告。（ターゲティングアプリ確認） */
		public static final String DEFRAG_POPUP_NA_FEMALEAPP_NOT = "PopupN/A_FemaleAppNot";
		/** 女性向けアプリクロスチェック画面のFrame広告が表示された。 */
		public static final String DEFRAG_RECTANGLE_AD_FEMALE_IMPS = "imps";
		/** 女性向けアプリクロスチェック画面のFrame広告がクリックされた。 */
		public static final String DEFRAG_RECTANGLE_AD_FEMALE_CLICK = "click";
	}

	/**
	 * Value names give extra detail for an action, such as an ad display or click on the
	 * cross-check screen.
	 */
	public class Value {
		/** 女性向けアプリクロスチェック画面のFrame広告表示。 */
		public static final String DEFRAG_CROSS_CHECK_AD_IMPS = "imps";
		/** 女性向けアプリクロスチェック画面のFrame広告クリック。 */
		public static final String DEFRAG_CROSS_CHECK_AD_CLICK = "click";

		/** 「フレーム変更画面」で選択するフレーム。 */
		public class DefragFram {
			/**
			 * Each string names the frame the user picked on the frame change screen and is sent
			 * as is.
			 */
			public static final String FRAME_DEFAULT = "default";
			public static final String FRAME_BLUE = "blue";
			public static final String FRAME_PINK = "pink";
			public static final String FRAME_FLOWER = "flower";
		}

	}

}
