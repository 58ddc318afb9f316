// Plain stand-ins for the renlarix SDK's thread helpers that com.renlarix's files call.
package com.renlarix.sdk.concurrency

import android.os.Handler
import android.os.Looper
import com.renlarix.sdk.StabilityHelper

enum class Schedulers { MAIN, IO }

/** MAIN posts [block] to the main thread, IO runs it on a thread of its own. */
fun runOnScheduler(scheduler: Schedulers, block: () -> Unit) {
    when (scheduler) {
        Schedulers.MAIN -> Handler(Looper.getMainLooper()).post(block)
        Schedulers.IO -> Thread(block, "renlarix-io").apply { isDaemon = true }.start()
    }
}

/** Runs [block] on the main thread, at once when called there; what it throws is logged. */
fun safelyRunOnMainThread(block: () -> Unit) {
    val safe = Runnable {
        try {
            block()
        } catch (e: Throwable) {
            StabilityHelper.logException("safelyRunOnMainThread", e)
        }
    }
    if (Looper.myLooper() == Looper.getMainLooper()) safe.run() else Handler(Looper.getMainLooper()).post(safe)
}
