/*
 * XML record of a directory's entry count and total byte size, read and written by
 * FileStorageTrimmer through Simple XML. Both fields start at 0, and this fresh instance is what a
 * trimmer uses when no log can be read.
 */
package com.quabevik.common.util.file;

import app.text.TextBuilders;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class StorageLog {
    @Element
    private int fileCount = 0;

    @Element
    private long wholeFileSize = 0;

    public int getFileCount() {
        return fileCount;
    }

    public long getWholeFileSize() {
        return wholeFileSize;
    }

    public void setFileCount(int fileCount) {
        this.fileCount = fileCount;
    }

    public void setWholeFileSize(long wholeFileSize) {
        this.wholeFileSize = wholeFileSize;
    }

    @Override
    public String toString() {
        return TextBuilders.startBuilder("fileCount : ").append(fileCount)
                .append(", wholeFileSize : ").append(wholeFileSize)
                .toString();
    }
}
