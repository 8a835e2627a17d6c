/*
 * Reads and writes JPEG image bodies through a BitmapHolder, which pairs a Bitmap with the JPEG
 * quality used when writing. Reading decodes the stream into a Bitmap and wraps it. Writing takes
 * the bitmap and the quality back out of the holder and compresses into the body.
 */
package com.quabevik.aqua.homepackbuzz.client.android.converters;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.codec.BitmapHolder;

import java.io.IOException;

import org.springframework.http.HttpInputMessage;
import org.springframework.http.HttpOutputMessage;
import org.springframework.http.MediaType;
import org.springframework.http.converter.AbstractHttpMessageConverter;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.http.converter.HttpMessageNotWritableException;

public class JpegBitmapHttpMessageConverter extends AbstractHttpMessageConverter<BitmapHolder> {
    public JpegBitmapHttpMessageConverter() {
        // Listing image/jpeg first makes it the default Content-Type Spring writes when none is
        // given, while the wider types let a body of any type be read.
        super(MediaType.IMAGE_JPEG, new MediaType("image", "*"), MediaType.APPLICATION_OCTET_STREAM, MediaType.ALL);
    }

    @Override
    protected boolean supports(Class<?> clazz) {
        // Only BitmapHolder and its subclasses match, so a plain Bitmap target type is not handled
        // by this converter.
        return BitmapHolder.class.isAssignableFrom(clazz);
    }

    @Override
    protected BitmapHolder readInternal(Class<? extends BitmapHolder> clazz, HttpInputMessage inputMessage) throws IOException,
            HttpMessageNotReadableException {
        
        Bitmap bitmap = BitmapFactory.decodeStream(inputMessage.getBody());
        // A null from decodeStream is passed to BitmapHolder unchanged rather than rejected here.
        return new BitmapHolder(bitmap);
    }

    @Override
    protected void writeInternal(BitmapHolder jpeg, HttpOutputMessage outputMessage) throws IOException,
            HttpMessageNotWritableException {
        
        Bitmap bitmap = jpeg.getBitmap();
        // The quality comes from the BitmapHolder, and Bitmap.compress expects a value from 0 to
        // 100.
        bitmap.compress(Bitmap.CompressFormat.JPEG, jpeg.getQuality(), outputMessage.getBody());
    }
}
