/*
 * Updates a progress dialog with byte counts converted to kilobytes by integer division by 1024.
 * Optional item counters are added to the number format text.
 */
package com.quabevik.aqua.launcher.util;

import com.quabevik.common.ui.dialog.BuzzProgressDialog;

public class ProgressUtils {

    public static void setProgressToKByteString(BuzzProgressDialog progressDialog, long curBytes,
            long maxBytes) {
        // Zero bytes are raised to 1, but integer division still shows 0 KB. For example,
        // 5,000,000 bytes becomes 4882 KB.
        if (curBytes == 0){
            curBytes = 1L;
        }
        
        int curKBytes = (int) (curBytes / 1024L);
        int maxKBytes = (int) (maxBytes / 1024L);
        // This format keeps two %d slots; the multiple-items variant instead writes the numbers
        // into the text directly.
        progressDialog.setProgressNumberFormat("%d/%d(Kbytes)");
        progressDialog.setProgress(curKBytes);
        progressDialog.setMax(maxKBytes);
    }
    
    public static void setProgressToKByteStringWithSecondaryProgress(BuzzProgressDialog progressDialog, long curBytes,
            long maxBytes, int curItemNumber, int maxItemCount) {
        if (curBytes == 0){
            curBytes = 1L;
        }
        
        int curKBytes = (int) (curBytes / 1024L);
        int maxKBytes = (int) (maxBytes / 1024L);
        progressDialog.setProgressNumberFormat(curItemNumber + "/" + maxItemCount + ", %d/%d(Kbytes)");
        progressDialog.setProgress(curKBytes);
        progressDialog.setMax(maxKBytes);
    }

    public static void setProgressToKByteStringMutipleItems(BuzzProgressDialog progressDialog, long curBytes, long maxBytes, int curItemNumber, int maxItemCount, float allPercentage) {
        if (curBytes == 0) {
            curBytes = 1L;
        }

        int curKBytes = (int) (curBytes / 1024L);
        int maxKBytes = (int) (maxBytes / 1024L);
        progressDialog.setProgressNumberFormat(curItemNumber + "/" + maxItemCount + ", " + curKBytes + "/" + maxKBytes + "(Kbytes)");

        // The bar tracks allPercentage rather than bytes, on a fixed scale of 10000. For example,
        // 0.25 sets progress 2500 of 10000, and 1.0 fills the bar.
        progressDialog.setProgress((int)(allPercentage * 10000));
        progressDialog.setMax(10000);
    }
}
