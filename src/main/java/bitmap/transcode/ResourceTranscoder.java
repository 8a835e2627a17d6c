package bitmap.transcode;

import app.option.Options;

import com.bumptech.glide.load.engine.r_2;

/**
 * Turns a held value of one type into a held value of another.
 */
public interface ResourceTranscoder<Z, R> {
    r_2<R> transcode(r_2<Z> toTranscode, Options options);
}
