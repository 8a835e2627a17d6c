/*
 * Stores bitmaps as PNG-encoded byte arrays, with a null byte array standing for a null bitmap.
 */
package com.quabevik.aqua.launcher.model.dao.mapper.types;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.quabevik.aqua.launcher.model.dao.InputRecord;
import com.quabevik.aqua.launcher.model.dao.OutputRecord;
import com.quabevik.aqua.launcher.model.dao.SkippableRecord;
import com.quabevik.aqua.launcher.model.dao.mapper.PropertyMapper;

import java.io.ByteArrayOutputStream;

public class BitmapMapper extends PropertyMapper<Bitmap> {
    public BitmapMapper(String propertyName) {
        super(Bitmap.class, propertyName);
    }

    public static byte[] marshall(Bitmap value) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 does not change the output.
        value.compress(Bitmap.CompressFormat.PNG, 100, bos);
        return bos.toByteArray();
    }

    public static Bitmap unmarshall(byte[] value) {
        // decodeByteArray returns null when the bytes are not a decodable image; a null array
        // would throw here, which is why read checks for it first.
        return BitmapFactory.decodeByteArray(value, 0, value.length);
    }

    @Override
    public void skip(SkippableRecord source) {
        source.skipBytes();
    }

    @Override
    public Bitmap read(InputRecord source) {
        byte[] value = source.readBytes();
        if (value == null) return null;
        return BitmapMapper.unmarshall(value);
    }

    @Override
    public void write(OutputRecord target, Bitmap value) {
        // Writing null keeps the field present in the record, so the reader's position stays
        // aligned.
        byte[] byteArray = null;
        if (value != null) {
            byteArray = BitmapMapper.marshall(value);
        }
        target.writeBytes(byteArray);
    }
}
