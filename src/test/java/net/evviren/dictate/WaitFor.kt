package net.evviren.dictate

import android.os.Looper
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until [condition] holds, failing after ten seconds. */
internal fun waitFor(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        assertTrue("timed out", System.currentTimeMillis() < deadline)
        Thread.sleep(20)
    }
}
