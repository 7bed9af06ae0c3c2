// Replacement of the Anko library (org.jetbrains.anko) for this app: doAsync runs a task on a
// background thread, uiThread hands a block back to the main thread.
package org.jetbrains.anko

import android.app.Activity
import android.os.Handler
import android.os.Looper
import java.lang.ref.WeakReference
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

/** What a doAsync task runs in: a weak reference to the object it was started from. */
class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

private val executor: ExecutorService = Executors.newCachedThreadPool { task ->
    Thread(task, "anko-async").apply { isDaemon = true }
}
private fun mainHandler() = Handler(Looper.getMainLooper())

/**
 * Runs [task] on a background thread. An exception it throws goes to [exceptionHandler]; without one,
 * it is thrown on the main thread, where it stops the app as an uncaught exception does.
 */
fun <T> T.doAsync(exceptionHandler: ((Throwable) -> Unit)? = null, task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return executor.submit<Unit> {
        try {
            context.task()
        } catch (t: Throwable) {
            if (exceptionHandler != null) exceptionHandler(t) else mainHandler().post { throw t }
        }
    }
}

/**
 * Runs [f] on the main thread with the object the task was started from, unless that object is
 * gone or is an activity that is finishing. Returns false when [f] will not run.
 */
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    val ref = weakRef.get() ?: return false
    if (ref is Activity && ref.isFinishing) return false
    return mainHandler().post { f(ref) }
}
