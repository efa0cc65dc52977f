/*
 * Checks that post and postDelay actions are tied to the fragment's life. A plain post runs on the
 * next looper idle, while a delayed action that is still pending at destroy never runs, even after
 * the clock passes its delay.
 */
package one.library.commonktx

import android.app.Application
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FragmentExtTest {

    @Test
    fun pendingActionsAreDroppedWhenTheFragmentIsDestroyed() {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val fragment = Fragment()
        // The add only commits when the looper idles, so the fragment is attached before anything
        // is posted.
        controller.get().fragmentManager { add(fragment, "f") }
        shadowOf(Looper.getMainLooper()).idle()

        val runs = mutableListOf<String>()
        fragment.post { runs.add("post") }
        fragment.postDelay(1000) { runs.add("delayed") }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("post"), runs)

        controller.pause().stop().destroy()
        // Idling 2 s moves the clock past the 1000 ms delay, so the delayed action would have run
        // by now if it had not been dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(listOf("post"), runs)
    }
}
