package one.library.commonktx.livedata

import android.os.Handler
import android.os.Looper
import android.os.Message
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * A main-thread Handler bound to a lifecycle: when the owner is destroyed its pending messages are
 * dropped, and nothing posted after that runs. Create it on the main thread.
 */
class LifecycleHandler(private val lifecycleOwner: LifecycleOwner) :
    Handler(Looper.getMainLooper()), LifecycleEventObserver {

    init {
        // LifecycleRegistry allows addObserver only on the main thread.
        lifecycleOwner.lifecycle.addObserver(this)
    }

    override fun sendMessageAtTime(msg: Message, uptimeMillis: Long): Boolean {
        // post, postDelayed and sendMessage pass through here. False tells the caller nothing was
        // queued.
        if (lifecycleOwner.lifecycle.currentState == Lifecycle.State.DESTROYED) {
            return false
        }
        return super.sendMessageAtTime(msg, uptimeMillis)
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            // A null token removes every pending callback and message of this handler.
            removeCallbacksAndMessages(null)
            source.lifecycle.removeObserver(this)
        }
    }
}
