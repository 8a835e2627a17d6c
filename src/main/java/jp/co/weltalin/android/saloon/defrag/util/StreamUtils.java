package jp.co.weltalin.android.saloon.defrag.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 入出力に関するユーティリティクラスです。
 */
public class StreamUtils {

	/** Default Buffer Size */
	private static final int BUFFER_SIZE = 8 * 1024;

	private StreamUtils() {
	}

	/**
	 * {@link InputStream} がnullでなければcloseします。
	 *
	 * @param in {@link InputStream}
	 */
	public static void close(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				// Close failures are logged and swallowed, so these are safe to call from finally
				// blocks.
				Logger.error(e);
			}
		}
	}

	/**
	 * {@link OutputStream} がnullでなければcloseします。
	 *
	 * @param out {@link OutputStream}
	 */
	public static void close(OutputStream out) {
		if (out != null) {
			try {
				out.close();
			} catch (IOException e) {
				Logger.error(e);
			}
		}
	}

	/**
	 * {@link InputStream} をバイト配列に変換します。
	 *
	 * <p>変換中のエラーはnullが返ります。</p>
	 *
	 * @param in {@link InputStream}
	 * @return {@link InputStream} から読み取った内容のバイト配列
	 */
	public static byte[] toByteArray(InputStream in) {
		// The input stream is never closed here. The caller owns it. Only IOException yields null.
		// A null stream throws.
		ByteArrayOutputStream bos = null;

		try {
			byte[] buf = new byte[BUFFER_SIZE];
			bos = new ByteArrayOutputStream();

			int size;
			while ((size = in.read(buf)) != -1) {
				bos.write(buf, 0, size);
			}
			return bos.toByteArray();
		} catch (IOException e) {
			Logger.error(e);
			return null;
		} finally {
			// finally runs after toByteArray has built the result, so closing does not affect the
			// returned array.
			close(bos);
		}
	}

}
