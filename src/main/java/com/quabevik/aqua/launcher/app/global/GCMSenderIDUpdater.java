/*
 * Fills in DataUpdater's hooks for a single string value. The file holds three fields in order:
 * the saved time and the expiry time as millisecond longs, then the value in modified UTF-8.
 * Reading and writing both set the inherited fileSavedTime and expiredTime together with the
 * cached id that internalGetData returns.
 */
package com.quabevik.aqua.launcher.app.global;

import android.content.Context;

import com.quabevik.aqua.homepackbuzz.client.api.response.TimeDeterminatedServiceData;
import com.quabevik.aqua.launcher.app.error.InvalidTimeDeterminateDataFileException;
import com.quabevik.aqua.launcher.app.service.dataupdater.DataUpdater;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The GCM sender id (the push API key), given by the theme service's parameter "gcm_sender_id"
 * and kept in a file until its ttl (seconds) runs out.
 */
public class GCMSenderIDUpdater extends DataUpdater<String> {
    /**
     * The same name serves as both the cache file name and the service request parameter.
     */
    private static final String PARAMETER = "gcm_sender_id";

    /**
     * Stays null until a file is read or service data is written.
     */
    private String senderId;

    public GCMSenderIDUpdater(Context context) {
        super(context);
    }

    @Override
    protected String internalGetData() {
        return senderId;
    }

    @Override
    protected String getFileName() {
        return PARAMETER;
    }

    @Override
    protected void readDataFromFile(File file) throws InvalidTimeDeterminateDataFileException {
        // A missing file leaves every field unchanged instead of failing.
        if (!file.isFile()) return;
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            long savedTime = in.readLong();
            long expired = in.readLong();
            String value = in.readUTF();
            // The fields are assigned only after all three reads succeed, so a truncated file
            // changes nothing and surfaces as InvalidTimeDeterminateDataFileException.
            fileSavedTime = savedTime;
            expiredTime = expired;
            senderId = value;
        } catch (IOException e) {
            throw new InvalidTimeDeterminateDataFileException(e);
        }
    }

    @Override
    protected void writeDataToFile(File file, TimeDeterminatedServiceData serviceData) throws InvalidTimeDeterminateDataFileException {
        // With no value, nothing is written and the previous id is kept.
        if (serviceData == null || serviceData.getValue() == null) return;
        long now = System.currentTimeMillis();
        String value = String.valueOf(serviceData.getValue());
        // The ttl is in seconds; a ttl of 86400 puts the expiry 86,400,000 ms after now.
        long expired = now + serviceData.getTtl() * 1000L;
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeLong(now);
            out.writeLong(expired);
            out.writeUTF(value);
        } catch (IOException e) {
            throw new InvalidTimeDeterminateDataFileException(e);
        }
        // Memory is updated only after the file is fully written, so a failed write leaves the
        // fields matching the old file.
        fileSavedTime = now;
        expiredTime = expired;
        senderId = value;
    }

    @Override
    protected String getServiceRequestParameter() {
        return PARAMETER;
    }
}
