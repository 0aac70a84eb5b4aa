/*
 * Runs the native core's generated Kotlin bindings on the plain JVM and checks the results the app
 * relies on. The settings schema is matched against the app's own enums. Deliveries must be
 * released in id order. An HTTP error must arrive as DictateException.Failed with its status, and
 * a dictation without a key must fail. The overlay's hit test must find each circle in its slot
 * and drop finished circles after their linger time.
 */
package uniffi.dictate_mobile

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.Collections
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import net.evviren.dictate.TriggerMode
import net.evviren.dictate.VisibilityMode
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test

/** The native core through the Kotlin bindings, called as the app calls them (no Android needed). */
class NativeCoreTest {

    /**
     * Runs both before and after each test, so ids started in one test (1, 2, 7, 8) are not still
     * pending when the next test begins.
     */
    @Before
    @After
    fun forgetDeliveries() = resetDelivery()

    @Test
    fun schemaHasAFieldForEverySettingsBinderKey() {
        // Maps each field by its key across all sections; if two fields share a key, associateBy
        // keeps the last one.
        val fields = settingsSchema().sections.flatMap { it.fields }.associateBy { it.key }
        for (key in listOf("press_enter", "sound_enabled", "cleanup_enabled", "screen_context_enabled", "format_markdown")) {
            assertTrue(key, fields[key]?.kind is SettingKind.Toggle)
        }
        // A key that is missing or not a Select fails with a cast exception rather than an
        // assertion message.
        fun options(key: String) = (fields[key]?.kind as SettingKind.Select).options.map { it.value }
        // Every option must be a value Prefs understands, else choosing it stores a default instead.
        options("visibility_mode").forEach { assertEquals(it, VisibilityMode.fromKey(it).key) }
        // The round trip must give back the same string; an unknown option would come back as the
        // enum's fallback key and fail here.
        options("trigger_mode").forEach { assertEquals(it, TriggerMode.fromKey(it).key) }
        assertEquals(listOf("insert", "clipboard"), options("delivery"))
        // valueOf throws IllegalArgumentException when no constant matches, so an option "fast"
        // needs a Preference.FAST.
        options("model_preference").forEach { Preference.valueOf(it.uppercase()) }
    }

    @Test
    fun deliveriesGoInIdOrderWhenTheLaterOneFinishesFirst() = runBlocking {
        // Both ids are registered in order before either waits, so id 2's turn depends on id 1
        // completing.
        overlayStart(1UL)
        overlayStart(2UL)
        // Synchronized because the IO worker and the runBlocking thread both append to it.
        val order = Collections.synchronizedList(mutableListOf<Int>())
        // Runs on the IO pool because waiting for id 2's turn is expected to hold its thread, and
        // runBlocking's single thread must stay free to deliver id 1.
        val second = async(Dispatchers.IO) {
            awaitDeliveryTurn(2UL)
            order.add(2)
            completeDelivery(2UL)
        }
        // Gives id 2 time to finish if ordering were not enforced; this check only works by
        // timing.
        delay(300)
        assertFalse("id 2 must wait for id 1", second.isCompleted)
        awaitDeliveryTurn(1UL)
        order.add(1)
        completeDelivery(1UL)
        // Bounds the wait so that a lost wake-up fails the test instead of hanging it.
        withTimeout(5000) { second.await() }
        assertEquals(listOf(1, 2), order)
    }

    @Test
    fun serverErrorReachesKotlinAsFailedWithItsStatus() = runBlocking {
        var auth: String? = null
        // Port 0 lets the OS pick a free port; the URL reads it back from server.address.port.
        val server = HttpServer.create(InetSocketAddress("localhost", 0), 0).apply {
            createContext("/v1/drive") { ex ->
                auth = ex.requestHeaders.getFirst("Authorization")
                val body = "drive not configured".toByteArray()
                ex.sendResponseHeaders(503, body.size.toLong())
                ex.responseBody.use { it.write(body) }
            }
            start()
        }
        try {
            driveStatus("http://localhost:${server.address.port}", "token-1")
            fail("no exception")
        } catch (e: DictateException.Failed) {
            // The binding's own msg field must begin with the status line, for example "HTTP 503
            // ...".
            assertTrue(e.msg, e.msg.startsWith("HTTP 503"))
            // The Throwable message must carry the status too, so code that only logs e.message
            // still shows it.
            assertTrue(e.message!!.contains("503"))
        } finally {
            server.stop(0)
        }
        // Checked after finally, so the server is stopped even when the request throws something
        // unexpected.
        assertEquals("Bearer token-1", auth)
    }

    @Test
    fun clientDictationWithoutKeyFails() = runBlocking {
        // An empty key stands for no key, so the dictation must fail before any audio matters.
        setApiKey("assemblyai", "")
        try {
            processDictation(null, ByteArray(100), listOf("en"), emptyList(), true, "batch", null, false, defaultCleanupModel(), emptyList())
            fail("no exception")
        } catch (e: DictateException.Failed) {
            assertTrue(e.msg, e.msg.contains("key"))
        }
    }

    @Test
    fun hitTestFindsTheCircleInItsSlot() {
        // The column OverlayPanel sizes at density 2: 72 dp wide, 68 dp (136 px) per slot, 3 slots.
        overlayGlResize(144u, 408u, 2f)
        overlaySetIndicatorVertical(true)
        overlayStart(7UL)
        overlayStart(8UL)
        // At 144 by 408 px, slot 0 spans y 0 to 136 with its centre at (72, 68), so that point is
        // circle 7's centre.
        assertEquals(7UL, overlayHitTest(72f, 68f))
        // y 210 lies in slot 1 (136 to 272), 8 px right and 6 px below its centre (72, 204).
        assertEquals(8UL, overlayHitTest(80f, 210f))
        assertNull("empty third slot", overlayHitTest(72f, 340f))
        assertNull("slot corner is outside the circle", overlayHitTest(2f, 2f))
        overlaySetIndicatorVertical(false)
        // Laid out horizontally, slot 1's centre moves to x 136 + 68 = 204, with y at half of 408.
        assertEquals(8UL, overlayHitTest(204f, 204f))
        // A finished circle leaves once the renderer's clock has passed its linger time.
        overlayDone(7UL, OverlayDone.DELIVERED)
        overlayDone(8UL, OverlayDone.COPIED)
        // At clock 100 both circles are still shown in their done states.
        overlayGlFrame(100f)
        assertTrue(overlayDebug(), overlayDebug().contains("7:done(delivered)"))
        overlayGlFrame(2000f)
        // By clock 2000 circle 8, finished as COPIED, has also left, so its slot is empty.
        assertNull(overlayHitTest(204f, 204f))
    }
}
