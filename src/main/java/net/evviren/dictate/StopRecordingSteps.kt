package net.evviren.dictate

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.util.Log
import kotlin.jvm.internal.Ref
import uniffi.dictate_mobile.DictateException
import uniffi.dictate_mobile.OverlayDone

// The main-thread steps of StopRecordingAndProcess.

private const val TAG = "OverlayService"

/** The WAV held no samples. */
fun reportNothingRecorded(service: OverlayService) {
    OverlayService.toast(service, "Nothing recorded")
}

/** The server heard no speech. */
fun reportNoServerSpeech(service: OverlayService) {
    OverlayService.toast(service, "No speech heard")
}

/** The speech-to-text provider heard no speech. */
fun reportNoProviderSpeech(service: OverlayService) {
    OverlayService.toast(service, "No speech heard")
}

/**
 * Delivers [text]: into the focused field unless delivery is "clipboard", else (or when there
 * is no field to take it) onto the clipboard, while a field that refuses it fails the delivery;
 * then settles the utterance's outcome.
 */
fun deliverText(text: String, service: OverlayService, settled: Ref.BooleanRef, id: Long) {
    val kbd = TextInserterService.instance
    val result = if (service.prefs.delivery == "clipboard") null else kbd?.insertText(text)
    val done = when {
        result?.isSuccess == true -> OverlayDone.DELIVERED
        // A failed paste fallback restores the prior clip later, which would overwrite a copy.
        result != TextInserterService.InsertResult.FAILED &&
            (kbd?.copyToClipboard(text) ?: copyToClipboard(service, text)) -> {
            OverlayService.toast(service, "Copied to clipboard")
            OverlayDone.COPIED
        }
        else -> {
            OverlayService.toast(service, "Couldn't deliver the text")
            OverlayDone.FAILED
        }
    }
    settled.element = true
    service.resolveOutcome(id, done)
}

/** The core failed; a server refusing the token sends the user to sign in again. */
fun reportDictationFailure(service: OverlayService, e: DictateException) {
    val msg = (e as? DictateException.Failed)?.msg ?: e.message.orEmpty()
    Log.w(TAG, "dictation failed: $msg")
    if (service.prefs.backend == "server" && msg.contains("HTTP 401")) {
        OverlayService.toast(service, "Sign in to dictate")
        service.startActivity(
            Intent(service, MainActivity::class.java)
                .putExtra(MainActivity.EXTRA_SIGN_IN, true)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    } else {
        OverlayService.toast(service, "Dictation failed: $msg")
    }
}

/** Any other processing error. */
fun reportProcessingError(service: OverlayService, e: Throwable) {
    OverlayService.toast(service, "Dictation failed: ${e.message ?: e.javaClass.simpleName}")
}

/** Final update: an utterance that ended with no outcome and wasn't ejected failed. */
fun finishProcessing(settled: Ref.BooleanRef, ejected: Boolean, id: Long, service: OverlayService) {
    if (!settled.element && !ejected) service.resolveOutcome(id, OverlayDone.FAILED)
    service.refreshMic()
}

/** Clipboard write when the accessibility service isn't connected. */
private fun copyToClipboard(context: Context, text: String): Boolean = try {
    val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    cm.setPrimaryClip(ClipData.newPlainText("dictation", text))
    true
} catch (t: Throwable) {
    Log.e(TAG, "copyToClipboard failed", t)
    false
}
