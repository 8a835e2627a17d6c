package com.quabevik.aqua.homepackbuzz.client.legacy;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.quabevik.aqua.homepackxml.XFenrevio;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * Holds the density and version of one fenrevio and the opened zip of its common files. destory
 * must be called to close the zip.
 */
public class XFenrevioContext {
    private static final String TAG = "FenrevioLoadContext";
    private int fenrevioDensity;
    private int fenrevioVersion;
    private ZipFile commonFilesZip;

    private byte[] tempBuffer = new byte[4096];
    
    public XFenrevioContext(XFenrevio xhomepack, File commonFileZip) throws ZipException, IOException {
        // A density that is not an integer throws NumberFormatException here, before the zip is
        // opened.
        this.fenrevioDensity = Integer.parseInt(xhomepack.getDensityDpi());
        this.commonFilesZip = new ZipFile(commonFileZip);
        
        // A missing or non-numeric version is only logged, leaving fenrevioVersion at 0.
        try {
            this.fenrevioVersion = Integer.valueOf(xhomepack.getVersion());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public int getFenrevioVersion() {
        return fenrevioVersion;
    }
    
    public int getHomeapckDensity() {
        return fenrevioDensity;
    }

    /**
     * A plain name or a file URI maps to a zip entry; for a file URI only the first path segment
     * is used. Returns null when there is no entry or it cannot be opened. The caller closes the
     * stream.
     */
    public InputStream getCommonFile(String fileUriString) {
        InputStream stream = null;
        String fileZipFileName = null;

        Uri uri = Uri.parse(fileUriString);
        String scheme = uri.getScheme();
        if (scheme == null) {
            fileZipFileName = fileUriString;
        } else if (scheme.equals("file")) {
            fileZipFileName = uri.getPathSegments().get(0);
        }

        // other schemes have no entry in the common files zip
        if (fileZipFileName == null)
            return null;

        ZipEntry entry = commonFilesZip.getEntry(fileZipFileName);
        if (entry != null) {
            try {
                stream = commonFilesZip.getInputStream(entry);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return stream;
    }
    
    public void destory() throws IOException {
        if (commonFilesZip != null)
            commonFilesZip.close();
    }

    public Bitmap getScaledBitmapFromStream(InputStream encodedStream, int targetDensity) {
        Bitmap decodedBitmap = BitmapFactory.decodeStream(encodedStream);
        if (decodedBitmap == null) {
            Log.e(TAG, "Can't decoding common file to bitmap");
            return null;
        }

        Bitmap newBitmap;
        // When the densities are equal, the decoded bitmap itself is returned without a copy.
        if (fenrevioDensity == targetDensity) {
            newBitmap = decodedBitmap;
        } else {
            // TODO 여기서 동적으로 만들면 메모리 사용량이 늘어난다. 개선 필요.
            decodedBitmap.setDensity(fenrevioDensity);
            // Setting the source density first makes the scaling correct; for example, 100 px at
            // 320 dpi scaled to 480 dpi gives 150 px.
            int newWidth = decodedBitmap.getScaledWidth(targetDensity);
            int newHeight = decodedBitmap.getScaledHeight(targetDensity);
            newBitmap = Bitmap.createScaledBitmap(decodedBitmap, newWidth, newHeight, true);
            if (newBitmap == null) {
                Log.e(TAG, "Can't resize common file to bitmap");
                return null;
            }
            // createScaledBitmap may return the same object, so the source is recycled only when a
            // new bitmap was made.
            if (newBitmap != decodedBitmap)
                decodedBitmap.recycle();

            newBitmap.setDensity(targetDensity);
        }
        return newBitmap;
    }

    /**
     * Returns null for a null stream or one that holds no bytes, and closes is.
     * tempBuffer is shared, so calls must not run concurrently.
     */
    public byte[] getBytesFromInputStream(InputStream is) throws IOException {
        if (is == null)
            return null;

        ByteArrayOutputStream os = new ByteArrayOutputStream();

        try {
            int readLen;
            while ((readLen = is.read(tempBuffer)) != -1) {
                if (readLen > 0)
                    os.write(tempBuffer, 0, readLen);
            }
        } finally {
            is.close();
        }
        os.close();

        if (os.size() == 0)
            return null;
        return os.toByteArray();
    }

}
