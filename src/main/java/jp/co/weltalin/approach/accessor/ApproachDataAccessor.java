/*
 * A data accessor built from a context and an executor; its constructor keeps neither of them.
 */
package jp.co.weltalin.approach.accessor;

import android.content.Context;

import java.util.concurrent.ExecutorService;

public class ApproachDataAccessor {
    
    public ApproachDataAccessor(Context context, ExecutorService executor) {
    }

}
