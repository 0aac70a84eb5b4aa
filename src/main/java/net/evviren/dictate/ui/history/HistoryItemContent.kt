/*
 * Renders one history row by index: a date header, or a transcript item wired to playback, copy
 * and delete actions. Deleting removes the entry through TranscriptLog, then increments the shared
 * reload counter so composables reading it recompose.
 */
package net.evviren.dictate.ui.history

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import net.evviren.dictate.TranscriptLog
import net.evviren.dictate.ui.components.HistoryDateGroup

internal class HistoryItemContent(
    private val items: List<Row>,
    private val serverMode: Boolean,
    private val audio: HistoryAudioController,
    private val context: Context,
    private val playingId: MutableState<String?>,
    private val reload: MutableState<Int>,
) : @Composable (LazyItemScope, Int) -> Unit {
  /**
   * An entry without a recording id never shows as playing, because the null check stops null from
   * matching null when nothing plays. Its play toggle does nothing.
   */
  @Composable
  override fun invoke(scope: LazyItemScope, index: Int) = when (val row = items[index]) {
    is Row.Header -> HistoryDateGroup(row.label, Modifier.fillMaxWidth())
    is Row.Item -> HistoryItem(
      entry = row.entry,
      hasAudio = serverMode && row.entry.recordingId != null,
      isPlaying = playingId.value != null && playingId.value == row.entry.recordingId,
      onTogglePlay = { row.entry.recordingId?.let { audio.toggle(it) } },
      onCopy = { copy(context, row.entry.text) },
      onDelete = {
        TranscriptLog.delete(context, row.entry.ts, row.entry.text)
        reload.value++
      },
    )
  }
}
