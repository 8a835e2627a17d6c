/*
 * Encodes a bitmap resource as JPEG bytes at quality 100 and returns them in a byte array
 * resource. The input resource is recycled once the bytes are written.
 */
package bitmap.transcode;

import android.graphics.Bitmap;

import app.buffer.ByteArrayResource;
import app.option.Options;

import com.bumptech.glide.load.engine.Resource;

import java.io.ByteArrayOutputStream;

public class BitmapBytesTranscoder implements ResourceTranscoder<Bitmap, byte[]> {

    public final Bitmap.CompressFormat format;
    public final int quality;

    public BitmapBytesTranscoder() {
        // JPEG has no alpha channel, so transparent pixels do not keep their transparency in the
        // encoded bytes.
        this.format = Bitmap.CompressFormat.JPEG;
        this.quality = 100;
    }

    @Override
    public Resource<byte[]> transcode(Resource<Bitmap> toTranscode, Options options) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        Bitmap bitmap = toTranscode.get();
        // The bitmap is fully encoded before its holder is recycled.
        bitmap.compress(this.format, this.quality, os);
        toTranscode.recycle();
        return new ByteArrayResource(os.toByteArray());
    }
}
