/*
 * Drives OverlayService end to end under Robolectric. Each test sets prefs, queues a microphone
 * source, taps the mic button to start and again to stop, then runs the main looper until a result
 * shows up: in the clipboard, a toast, the transcript log or a started activity. The source
 * provider installed in setUp gives each new AudioRecord the next queued source and pins it to
 * that recorder in an identity map. So a source must be queued before the tap that opens a
 * recorder. Audio comes from raw PCM files on disk, and network calls go to the servers that
 * StubServers starts.
 */
package net.evviren.dictate

import android.app.Application
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.media.AudioRecord
import android.os.Looper
import androidx.core.content.ContextCompat
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.util.IdentityHashMap
import net.evviren.dictate.stubs.StubAccount
import net.evviren.dictate.stubs.StubServers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowToast

/** Dictation through the service as the app starts it, the microphone fed from a real recording. */
@RunWith(RobolectricTestRunner::class)
class OverlayServiceTest {

    /** Plays [pcm] into the recorder (10x real time), then silence; [drained] once it was all read. */
    private class RawSource(private val pcm: ByteArray) : ShadowAudioRecord.AudioRecordSource {
        /**
         * Read offset into pcm. Each read advances it by the bytes copied until it reaches
         * pcm.size.
         */
        private var pos = 0
        /**
         * Volatile because it is set on the thread reading the recorder and polled by the test
         * thread in dictate.
         */
        @Volatile var drained = false
        override fun readInByteArray(audioData: ByteArray, offset: Int, size: Int, isBlocking: Boolean): Int {
            // Each read returns at most 3200 bytes after a 10 ms sleep. For 16 kHz 16-bit mono
            // that is 100 ms of sound per 10 ms, hence the 10x pace. A 32000-byte file therefore
            // takes ten reads.
            val n = minOf(size, 3200)
            Thread.sleep(10)
            // Past the end, reads keep returning full buffers of zeros rather than 0, so recording
            // continues on silence until the second tap stops it.
            if (pos >= pcm.size) {
                drained = true
                audioData.fill(0, offset, offset + n)
                return n
            }
            // The last chunk may be short: with pos = 6400 of 8000 bytes and n = 3200, take is
            // 1600.
            val take = minOf(n, pcm.size - pos)
            System.arraycopy(pcm, pos, audioData, offset, take)
            pos += take
            return take
        }
    }

    private val app: Application = ApplicationProvider.getApplicationContext()
    private val prefs = Prefs(app)
    private lateinit var controller: ServiceController<OverlayService>
    /** Sources waiting for the next recorder; each recorder keeps the one it got. */
    private val queued = ArrayDeque<ShadowAudioRecord.AudioRecordSource>()
    /**
     * Keyed by instance identity, so asking the provider again for the same recorder returns the
     * source it already got. Both this map and queued are guarded by this map's monitor.
     */
    private val assigned = IdentityHashMap<AudioRecord, ShadowAudioRecord.AudioRecordSource>()
    /**
     * Reads the live service from the controller on each use, so it is valid only after setUp has
     * built the controller.
     */
    private val service get() = controller.get()

    @Before
    fun setUp() {
        StubServers.ensureStarted()
        // All prefs are written before the service is created, so it starts with the server,
        // token, provider keys and visibility mode already in place.
        prefs.serverUrl = "http://localhost:18080"
        prefs.googleIdToken = StubAccount.idToken()
        prefs.assemblyAiKey = StubServers.ASSEMBLYAI_KEY
        prefs.openrouterKey = StubServers.OPENROUTER_KEY
        prefs.visibilityMode = VisibilityMode.ALWAYS
        // A new recorder takes the head of queued. removeFirst throws on an empty deque, so a
        // recorder opened with nothing queued fails the test.
        ShadowAudioRecord.setSourceProvider { rec -> synchronized(assigned) { assigned.getOrPut(rec) { queued.removeFirst() } } }
        // Creates the service and delivers one start command with start id 1.
        controller = Robolectric.buildService(OverlayService::class.java).create().startCommand(0, 1)
    }

    @After
    fun tearDown() {
        controller.destroy()
    }

    /**
     * Raw PCM from the installed pocketsphinx test data. readBytes throws if the file is absent.
     */
    private fun raw(name: String) = File("/usr/share/pocketsphinx/test/data/$name.raw").readBytes()

    /**
     * The condition is checked before any idling, so one that already holds returns at once.
     * Otherwise queued main-looper work and 20 ms sleeps alternate, letting background threads
     * post results, until 60 seconds pass.
     */
    private fun idleUntil(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 60_000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** Tap, let the recording play, tap. */
    private fun dictate(source: RawSource) {
        synchronized(assigned) { queued.addLast(source) }
        // The first tap must create the recorder that takes source. The second, sent only after
        // all of source was read, ends the utterance.
        service.micButton!!.performClick()
        idleUntil("the recording") { source.drained }
        service.micButton!!.performClick()
    }

    private fun clipboard(): String? =
        (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip?.getItemAt(0)?.text?.toString()

    /**
     * Normalises text for comparison: lowercase, keep only a–z and spaces, trim, and null becomes
     * empty. For example, "Go forward, 10!" becomes "go forward", since digits are dropped too.
     */
    private fun words(s: String?) = s.orEmpty().lowercase().replace(Regex("[^a-z ]"), "").trim()

    @Test
    fun serverDictationIsCopiedWithoutFieldAndLogged() {
        prefs.backend = "server"
        dictate(RawSource(raw("goforward")))
        // The colour is sampled inside the wait loop because the transcribing state lasts only
        // until delivery. A check after the loop could miss it.
        val amber = ContextCompat.getColor(app, R.color.mic_transcribing)
        var transcribingShown = false
        idleUntil("delivery") {
            transcribingShown = transcribingShown || (service.micButton!!.background as GradientDrawable).color?.defaultColor == amber
            clipboard() != null
        }
        assertTrue("the mic shows it is transcribing", transcribingShown)
        assertEquals("go forward ten meters", words(clipboard()))
        assertEquals("Copied to clipboard", ShadowToast.getTextOfLatestToast())
        // Only one dictation ran, so the log's first record is this one. It must carry the
        // server's recording id.
        val entry = TranscriptLog.records(app).first()
        assertEquals("go forward ten meters", words(entry.text))
        assertNotNull(entry.recordingId)
    }

    @Test
    fun clientDictationWithCleanupOnAndOff() {
        prefs.backend = "client"
        prefs.cleanupEnabled = false
        // The expected text shows each trigger replaced in the raw transcript. "forward" becomes
        // "ahead", and "ten meters" becomes the two-line expansion with its newline kept, with no
        // cleanup applied.
        prefs.snippets = listOf("ten meters" to "10 m\nthen left", "forward" to "ahead")
        dictate(RawSource(raw("goforward")))
        idleUntil("raw delivery") { clipboard() != null }
        assertEquals("go ahead 10 m\nthen left", clipboard())

        prefs.snippets = emptyList()
        prefs.cleanupEnabled = true
        dictate(RawSource(raw("goforward")))
        // Waits for the clipboard to differ from the first delivery, which is still there, rather
        // than for it to be non-null.
        idleUntil("cleaned delivery") { clipboard() != "go ahead 10 m\nthen left" }
        assertEquals("Go forward ten meters.", clipboard())
        // A client-mode dictation has no server recording, so its log record holds no recording
        // id.
        assertEquals(null, TranscriptLog.records(app).first().recordingId)
    }

    @Test
    fun emptyRecordingIsDismissed() {
        prefs.backend = "server"
        synchronized(assigned) {
            // Every read returns 0 bytes, so the two taps capture nothing.
            queued.addLast(object : ShadowAudioRecord.AudioRecordSource {
                override fun readInByteArray(audioData: ByteArray, offset: Int, size: Int, isBlocking: Boolean): Int {
                    Thread.sleep(10)
                    return 0
                }
            })
        }
        service.micButton!!.performClick()
        service.micButton!!.performClick()
        idleUntil("the dismissal") { ShadowToast.getTextOfLatestToast() == "Nothing recorded" }
        // Waits until the service's job list is empty, so the job has ended before the test checks
        // that nothing was copied or logged.
        idleUntil("the job's end") { service.jobs.isEmpty() }
        assertEquals(null, clipboard())
        assertTrue(TranscriptLog.records(app).isEmpty())
    }

    @Test
    fun twoUtterancesDeliverInOrder() {
        prefs.backend = "server"
        val delivered = mutableListOf<String>()
        val cm = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Appends each clipboard change as it fires, so the list's order is the order of delivery.
        cm.addPrimaryClipChangedListener { delivered += words(clipboard()) }
        dictate(RawSource(raw("goforward")))
        // Starts right after the first recording is stopped, without waiting for its delivery, so
        // both jobs can be in flight at once.
        dictate(RawSource(raw("something")))
        idleUntil("both deliveries") { delivered.size == 2 }
        assertEquals(listOf("go forward ten meters", "go somewhere and do something"), delivered)
    }

    @Test
    fun refusedTokenOpensSignIn() {
        prefs.backend = "server"
        // Keeps the token up to its last dot and swaps the part after it, a token the server
        // refuses.
        prefs.googleIdToken = StubAccount.idToken().substringBeforeLast('.') + ".refused"
        dictate(RawSource(raw("goforward")))
        var started: Intent? = null
        // nextStartedActivity removes the intent it returns, so it is kept in started the first
        // time it is seen.
        idleUntil("the sign-in") { shadowOf(app).nextStartedActivity?.also { started = it } != null }
        assertEquals(MainActivity::class.java.name, started!!.component!!.className)
        assertTrue(started!!.getBooleanExtra(MainActivity.EXTRA_SIGN_IN, false))
        // A service has no task of its own, so an activity it starts needs FLAG_ACTIVITY_NEW_TASK.
        assertTrue(started!!.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }
}
