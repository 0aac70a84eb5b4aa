package net.evviren.dictate.ui.history

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import net.evviren.dictate.TranscriptLog
import net.evviren.dictate.ui.components.ListIcon
import net.evviren.dictate.ui.theme.TextPrimary
import net.evviren.dictate.ui.theme.TextTertiary

/**
 * One history entry: its text, the time it was logged, and copy / delete actions, plus play or
 * stop when the entry has server audio.
 */
@Composable
fun HistoryItem(
    entry: TranscriptLog.Entry,
    hasAudio: Boolean,
    isPlaying: Boolean,
    onTogglePlay: () -> Unit,
    onCopy: () -> Unit,
    onDelete: () -> Unit,
) {
    Column(Modifier.fillMaxWidth().padding(start = 16.dp, end = 4.dp, top = 4.dp)) {
        Text(entry.text, color = TextPrimary, style = MaterialTheme.typography.bodyLarge,
            modifier = Modifier.padding(end = 12.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            // "2025-03-04T09:15:02" shows as "09:15"; the date is in the group header.
            Text(entry.ts.substringAfter('T').take(5), color = TextTertiary,
                style = MaterialTheme.typography.labelSmall, modifier = Modifier.weight(1f))
            if (hasAudio) {
                IconButton(onClick = onTogglePlay) {
                    if (isPlaying) ListIcon(Icons.Filled.Stop, description = "Stop playback")
                    else ListIcon(Icons.Filled.PlayArrow, description = "Play recording")
                }
            }
            IconButton(onClick = onCopy) { ListIcon(Icons.Filled.ContentCopy, description = "Copy") }
            IconButton(onClick = onDelete) { ListIcon(Icons.Filled.Delete, description = "Delete") }
        }
    }
}

/** Puts [text] on the clipboard and confirms with a short toast. */
fun copy(context: Context, text: String) {
    val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    cm.setPrimaryClip(ClipData.newPlainText("dictation", text))
    Toast.makeText(context, "Copied", Toast.LENGTH_SHORT).show()
}
