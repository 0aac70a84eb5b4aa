package net.evviren.dictate

import android.os.SystemClock
import android.util.Log
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import uniffi.dictate_mobile.*

/** The coroutine body launched by OverlayService.stopRecordingAndProcess: transcribe the captured WAV, hand the result back to the main thread and release the delivery ticket. */
internal class StopRecordingAndProcess(
    private val wav: ByteArray,
    private val utteranceScreenTerms: List<String>,
    private val service: OverlayService,
    private val processingStart: Long,
    private val clientModel: String,
    private val id: Long,
) {
    /** The server's id of the stored recording, for the history entry. */
    private var recordingId: String? = null

    suspend operator fun invoke() {
        // Set to true as soon as an outcome is resolved. finish passes it to finishProcessing,
        // so the final update can tell whether any outcome was reached.
        val settled = Ref.BooleanRef()
        try {
            val text = recognize(settled) ?: return
            // Logged before waiting for the delivery turn, so the transcript is kept even if the
            // job is cancelled while it waits.
            TranscriptLog.append(service, text, recordingId)
            // The delivery ticket taken here is returned in finish on every path, including
            // failure and cancellation.
            awaitDeliveryTurn(id.toULong())
            service.delivering.add(id)
            withContext(Dispatchers.Main) {
                deliverText(text, service, settled, id)
            }
        } catch (e: DictateException) {
            settle(settled, service, id, OverlayDone.FAILED)
            withContext(Dispatchers.Main) { reportDictationFailure(service, e) }
        } catch (e: CancellationException) {
            // Rethrown before the Throwable branch so cancellation is not reported as a processing
            // error. The outcome stays unsettled, and finish still runs.
            throw e
        } catch (e: Throwable) {
            Log.e(TAG, "processing error", e)
            settle(settled, service, id, OverlayDone.FAILED)
            withContext(Dispatchers.Main) { reportProcessingError(service, e) }
        } finally {
            finish(settled)
        }
    }

    /** What to deliver: the cleaned text or the raw transcript. Null means the utterance was dropped (empty audio or empty transcription) and the clip has been told to DISMISS. */
    private suspend fun recognize(settled: Ref.BooleanRef): String? {
        // Only a WAV header, no samples: nothing to transcribe.
        if (wav.size <= 44) {
            settle(settled, service, id, OverlayDone.DISMISSED)
            withContext(Dispatchers.Main) { reportNothingRecorded(service) }
            return null
        }
        // Add this utterance's screen terms to the vocabulary when there are any.
        val vocabulary =
            if (utteranceScreenTerms.isEmpty()) {
                service.prefs.vocabulary
            } else {
                (service.prefs.vocabulary + utteranceScreenTerms).distinct()
            }
        // Remote server backend.
        if (service.prefs.backend == "server") {
            // The token may be null. The request is still sent, and the log line records only
            // whether a token was present.
            val token = GoogleAuth.validToken(service, service.prefs)
            Log.i(
                TAG,
                "server transcribe: url=${service.prefs.serverUrl} token=${token != null} wav=${wav.size}B",
            )
            val result =
                transcribeRemote(
                    service.prefs.serverUrl,
                    token,
                    wav,
                    service.prefs.candidateLanguages,
                    vocabulary,
                )
            Log.i(TAG, "server transcribe returned: textLen=${result.text.length}")
            if (result.text.isBlank()) {
                settle(settled, service, id, OverlayDone.DISMISSED)
                withContext(Dispatchers.Main) { reportNoServerSpeech(service) }
                return null
            }
            // This is elapsed monotonic milliseconds since processing began, for example 5200
            // minus 1200 gives 4000. It is recorded only for non-blank server results.
            recordEta("server", (SystemClock.elapsedRealtime() - processingStart).toULong())
            recordingId = result.recordingId
            return result.text
        }
        val snippets = service.prefs.snippets.map { (trigger, replacement) -> Snippet(trigger, replacement) }
        val result =
            processDictation(
                clientModel,
                wav,
                service.prefs.candidateLanguages,
                vocabulary,
                true,
                "batch",
                service.prefs.cleanupPrompt,
                service.prefs.formatMarkdown,
                service.prefs.cleanupModel,
                snippets,
            )
        if (result.rawText.isBlank()) {
            // No speech recognized: dismiss the clip.
            settle(settled, service, id, OverlayDone.DISMISSED)
            withContext(Dispatchers.Main) { reportNoProviderSpeech(service) }
            return null
        }
        // Deliver the cleaned text when cleanup is enabled, otherwise the raw transcript.
        return if (service.prefs.cleanupEnabled) result.cleanedText else result.rawText
    }

    /** Mark [settled] and resolve the clip's outcome. */
    private suspend fun settle(
        settled: Ref.BooleanRef,
        service: OverlayService,
        id: Long,
        done: OverlayDone,
    ) {
        // The flag is set before resolveOutcome, so finish sees it as settled even if
        // resolveOutcome throws.
        settled.element = true
        service.resolveOutcome(id, done)
    }

    private suspend fun finish(settled: Ref.BooleanRef) {
        // Return the delivery ticket on every path.
        completeDelivery(id.toULong())
        val ejected = service.ejected.remove(id)
        service.jobs.remove(id)
        service.delivering.remove(id)
        service.processingSince.remove(id)
        service.processingEta.remove(id)
        // Hide the panel once no job is left.
        service.busy = service.jobs.isNotEmpty()
        service.main.postDelayed(service.deactivatePanel, PANEL_DEACTIVATE_DELAY_MS)
        // Final update on the main thread, run even when the job was cancelled.
        withContext(NonCancellable + Dispatchers.Main) {
            finishProcessing(settled, ejected, id, service)
        }
    }

    private companion object {
        /** Delay before hiding the panel after a job finishes. */
        private const val PANEL_DEACTIVATE_DELAY_MS = 3500L

        /** Tag for the off-main processing log lines. */
        private const val TAG = "OverlayService"
    }
}
