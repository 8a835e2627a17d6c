/*
 * Static wrappers around Timber that take a nullable tag before each call. When a tag is given it
 * is set with Timber.tag, which applies to the next log call only, and then the priority,
 * throwable, message and format arguments are passed through unchanged. configLoggingTree replaces
 * every planted tree with ReleaseLoggingTree. After that call every message is dropped, whichever
 * wrapper is used.
 */
package com.quabevik.common.util

import timber.log.Timber

object TimberLog {

    /**
     * Removing all trees first means a tree planted earlier, such as a debug tree, no longer
     * receives messages.
     */
    @JvmStatic
    fun configLoggingTree() {
        Timber.uprootAll()

        val tree = ReleaseLoggingTree()
        Timber.plant(tree)
    }

    /**
     * The message wrappers pass message and args on as a format string with its arguments.
     */
    @JvmStatic
    fun v(tag: String?, message: String?, vararg args: Any?) {
        tag?.let { Timber.tag(it) }
        Timber.v(message, *args)
    }

    @JvmStatic
    fun d(tag: String?, message: String?, vararg args: Any?) {
        tag?.let { Timber.tag(it) }
        Timber.d(message, *args)
    }

    @JvmStatic
    fun i(tag: String?, message: String?, vararg args: Any?) {
        tag?.let { Timber.tag(it) }
        Timber.i(message, *args)
    }

    @JvmStatic
    fun w(tag: String?, message: String?, vararg args: Any?) {
        tag?.let { Timber.tag(it) }
        Timber.w(message, *args)
    }

    @JvmStatic
    fun e(tag: String?, message: String?, vararg args: Any?) {
        tag?.let { Timber.tag(it) }
        Timber.e(message, *args)
    }

    @JvmStatic
    fun wtf(tag: String?, message: String?, vararg args: Any?) {
        tag?.let { Timber.tag(it) }
        Timber.wtf(message, *args)
    }

    /**
     * priority takes the android.util.Log priority constants that Timber uses.
     */
    @JvmStatic
    fun log(tag: String?, priority: Int, message: String?, vararg args: Any?) {
        tag?.let { Timber.tag(it) }
        Timber.log(priority, message, *args)
    }

    /**
     * In these overloads the throwable is logged together with the formatted message.
     */
    @JvmStatic
    fun v(tag: String?, t: Throwable?, message: String?, vararg args: Any?) {
        tag?.let { Timber.tag(it) }
        Timber.v(t, message, *args)
    }

    @JvmStatic
    fun d(tag: String?, t: Throwable?, message: String?, vararg args: Any?) {
        tag?.let { Timber.tag(it) }
        Timber.d(t, message, *args)
    }

    @JvmStatic
    fun i(tag: String?, t: Throwable?, message: String?, vararg args: Any?) {
        tag?.let { Timber.tag(it) }
        Timber.i(t, message, *args)
    }

    @JvmStatic
    fun w(tag: String?, t: Throwable?, message: String?, vararg args: Any?) {
        tag?.let { Timber.tag(it) }
        Timber.w(t, message, *args)
    }

    @JvmStatic
    fun e(tag: String?, t: Throwable?, message: String?, vararg args: Any?) {
        tag?.let { Timber.tag(it) }
        Timber.e(t, message, *args)
    }

    @JvmStatic
    fun wtf(tag: String?, t: Throwable?, message: String?, vararg args: Any?) {
        tag?.let { Timber.tag(it) }
        Timber.wtf(t, message, *args)
    }

    @JvmStatic
    fun log(tag: String?, priority: Int, t: Throwable?, message: String?, vararg args: Any?) {
        tag?.let { Timber.tag(it) }
        Timber.log(priority, t, message, *args)
    }

    /**
     * In these overloads only the throwable is logged, and Timber takes its text from the stack
     * trace.
     */
    @JvmStatic
    fun v(tag: String?, t: Throwable?) {
        tag?.let { Timber.tag(it) }
        Timber.v(t)
    }

    @JvmStatic
    fun d(tag: String?, t: Throwable?) {
        tag?.let { Timber.tag(it) }
        Timber.d(t)
    }

    @JvmStatic
    fun i(tag: String?, t: Throwable?) {
        tag?.let { Timber.tag(it) }
        Timber.i(t)
    }

    @JvmStatic
    fun w(tag: String?, t: Throwable?) {
        tag?.let { Timber.tag(it) }
        Timber.w(t)
    }

    @JvmStatic
    fun e(tag: String?, t: Throwable?) {
        tag?.let { Timber.tag(it) }
        Timber.e(t)
    }

    @JvmStatic
    fun wtf(tag: String?, t: Throwable?) {
        tag?.let { Timber.tag(it) }
        Timber.wtf(t)
    }

    @JvmStatic
    fun log(tag: String?, priority: Int, t: Throwable?) {
        tag?.let { Timber.tag(it) }
        Timber.log(priority, t)
    }

    /**
     * A tree that discards everything it receives.
     */
    class ReleaseLoggingTree : Timber.Tree() {
        override fun log(priority: Int, tag: String?, message: String, t: Throwable?) = Unit
        /**
         * Since isLoggable returns false, Timber skips the message before formatting it, so log is
         * never reached through the normal path.
         */
        override fun isLoggable(tag: String?, priority: Int) = false
    }
}
