package app.fenrevio.resource;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.quabevik.aqua.homepackxml.XFenrevio;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads the files of an imported fenrevio from its files.zip. Entries are named by the first path
 * segment of the uri that refers to them ("file:/3" is entry "3"). Bitmaps are scaled from the
 * fenrevio's density to the device's.
 */
public class ImageLoader {
	public final byte[] buffer = new byte[8192];
	public final int version;
	public final int sourceDensityDpi;
	private final ZipFile zipFile;

	public ImageLoader(XFenrevio fenrevio, File filesZip) throws IOException {
		this.version = Integer.parseInt(fenrevio.getVersion());
		this.sourceDensityDpi = Integer.parseInt(fenrevio.getDensityDpi());
		this.zipFile = new ZipFile(filesZip);
	}

	/**
	 * Takes an entry name or a uri naming one. Null when there is no such entry or it can't be
	 * read.
	 */
	public InputStream openStream(String name) {
		Uri uri = Uri.parse(name);
		if (uri.getScheme() != null) {
			List<String> segments = uri.getPathSegments();
			if (segments.isEmpty())
				return null;
			name = segments.get(0);
		}
		ZipEntry entry = zipFile.getEntry(name);
		if (entry == null)
			return null;
		try {
			return zipFile.getInputStream(entry);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Decodes the stream and closes it; null when it is null or not a bitmap.
	 */
	public Bitmap decodeBitmap(InputStream is, int targetDensityDpi) {
		if (is == null)
			return null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inDensity = sourceDensityDpi;
		options.inTargetDensity = targetDensityDpi;
		options.inScaled = true;
		try {
			return BitmapFactory.decodeStream(is, null, options);
		} finally {
			try {
				is.close();
			} catch (IOException ignore) {
			}
		}
	}

	public void close() throws IOException {
		zipFile.close();
	}

	public void release() throws IOException {
		close();
	}
}
