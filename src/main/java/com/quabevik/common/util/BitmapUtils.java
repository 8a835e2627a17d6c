/*
 * Decodes image files and content URIs into bitmaps held near MAX_ICON_WIDTH by MAX_ICON_HEIGHT
 * pixels, and crops away transparent borders. Decoding reads each source twice: once for bounds to
 * pick a sample size, then for pixels. The private getBitmap then scales and rotates through
 * createScaledOrRotatedBitmap when the area is still too large or an orientation is given.
 * createTrimmedBitmap relies on getTrimmedArea to find the box around non-transparent pixels and
 * crops to it.
 */
package com.quabevik.common.util;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {
    public static final String TAG = "BitmapUtils";

    private static final int MAX_ICON_WIDTH = 1080;
    private static final int MAX_ICON_HEIGHT = 1920;
    private static final int MAX_ICON_AREA = MAX_ICON_WIDTH * MAX_ICON_HEIGHT;

    public static Bitmap createScaledOrRotatedBitmap(Bitmap bitmap, int degree, int maxArea) {
        int iconWidth = bitmap.getWidth();
        int iconHeight = bitmap.getHeight();

        // Scaling by the square root of the area ratio makes the product of the new sides fit
        // maxArea; for a 2160x3840 bitmap and a 1080x1920 limit the ratio is 0.25 and the scale
        // 0.5. The cap at 1 means a small bitmap is only rotated, never enlarged.
        float scale = (float) Math.sqrt((double)maxArea / (iconWidth * iconHeight));
        if (scale > 1.0f) {
            scale = 1.0f;
        }

        int outWidth = (int) (iconWidth * scale);
        int outHeight = (int) (iconHeight * scale);
        // A 90 or 270 degree turn transposes the result, so the swapped sizes only feed the log
        // below; the matrix itself performs the rotation.
        if (degree % 180 != 0) {
            int temp = outWidth;
            outWidth = outHeight;
            outHeight = temp;
        }

        TimberLog.d(TAG, "createScaledBitmap out size : " + outWidth
                + "," + outHeight
                + ", orientation : " + degree);

        Bitmap scaledBitmap = null;
        try {
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);

            if (degree != 0) {
                matrix.postRotate(degree);
            }
            // The scale is applied before the rotation, and createBitmap derives the output size
            // from the matrix; an invalid argument or a memory shortage leaves the result null.
            scaledBitmap =
                    Bitmap.createBitmap(bitmap, 0, 0, iconWidth, iconHeight, matrix, true);
        } catch (IllegalArgumentException e) {
            TimberLog.w(TAG, e);
        } catch (OutOfMemoryError e) {
            TimberLog.w(TAG, e);
        }

        return scaledBitmap;
    }


    /**
     * 비트맵에서 경계의 alpha 영역을 제거한 비트맵을 생성하고, 경계가 제거된 bitmap의 origin을 구한다.
     * 비트맵 전체가 alpha일 경우에는 1 pixel 짜리[1x1] 비트맵의 경계를 반환한다.
     * 주의) 원본 비트맵[bitmap]에 수정(recycle등등..)이 발생하면 반환된 비트맵에도 영향을 미친다.
     * @param outOrigin bitmap의 origin
     * @return 경계의 alpha 영역을 제거한 비트맵.
     */
    public static Bitmap createTrimmedBitmap(Bitmap bitmap, int[] outOrigin) {

        // outOrigin 초기화.
        outOrigin[0] = 0;
        // The origin is reset before any early return, so callers read 0,0 whenever null or the
        // original bitmap comes back.
        outOrigin[1] = 0;

        if (bitmap == null) {
            return null;
        }

        // alpha 체널 자체가 없는 비트맵정보일 경우에는 기본 비트맵을 return 한다.
        if (!bitmap.hasAlpha()) {
            return bitmap;
        }

        final int imageWidth = bitmap.getWidth();
        final int imageHeight = bitmap.getHeight();

        // alpha 제외 영역의 경계
        Rect trimmedArea = new Rect();
        getTrimmedArea(bitmap, trimmedArea);

        // alpha 영역을 제외하고 영역이 변할 것이 없다면 아랫부분 스킵.
        if (trimmedArea.width() == imageWidth && trimmedArea.height() == imageHeight) {
            return bitmap;
        }

        // 모든 pixel이 제거되어 trimmed bitmap의 사이즈가 없을경우 1 pixel짜리의 비트맵 정보를 갖고 있다.
        if (trimmedArea.width() <= 0 || trimmedArea.height() <= 0) {
            // getTrimmedArea gives an inverted rectangle when every pixel is transparent; for a
            // 10-pixel-wide image it is left 9, right 1, so the width is negative and the crop
            // falls back to the top-left pixel.
            trimmedArea.set(0, 0, 1, 1);
        }

        outOrigin[0] = trimmedArea.left;
        outOrigin[1] = trimmedArea.top;

        return Bitmap.createBitmap(bitmap,
                trimmedArea.left,
                trimmedArea.top,
                trimmedArea.width(),
                trimmedArea.height());

    }

    /**
     * 비트맵의 최대 크기 제한 ( ex. MAX_ICON_WIDTH * MAX_ICON_HEIGHT )
     */
    public static Bitmap getBitmap(File file, int orientation) {
        Bitmap decodedBitmap = null;
        try {
            // The bounds pass consumes the stream, so the file is opened again for the pixel
            // decode; an IOException before that decode finishes leaves null as the result.
            InputStream inputStream = new FileInputStream(file);
            int sampleSize =  getImageSampleSize(inputStream);
            inputStream.close();

            inputStream = new FileInputStream(file);
            decodedBitmap = getBitmap(inputStream, sampleSize, orientation);
            inputStream.close();

        } catch (IOException e) {
        }

        return decodedBitmap;
    }

    public static int getImageSampleSize(InputStream stream) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;

        BitmapFactory.decodeStream(stream, null, opts);

        // Bounds of -1 mean the stream could not be decoded, so sampling stays at 1.
        if (opts.outWidth == -1 || opts.outHeight == -1) {
            return 1;
        }

        // Each side is divided by its maximum and the smaller quotient is kept; 4000x3000 gives
        // min(3, 1) = 1, and an image narrower than 1080 or shorter than 1920 gives 0, which
        // BitmapFactory treats like 1.
        int sampleSize = Math.min(opts.outWidth / MAX_ICON_WIDTH, opts.outHeight / MAX_ICON_HEIGHT);
        if (sampleSize > 1) {
            int roundSize = 1;
            // roundSize climbs to the first power of two not below sampleSize, and the shift takes
            // the one below it: 5 gives 8 and then 4, and 4 gives 4 and then 2.
            while (sampleSize > roundSize) {
                roundSize <<= 1;
            }
            sampleSize = roundSize >> 1;
        }

        return sampleSize;
    }


    /**
     * 비트맵에서 사용되는 pixel 영역을 구한다. 비트맵 구성 중 alpha 영역을 제외한다.
     * @param trimmedRect 비트맵 구성 중 alpha 영역을 제외한 사격형.
     */
    public static void getTrimmedArea(Bitmap bitmap, Rect trimmedRect) {

        final int imageWidth = bitmap.getWidth();
        final int imageHeight = bitmap.getHeight();

        int filledTop = 0;
        int filledBottom;
        // Left starts at the far right and right at zero, so the first non-transparent pixel found
        // sets both.
        int filledLeft = imageWidth - 1;
        int filledRight = 0;
        // 왼쪽의 좌표.
        final int originLeftX = 0;

        int pixels[] = new int[imageWidth];

        // 위를 찾아보자
        for (int y = 0; y < imageHeight; ++y) {

            // Rows are read one at a time into a single-row buffer, so memory stays at one row of
            // pixels.
            bitmap.getPixels(pixels, 0, imageWidth, 0, y, imageWidth, 1);

            boolean foundLine = false;

            for (int x = 0; x < imageWidth; ++x) {
                if (Color.alpha(pixels[x]) == 0) {
                    continue;
                }

                foundLine = true;
                if (x < filledLeft) {
                    filledLeft = x;
                }
                if (x > filledRight) {
                    filledRight = x;
                }
                // Only the first non-transparent pixel of the top row is recorded here; the sweep
                // below fills in the full horizontal extent.
                break;
            }
            if (foundLine) {
                filledTop = y;
                break;
            }
        }

        // 아래쪽에서 찾지 못하면 위쪽 한 줄만 사용된다.
        filledBottom = filledTop + 1;

        // 아래를 찾는다.
        for (int y = imageHeight - 1; y > filledTop; --y) {
            // The upward scan stops before filledTop, so when only the top row holds pixels,
            // filledBottom stays one past it.
            bitmap.getPixels(pixels, 0, imageWidth, 0, y, imageWidth, 1);

            boolean foundLine = false;
            for (int x = originLeftX; x < imageWidth; ++x) {
                if (Color.alpha(pixels[x]) == 0) {
                    continue;
                }
                foundLine = true;
                if (x < filledLeft) {
                    filledLeft = x;
                }
                if (x > filledRight) {
                    filledRight = x;
                }
                break;
            }
            if (foundLine) {
                filledBottom = y + 1;
                break;
            }
        }

        // Each row in the vertical span widens left and right, and the inner loops look only
        // outside the current box, so later rows do less work.
        for (int y = filledTop; y < filledBottom; ++y) {
            bitmap.getPixels(pixels, 0, imageWidth, 0, y, imageWidth, 1);

            for (int x = 0; x < filledLeft; ++x) {
                if (Color.alpha(pixels[x]) != 0) {
                    // 왼쪽으로 향하였으므로 찾는 픽셀은 가장 왼쪽.
                    filledLeft = x;
                    break;
                }
            }

            for (int x = imageWidth - 1; x > filledRight; --x) {
                if (Color.alpha(pixels[x]) != 0) {
                    // 오른쪽으로 향하였으므로 찾는 픽셀은 가장 오른쪽.
                    filledRight = x;
                    break;
                }
            }

            // 최대의 경우까지 체크를 하였을경우 더이상 찾지 않아도 된다.
            if (filledLeft == originLeftX && filledRight == imageWidth - 1) {
                // Once the box spans the full width, no later row can widen it.
                break;
            }
        }

        // The +1 makes right exclusive; a single visible pixel at (4,2) gives the rect (4,2,5,3).
        trimmedRect.set(filledLeft, filledTop, filledRight + 1, filledBottom);
        return;
    }

    /**
     * 비트맵의 최대 크기 제한 ( ex. MAX_ICON_WIDTH * MAX_ICON_HEIGHT )
     */
    public static Bitmap getBitmap(ContentResolver resolver, Uri uri, int orientation) {
        Bitmap decodedBitmap = null;
        try {
            // Uses the same two-pass read as the File overload, with the resolver reopening the
            // URI for the pixel decode.
            InputStream inputStream = resolver.openInputStream(uri);
            int sampleSize =  getImageSampleSize(inputStream);
            inputStream.close();

            inputStream = resolver.openInputStream(uri);
            decodedBitmap = getBitmap(inputStream, sampleSize, orientation);
            inputStream.close();

        } catch (IOException e) {
        }

        return decodedBitmap;
    }

    /**
     * 비트맵의 최대 크기 제한 ( ex. MAX_ICON_WIDTH * MAX_ICON_HEIGHT )
     */
    private static Bitmap getBitmap(InputStream inputStream, int sampleSize, int orientation) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inDither = true;
        // A sample size of 2 keeps every second pixel on each axis, which is a quarter of the
        // pixels, before any matrix scaling.
        opts.inSampleSize = sampleSize;

        Bitmap decodedBitmap = BitmapFactory.decodeStream(inputStream, null, opts);
        if (decodedBitmap == null) return null;

        TimberLog.d(TAG, "decoded bitmap : " + decodedBitmap.getWidth() + "," + decodedBitmap.getHeight()
                + "(" + (decodedBitmap.getWidth() * decodedBitmap.getHeight()) + ")");

        // A decode already within the area limit and needing no rotation is returned untouched.
        if ((decodedBitmap.getWidth() * decodedBitmap.getHeight()) <= MAX_ICON_AREA && orientation == 0) {
            return decodedBitmap;
        }

        Bitmap scaledBitmap = createScaledOrRotatedBitmap(decodedBitmap, orientation, MAX_ICON_AREA);
        // A null result from scaling keeps the unscaled decode; createBitmap may also hand back
        // its input for an identity transform, and that input must not be recycled.
        if (scaledBitmap == null || scaledBitmap == decodedBitmap) {
            return decodedBitmap;
        }

        // The decode is recycled only once a distinct scaled copy exists, so the caller receives
        // one live bitmap.
        decodedBitmap.recycle();

        TimberLog.d(TAG, "scaled bitmap : " + scaledBitmap.getWidth() + "," + scaledBitmap.getHeight()
                + "(" + (scaledBitmap.getWidth() * scaledBitmap.getHeight()) + ")");

        return scaledBitmap;
    }

    public static int convertDimensition(int fromDensity, int toDensity, int srcDimensition) {
        // Converts by the density ratio, where the 160 divisors cancel: 48 at 160 dpi becomes 48 *
        // 480 / 160 = 144 at 480 dpi, truncated toward zero.
        return (int) (srcDimensition * ((toDensity / 160f) / (fromDensity / 160f)));
    }

}
