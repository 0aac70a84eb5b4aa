/*
 * Stops history audio playback when the owning Compose disposable effect is disposed.
 */
package net.evviren.dictate.ui.history

import androidx.compose.runtime.DisposableEffectResult

class AudioStopDisposable(
    private val audio: HistoryAudioController,
) : DisposableEffectResult {
  override fun dispose(): Unit = audio.stop()
}
