/*
 * Calls the uniffi bindings directly against StubServers, with a real recording wrapped as WAV. It
 * covers server transcription and fetching the stored audio back, client-side transcription and
 * cleanup with provider keys, the settings document's revisions and learned vocabulary, and the
 * errors for a forged token or a wrong key. setApiKey changes state shared by later calls, so a
 * test that swaps a key restores it.
 */
package net.evviren.dictate.stubs

import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import uniffi.dictate_mobile.DictateException
import uniffi.dictate_mobile.defaultCleanupModel
import uniffi.dictate_mobile.processDictation
import uniffi.dictate_mobile.setApiKey
import uniffi.dictate_mobile.settingsPull
import uniffi.dictate_mobile.settingsPush
import uniffi.dictate_mobile.transcribeRemote

/** The stand-in servers driven through the app's bindings, with a real recording. */
class StubServersTest {
    private val url = StubServers.SERVER_URL
    /**
     * A token the StubAccount issues and the servers accept. The error test derives a forged one
     * from it.
     */
    private val token = StubAccount.idToken()

    @Before
    fun start() = StubServers.ensureStarted()

    @Test
    fun serverTranscribesTheRecordingAndKeepsItsAudio() = runBlocking {
        val wav = goForward()
        val result = transcribeRemote(url, token, wav, listOf("en"), emptyList())
        assertEquals("go forward ten meters", words(result.text))
        assertFalse(result.cleanupFailed)
        // The returned recording id names the stored audio. Fetching it with the same bearer token
        // must return the uploaded bytes unchanged, WAV header included.
        val conn = URL("$url/recordings/${result.recordingId!!}/audio").openConnection() as HttpURLConnection
        conn.setRequestProperty("Authorization", "Bearer $token")
        assertEquals(200, conn.responseCode)
        assertArrayEquals(wav, conn.inputStream.readBytes())
    }

    @Test
    fun clientBackendTranscribesAndCleansUpWithTheKeys() = runBlocking {
        setApiKey("assemblyai", StubServers.ASSEMBLYAI_KEY)
        setApiKey("openrouter", StubServers.OPENROUTER_KEY)
        // processDictation runs with the keys set just above.
        val result = processDictation(null, goForward(), listOf("en"), emptyList(), true, "batch", null, false, defaultCleanupModel(), emptyList())
        assertEquals("go forward ten meters", result.rawText)
        assertEquals("Go forward ten meters.", result.cleanedText)
        assertEquals("ok", result.cleanupStatus)
    }

    @Test
    fun pushThenPullKeepsRevisionOrderAndLearnsOnlyNewTerms() = runBlocking {
        val base = settingsPull(url, token)
        val pushed = settingsPush(url, token, base.copy(vocabulary = listOf("Forward"), vocabularyAuto = emptyList(), vocabularyBlocked = listOf("ten")))
        // A push must raise the revision by exactly one, and a later pull must report that same
        // revision.
        assertEquals(base.revision + 1, pushed.revision)
        assertEquals(pushed.revision, settingsPull(url, token).revision)

        // Terms sent with a dictation are learned when said, unless manual or blocked.
        transcribeRemote(url, token, goForward(), listOf("en"), listOf("forward", "Ten", "meters", "Robolectric"))
        val pulled = settingsPull(url, token)
        assertTrue(pulled.revision > pushed.revision)
        assertEquals(listOf("meters"), pulled.vocabularyAuto)
        // Effective vocabulary lists manual terms, then auto ones.
        assertEquals(listOf("Forward", "meters"), pulled.effectiveVocabulary)
    }

    @Test
    fun rejectedTokenAndKeyReachKotlinAsFailed() = runBlocking {
        // Swaps the part after the last dot; the server must reject the result with 401.
        val forged = token.substringBeforeLast('.') + ".forged"
        val tokenError = runCatching { settingsPull(url, forged) }.exceptionOrNull()
        // Both failures must surface as DictateException.Failed whose message contains the 401
        // status.
        assertTrue("$tokenError", tokenError is DictateException.Failed && "401" in tokenError.msg)
        setApiKey("assemblyai", "wrong-key")
        try {
            val keyError = runCatching {
                processDictation(null, goForward(), listOf("en"), emptyList(), false, "batch", null, false, defaultCleanupModel(), emptyList())
            }.exceptionOrNull()
            assertTrue("$keyError", keyError is DictateException.Failed && "401" in keyError.msg)
        } finally {
            // Restores the valid key so later calls through setApiKey's shared state still
            // authenticate.
            setApiKey("assemblyai", StubServers.ASSEMBLYAI_KEY)
        }
    }

    private fun words(text: String) = text.lowercase().replace(Regex("[^a-z ]"), "").trim()

    /** pocketsphinx-testdata's recording, 16 kHz mono s16le, in a WAV header. */
    private fun goForward() = wav(File("/usr/share/pocketsphinx/test/data/goforward.raw").readBytes())

    /**
     * Builds the standard 44-byte WAV header. The RIFF size is 36 plus the data length, which is
     * the file size minus 8. The fmt chunk is 16 bytes: PCM format 1, one channel, 16000 Hz, byte
     * rate 32000 (16000 × 2), block align 2, 16 bits. Then comes the data chunk. For example,
     * 32000 bytes of PCM give a 32044-byte array with a RIFF size of 32036.
     */
    private fun wav(pcm: ByteArray): ByteArray = ByteBuffer.allocate(44 + pcm.size).order(ByteOrder.LITTLE_ENDIAN).apply {
        put("RIFF".toByteArray()).putInt(36 + pcm.size).put("WAVEfmt ".toByteArray())
        putInt(16).putShort(1).putShort(1).putInt(16000).putInt(32000).putShort(2).putShort(16)
        put("data".toByteArray()).putInt(pcm.size).put(pcm)
    }.array()
}
