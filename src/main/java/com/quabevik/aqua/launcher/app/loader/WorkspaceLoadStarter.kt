package com.quabevik.aqua.launcher.app.loader

import androidx.room.c0_2
import com.quabevik.aqua.launcher.app.TaskRunnable
import com.quabevik.aqua.launcher.model.Folder
import com.quabevik.aqua.launcher.model.Workspace
import io.reactivex.internal.functions.Functions
import io.reactivex.internal.operators.observable.ObservableFlatMapMaybe
import io.reactivex.internal.operators.observable.ObservableFromIterable
import java.util.Objects

class WorkspaceLoadStarter(
        session: LoadSession,
        mode: Int
) {
    val session: LoadSession

    init {
        // Both construction modes keep the same session.
        if (mode != 1) {
            this.session = session
        } else {
            this.session = session
        }
    }

    fun loadItems(folders: List<Folder>, workspace: Workspace) {
        val session = this.session
        // Raised before subscribing, so an empty folder list still counts as a load.
        session.activeCount++
        Objects.requireNonNull(folders, "source is null")
        val source = ObservableFromIterable(folders)
        @Suppress("UNCHECKED_CAST")
        val handler = WorkspaceLoadHandler(session) as io.reactivex.functions.Function<Folder, io.reactivex.MaybeSource<Any>>
        // Folders whose Maybe is empty emit nothing. With delayErrors false, the first error ends the
        // stream and skips the completion action.
        ObservableFlatMapMaybe(source, handler, false)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(c0_2(session, 19), androidx.room.e_2.H, TaskRunnable(session, workspace, 2), Functions.emptyConsumer())
    }
}
