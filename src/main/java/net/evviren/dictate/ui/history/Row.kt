package net.evviren.dictate.ui.history

import net.evviren.dictate.TranscriptLog

/**
 * Flat list rows for the LazyColumn: a date [Header] followed by its [Item]s.
 */
internal sealed interface Row {
  /**
   * Data class equality makes two headers with the same label equal.
   */
  data class Header(val label: String) : Row

  data class Item(val entry: TranscriptLog.Entry) : Row
}
