/*
 * Converts HTTP bodies to and from Android Bitmap objects for a Spring RestTemplate. Reading
 * decodes the body stream with BitmapFactory, and writing compresses the bitmap as PNG into the
 * body.
 */
package com.quabevik.aqua.homepackbuzz.client.android.converters;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;

import org.springframework.http.HttpInputMessage;
import org.springframework.http.HttpOutputMessage;
import org.springframework.http.MediaType;
import org.springframework.http.converter.AbstractHttpMessageConverter;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.http.converter.HttpMessageNotWritableException;

public class BitmapHttpMessageConverter extends AbstractHttpMessageConverter<Bitmap> {
    
    public BitmapHttpMessageConverter() {
        // PNG is listed first, so Spring uses it as the default Content-Type when writing, while
        // MediaType.ALL lets a body of any type be read as a Bitmap.
        super(MediaType.IMAGE_PNG, new MediaType("image", "*"), MediaType.APPLICATION_OCTET_STREAM, MediaType.ALL);
    }
    
    @Override
    protected boolean supports(Class<?> clazz) {
        return Bitmap.class.isAssignableFrom(clazz);
    }
    
    @Override
    protected Bitmap readInternal(Class<? extends Bitmap> clazz, HttpInputMessage inputMessage) throws IOException,
            HttpMessageNotReadableException {
        
        // decodeStream returns null when the bytes cannot be decoded, and that null is passed back
        // as the result.
        return BitmapFactory.decodeStream(inputMessage.getBody());
    }

    @Override
    protected void writeInternal(Bitmap bitmap, HttpOutputMessage outputMessage) throws IOException,
            HttpMessageNotWritableException {
        
        // PNG is lossless, so the quality argument of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputMessage.getBody());
    }

}
