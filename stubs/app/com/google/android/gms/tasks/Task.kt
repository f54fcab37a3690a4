// Stand-in for Google Play services Tasks (com.google.android.gms.tasks), the result type of the sign-in and push
// stand-ins. A Task here is already finished; a listener is called at once.
package com.google.android.gms.tasks

fun interface OnCompleteListener<T> {
    fun onComplete(task: Task<T>)
}

class Task<T>(private val value: T?, val exception: Exception?) {
    val isSuccessful get() = exception == null
    val result: T get() = value ?: throw IllegalStateException(exception)

    fun addOnCompleteListener(listener: OnCompleteListener<T>): Task<T> {
        // Runs at once on the calling thread here; Play services calls the listener later on the
        // main thread.
        listener.onComplete(this)
        return this
    }
}
