// Stand-in for LitePal, written from the callers in this project: runs an update/delete on a
// background thread and reports the affected row count to the listener on the main thread.
package org.litepal.crud.async

import android.os.Handler
import android.os.Looper
import org.litepal.crud.callback.UpdateOrDeleteCallback

class UpdateOrDeleteExecutor internal constructor(work: () -> Int) {
    private var callback: UpdateOrDeleteCallback? = null
    private var rows: Int? = null

    init {
        Thread {
            val r = work()
            synchronized(this) { rows = r; callback }?.let { deliver(it, r) }
        }.start()
    }

    /** The callback runs once the work is done, also when it finished before listen was called. */
    fun listen(callback: UpdateOrDeleteCallback) {
        synchronized(this) { this.callback = callback; rows }?.let { deliver(callback, it) }
    }

    private fun deliver(cb: UpdateOrDeleteCallback, r: Int) {
        Handler(Looper.getMainLooper()).post { cb.onFinish(r) }
    }
}
