// Stand-in for Google Play services' Task (com.google.android.gms.tasks): a finished result or
// failure whose listeners run on the main thread, as Play services runs them. Only the members
// the app calls.
package com.google.android.gms.tasks

import android.os.Handler
import android.os.Looper

fun interface OnSuccessListener<TResult> {
    fun onSuccess(result: TResult)
}

fun interface OnFailureListener {
    fun onFailure(e: Exception)
}

class Task<TResult> private constructor(private val outcome: Result<TResult>) {

    fun addOnSuccessListener(listener: OnSuccessListener<TResult>): Task<TResult> {
        outcome.onSuccess { main.post { listener.onSuccess(it) } }
        return this
    }

    fun addOnFailureListener(listener: OnFailureListener): Task<TResult> {
        outcome.onFailure { e -> main.post { listener.onFailure(e as? Exception ?: RuntimeException(e)) } }
        return this
    }

    companion object {
        private val main = Handler(Looper.getMainLooper())

        /** A task holding what [work] returns, or what it throws. */
        fun <T> of(work: () -> T): Task<T> = Task(runCatching(work))
    }
}
