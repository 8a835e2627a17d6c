package jp.co.weltalin.approach.accessor;

import android.content.Context;

import cj.SerializersModule;

import java.util.concurrent.ExecutorService;

public class ApproachDataAccessor extends SerializersModule {
    
    /**
     * Ignores context and executor and keeps no reference to them.
     */
    public ApproachDataAccessor(Context context, ExecutorService executor) {
    }

}
