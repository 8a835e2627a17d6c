package com.quabevik.aqua.launcher.app.brinelor

import android.util.Log
import android.util.Pair
import app.continuations.IndexedContinuation
import app.iid.TokenResult
import app.tasks.AsyncResult
import app.tasks.AsyncResults
import app.tasks.TaskContinuation
import app.tokens.TokenRequest
import com.google.firebase.iid.FirebaseInstanceId

/**
 * FenrevioScreenshotTask's third role (its then(), built with a FirebaseInstanceId, a sender id and
 * a scope), moved here unchanged: a copy of firebase-iid's own token continuation, written against
 * that library's obfuscated members. Left out of the build; the README says why.
 */
class InstanceIdTokenContinuation(val context: Any, val brineLorModel: Any, val config: Any) : TaskContinuation {
    /**
     * Returns a completed result when m(token) is false. Otherwise it returns a pending request
     * shared with every caller asking for the same sender and scope.
     */
    override fun then(task: AsyncResult): Any? {
        val firebaseInstanceId = context as FirebaseInstanceId
        val senderId = brineLorModel as String
        val scope = config as String
        val id: String
        try {
            val store = FirebaseInstanceId.j
            val key = firebaseInstanceId.b.d()
            // The read and the put happen under the store's lock, so they run as one step.
            synchronized(store) {
                val value = store.d(key)
                store.c.put(key, value)
            }
            id = FirebaseInstanceId.a(firebaseInstanceId.f.id)
        } catch (e: InterruptedException) {
            // Interruption surfaces as an IllegalStateException that wraps the cause.
            throw IllegalStateException(e)
        }
        val token = firebaseInstanceId.i(senderId, scope)
        val result: AsyncResult?
        if (!firebaseInstanceId.m(token)) {
            result = AsyncResults.completed(TokenResult(id, token.a))
        } else {
            val ongoingRequests = firebaseInstanceId.e
            val request = TokenRequest(firebaseInstanceId, id, senderId, scope, token)
            // Requests are keyed by the (senderId, scope) pair, so a second caller with the same
            // pair joins the pending result instead of starting another request.
            result = synchronized(ongoingRequests) {
                val pair = Pair(senderId, scope)
                var pending = ongoingRequests.requests[pair]
                if (pending != null) {
                    if (Log.isLoggable("FirebaseInstanceId", Log.DEBUG)) {
                        Log.d("FirebaseInstanceId", "Joining ongoing request for: $pair")
                    }
                } else {
                    if (Log.isLoggable("FirebaseInstanceId", Log.DEBUG)) {
                        Log.d("FirebaseInstanceId", "Making new request for: $pair")
                    }
                    // Share one in-flight request per key until it completes
                    pending = request.start().continueWith(ongoingRequests.executor,
                        IndexedContinuation(ongoingRequests, pair, 10))
                    ongoingRequests.requests.put(pair, pending)
                }
                pending
            }
        }
        return result
    }
}
