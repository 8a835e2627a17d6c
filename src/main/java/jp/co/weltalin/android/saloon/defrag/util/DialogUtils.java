package jp.co.weltalin.android.saloon.defrag.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

/**
 * {@link Dialog} に関するユーティリティです。
 */
public class DialogUtils {

	/**
	 * {@link Dialog} を表示します。
	 *
	 * <p>このメソッドは {@link Dialog#show()} を安全に実行するためのユーティリティです。</p>
	 *
	 * <p>通常発生する {@link Dialog#show()} の例外処理を行い、例外の検知をこのメソッドの戻り値で判断します。</p>
	 *
	 * @param dialog {@link Dialog} メソッドから実行する場合は {@code this} を渡してください。
	 * @return 表示した場合は {@code true}、失敗した場合は {@code false}
	 */
	public static boolean safeShow(Dialog dialog) {
		// Any Throwable, including an Error, becomes false, so the caller must check the result to
		// know whether the dialog is up.
		boolean shown;

		try {
			dialog.show();
			shown = true;
		} catch (Throwable t) {
			t.printStackTrace();
			shown = false;
		}

		return shown;
	}

	/**
	 * {@link Dialog} を破棄します。
	 *
	 * <p>このメソッドは {@link Dialog#dismiss()} を安全に実行するための便宜メソッドです。</p>
	 *
	 * <p>通常発生する {@link Dialog#dismiss()} の例外をキャッチして処理し、このメソッドの戻り値で例外の検知を判断します。</p>
	 *
	 * @param dialog {@link Dialog} メソッドから実行する場合は {@code this} を渡してください。
	 * @return 破棄した場合は {@code true}、失敗した場合は {@code false}
	 */
	public static boolean safeDismiss(Dialog dialog) {
		boolean dismissed;

		try {
			// Like safeShow, every failure is swallowed and reported only through the return
			// value.
			dialog.dismiss();
			dismissed = true;
		} catch (Throwable t) {
			t.printStackTrace();
			dismissed = false;
		}

		return dismissed;
	}

	/**
	 * バックボタンを連続で押された場合だけ指定の {@link DialogInterface.OnCancelListener} へのキャンセル通知を行う
	 * {@link DialogInterface.OnKeyListener} を設定します。
	 *
	 * <p>ダイアログの通常のキャンセルは無効になります。</p>
	 *
	 * <p>基本的な処理の内容は {@link BackPressedCheckCancelListener} と同じです。</p>
	 *
	 * @param dialog このメソッドを適用したい {@link Dialog} を指定してください
	 * @param cancelPromptMessageResId キャンセル確認メッセージの文字列リソースID
	 * @param cancelListener {@link DialogInterface.OnCancelListener} バックチェックが有効だった場合に通知されるキャンセルイベント
	 */
	public static void setBackPressedCheckCancelListener(Dialog dialog, int cancelPromptMessageResId, DialogInterface.OnCancelListener cancelListener) {
		Context context = dialog.getContext();
		String message = context.getString(cancelPromptMessageResId);
		// With normal cancel off, the back key reaches only the key listener, which alone decides
		// when to cancel.
		dialog.setCancelable(false);
		dialog.setOnKeyListener(new BackPressedCheckCancelListener(context,
				message, cancelListener));
	}

	/**
	 * バックが2回連続で押されたときに指定された {@link DialogInterface.OnCancelListener} に対してのみキャンセルイベントの通知を行う
	 * {@link DialogInterface.OnKeyListener} の実装
	 *
	 * <p>{@link DialogInterface.OnCancelListener} をインタフェースとして渡すことができるので、「2回目の入力時にのみ通知」という要件を単独で満たすことができ、
	 * なおかつインタフェースとして柔軟に利用ができるようになります。</p>
	 */
	public static class BackPressedCheckCancelListener implements DialogInterface.OnKeyListener {

		/**
		 * Window for the second back press, in milliseconds.
		 */
		private static final long BACK_PRESSED_CHECK_VALID_INTERVAL = 2000L;

		private Context context;
		private String cancelPromptMessage;
		private DialogInterface.OnCancelListener cancelListener;
		private long lastBackPressedTime = 0;

		/**
		 * コンストラクタ
		 *
		 * <p>複数のDialogのバックチェックを処理する場合は、
		 * 個別にBackPressedCheckCancelListenerを生成してください。</p>
		 *
		 * @param context {@link Context}
		 * @param cancelPromptMessage キャンセル確認メッセージ
		 * @param cancelListener {@link DialogInterface.OnCancelListener} 実際にダイアログを消す等の処理を行うリスナ
		 */
		public BackPressedCheckCancelListener(Context context, String cancelPromptMessage, DialogInterface.OnCancelListener cancelListener) {
			this.context = context;
			this.cancelPromptMessage = cancelPromptMessage;
			this.cancelListener = cancelListener;
		}

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			boolean consumed = false;
			// Only back-key ACTION_DOWN is consumed. The key release and all other keys fall
			// through.
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
				consumed = true;
				long curTime = System.currentTimeMillis();
				// A second press within 2000 ms fires onCancel. lastBackPressedTime is not reset
				// then, so a third press inside the same window fires again. Presses at t, t+1500
				// and t+1900 fire twice. A press at t+2500 starts a new window.
				if (curTime < lastBackPressedTime + BACK_PRESSED_CHECK_VALID_INTERVAL) {
					if (cancelListener != null) {
						cancelListener.onCancel(dialog);
					}
				} else {
					lastBackPressedTime = curTime;
				}
			}
			return consumed;
		}
	}

	/**
	 * {@link Dialog} のサイズを表示領域に対する比率で調整します。
	 *
	 * @param dialog {@link Dialog}
	 * @param widthPercentage 表示領域の幅に掛ける比率
	 * @param heightPercentage 表示領域の高さに掛ける比率
	 */
	public static void adjustDialogSize(Dialog dialog, float widthPercentage, float heightPercentage) {
		Rect outRect = new Rect();
		Window window = dialog.getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(outRect);

		WindowManager.LayoutParams wlp = window.getAttributes();
		// The cast truncates. A 1080x1920 visible frame with 0.9 and 0.5 gives 972x960.
		wlp.width = (int) (outRect.width() * widthPercentage);
		wlp.height = (int) (outRect.height() * heightPercentage);

		window.setAttributes(wlp);
	}

}
