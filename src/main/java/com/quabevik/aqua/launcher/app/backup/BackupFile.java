/*
 * Read-only access to a backup archive stored as a zip: opens a stream for a named entry, lists
 * entries, and parses "description.xml" into a BackupDescription with Simple XML. The caller must
 * call close().
 */
package com.quabevik.aqua.launcher.app.backup;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class BackupFile {
    private ZipFile zipFile;
    
    public BackupFile(String filename) throws ZipException, IOException {
        this(new File(filename));
    }
    
    public BackupFile(File file) throws ZipException, IOException {
        zipFile = new ZipFile(file);
    }
    
    public void close() throws IOException {
        zipFile.close();
    }
    
    public InputStream getInputStream(String filename) throws IOException {
        ZipEntry entry = zipFile.getEntry(filename);
        // Returns null instead of throwing when the archive has no entry by that name.
        return entry == null ? null : zipFile.getInputStream(entry);
    }
    
    public Enumeration<? extends ZipEntry> entries() {
        return zipFile.entries();
    }
    
    public BackupDescription getBackupDescription() throws Exception {
        InputStream is = getInputStream(BackupEnv.BACKUP_DESC_FILE_NAME);
        try {
            Serializer serializer = new Persister();
            return serializer.read(BackupDescription.class, is);
        } finally {
            if (is != null) {
                is.close();
            }
        }
    }
    
}
