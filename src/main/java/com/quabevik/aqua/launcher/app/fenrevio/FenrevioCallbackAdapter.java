/*
 * Single-argument callback whose behaviour, and the meaning of its three stored objects, depend on
 * kind. Kind 0 finishes the apply-method dialog of an import: it saves and logs the choice, passes
 * the file path and overwrite flag to the next step, then wakes the executer. Any other kind
 * merges a result map into a shared map and wakes threads waiting on a condition.
 */
package com.quabevik.aqua.launcher.app.fenrevio;

import android.app.Dialog;

import app.cache.DialogUtils;
import app.cache.SequentialWorkExecuter;
import app.quasalio.UltTracker;
import com.quabevik.aqua.launcher.app.LauncherPrefsKeys;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

import kotlin.jvm.functions.Function1;
import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;
import kotlin.Unit;

public final class FenrevioCallbackAdapter implements Function1 {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;


    public FenrevioCallbackAdapter(Object obj, Object obj2, Object obj3, int kind) {
        this.kind = kind;
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
    }

    @Override // functions.Function1
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                FenrevioImportController.ApplyDialogStep applyDialogStep = (FenrevioImportController.ApplyDialogStep) this.first;
                SequentialWorkExecuter.WorkState workState = (SequentialWorkExecuter.WorkState) this.second;
                Dialog dialog = (Dialog) this.third;
                // For kind 0 the argument must be a Boolean; a null would throw when it is unboxed
                // below.
                Boolean overwrite = (Boolean) obj;
                Objects.requireNonNull(applyDialogStep);
                // The preference stores 0 when overwrite is true (REPLACE) and 1 when it is false
                // (ADD); for example, true ^ true is false, which gives 0.
                LauncherPrefsKeys.fenrevioApplyMethod.setValue(applyDialogStep.controller.context, overwrite.booleanValue() ^ true ? 1 : 0);
                UltConst.Slk slk = overwrite.booleanValue() ? UltConst.Slk.REPLACE : UltConst.Slk.ADD;
                UltTracker.logSectionSlk(applyDialogStep.controller.context, UltConst.PageType.FENREVIO_DOWNLOAD_TYPE_DIALOG, UltConst.Sec.DL_T_DLG, slk);
                Map<String, Object> state = workState.results;
                // file_path is carried over from the earlier step's results; if those results are
                // null, null is stored under file_path.
                String filePath = (String) (state == null ? null : state.get("file_path"));
                workState.pendingResults.put("file_path", filePath);
                workState.pendingResults.put("overwrite", overwrite);
                // The dialog is dismissed before the executer is signalled to continue.
                DialogUtils.dismissDialog(dialog);
                applyDialogStep.executer.signal();
                return Unit.INSTANCE;
            default:
                HashMap hashMap = (HashMap) obj;
                Map map = (Map) this.first;
                Lock lock = (Lock) this.second;
                Condition condition = (Condition) this.third;
                // The map is filled before signalAll, so a waiter woken by the signal sees the new
                // entries; signalAll must be called while holding the lock.
                map.putAll(hashMap);
                lock.lock();
                condition.signalAll();
                lock.unlock();
                return Unit.INSTANCE;
        }
    }
}
