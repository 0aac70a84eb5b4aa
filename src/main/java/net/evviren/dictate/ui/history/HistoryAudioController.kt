package net.evviren.dictate.ui.history

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.util.Log
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.evviren.dictate.GoogleAuth
import net.evviren.dictate.Prefs

/**
 * Streams recorded audio from the server's recordings endpoint,
 * sending a bearer token from GoogleAuth when one is available.
 * One recording plays at a time — starting another stops the current one.
 * [onPlayingChange] receives the playing id once playback is set up,
 * or null when playback stops.
 */
class HistoryAudioController(
    private val appContext: Context,
    private val scope: CoroutineScope,
    private val onPlayingChange: (String?) -> Unit,
    private val onError: (String) -> Unit,
) {
    private var player: MediaPlayer? = null
    private var playingId: String? = null

    /**
     * Start playback, stop it when it's already this recording's,
     * or switch from another recording to this one.
     */
    fun toggle(recordingId: String) {
        if (playingId == recordingId) {
            stop()
            return
        }
        // Release any other recording's player before the new one is built, so only one plays at a
        // time.
        stop()
        scope.launch { start(recordingId) }
    }

    private suspend fun start(recordingId: String) {
        val prefs = Prefs(appContext)
        val url = prefs.serverUrl.trimEnd('/') +
            "/recordings/$recordingId/audio"
        // Without a token the request goes out with no Authorization header. A fetch cancelled
        // with the screen ends the start.
        val token = runCatching { GoogleAuth.validToken(appContext, prefs) }
            .onFailure { if (it is CancellationException) throw it }.getOrNull()
        val headers = token?.let { mapOf("Authorization" to "Bearer $it") }.orEmpty()
        try {
            // Another start may have built its player while this one fetched its token; release
            // it, so only one plays.
            stop()
            MediaPlayer().apply {
                // Stored first, so fail() releases it if setup throws.
                player = this
                setDataSource(appContext, Uri.parse(url), headers)
                setOnCompletionListener { this@HistoryAudioController.stop() }
                setOnErrorListener { _, what, extra ->
                    Log.w(TAG, "playback error what=$what extra=$extra for $recordingId")
                    fail("Couldn't play audio")
                    // Returning true marks the error handled, so the completion listener does not
                    // also fire.
                    true
                }
                prepareAsync()
                setOnPreparedListener { it.start() }
            }
            // Set only after setup succeeds; if setup throws, fail()'s stop() sends no null
            // change.
            playingId = recordingId
            withContext(Dispatchers.Main) { onPlayingChange(recordingId) }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            Log.w(TAG, "failed to start playback for $recordingId", e)
            fail("Couldn't play audio")
        }
    }

    fun stop() {
        player?.let {
            // Each call is guarded, since stop() throws in some player states, such as after an
            // error.
            runCatching { it.stop() }
            runCatching { it.release() }
        }
        player = null
        // Notify only on a real change, so stopping while idle sends no null.
        if (playingId != null) {
            playingId = null
            onPlayingChange(null)
        }
    }

    private fun fail(msg: String) {
        // Playback is torn down and listeners told first, then the error is reported.
        stop()
        onError(msg)
    }

    companion object {
        private const val TAG = "HistoryAudio"
    }
}
