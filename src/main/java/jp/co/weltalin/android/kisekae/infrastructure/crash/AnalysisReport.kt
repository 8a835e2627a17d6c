/*
 * Wraps an optional cause in a Throwable whose message combines an issue number, an optional
 * message and the cause's class and message. It captures no stack of its own and reports the
 * cause's stack trace instead, so printed output is its own message line followed by the cause's
 * full trace.
 */
package jp.co.weltalin.android.kisekae.infrastructure.crash

import java.io.PrintStream
import java.io.PrintWriter

class AnalysisReport(
    issueId: Int,
    message: String? = null,
    private val throwable: Throwable? = null
) : Throwable(
    message = format(
        issueId = issueId,
        message = message,
        throwable = throwable
    )
) {

    override fun printStackTrace(stream: PrintStream) {
        stream.println(this)
        (throwable as java.lang.Throwable?)?.printStackTrace(stream)
    }

    override fun printStackTrace(writer: PrintWriter) {
        writer.println(this)
        (throwable as java.lang.Throwable?)?.printStackTrace(writer)
    }

    override fun fillInStackTrace(): Throwable {
        return this
    }

    override fun getStackTrace(): Array<StackTraceElement> {
        val stackTrace = throwable?.stackTrace
        if (stackTrace != null) {
            return stackTrace
        }
        // fillInStackTrace above captures nothing, so the own stack is empty.
        return emptyArray()
    }

    override fun toString(): String = message ?: this::class.java.name

    companion object {
        /**
         * For issueId 2, message "SEARCH_ACTIVITY" and IllegalStateException("x"), this yields
         * "【issue#2】SEARCH_ACTIVITY java.lang.IllegalStateException: x"; with neither message nor
         * throwable, it yields only the bracketed tag.
         */
        fun format(issueId: Int, message: String? , throwable: Throwable?): String {
            val builder = StringBuilder()
            builder.append("【issue#$issueId】")
            if (message != null) {
                builder.append(message)
                builder.append(" ")
            }
            if (throwable != null) {
                builder.append(throwable::class.java.name)
                builder.append(": ")
                builder.append(throwable.message)
            }
            return builder.toString()
        }
    }
}
