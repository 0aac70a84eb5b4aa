package net.evviren.dictate.ui.history

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import net.evviren.dictate.Prefs
import net.evviren.dictate.TranscriptLog
import net.evviren.dictate.ui.theme.DictateTheme
import net.evviren.dictate.ui.theme.TextSecondary

/**
 * The dictation history, newest first, under one header per day. Re-read on every resume and
 * after a delete; playback of server audio stops when the screen leaves.
 */
@Composable
fun HistoryScreen() {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val scope = rememberCoroutineScope()
    val reload = remember { mutableStateOf(0) }
    val playingId = remember { mutableStateOf<String?>(null) }
    val audio = remember {
        HistoryAudioController(context.applicationContext, scope,
            onPlayingChange = { playingId.value = it },
            onError = { Toast.makeText(context, it, Toast.LENGTH_SHORT).show() })
    }
    // Entries logged while the screen was away (e.g. dictated in another app) show on return.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) reload.value++
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        ObserverDisposable(lifecycleOwner, observer)
    }
    DisposableEffect(audio) { AudioStopDisposable(audio) }

    val serverMode = remember(reload.value) { Prefs(context).backend == "server" }
    val rows = remember(reload.value) { historyRows(TranscriptLog.records(context)) }

    DictateTheme {
        Box(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
            if (rows.isEmpty()) {
                Text("No dictations yet", color = TextSecondary,
                    style = MaterialTheme.typography.bodyLarge, modifier = Modifier.align(Alignment.Center))
            } else {
                val content = HistoryItemContent(rows, serverMode, audio, context, playingId, reload)
                LazyColumn(Modifier.fillMaxSize()) {
                    items(
                        rows.size,
                        key = ItemKeyLookup({ it }, rowKeys(rows)),
                        contentType = ItemContentTypeLookup({ if (it is Row.Header) "header" else "item" }, rows),
                    ) { index ->
                        // Called through its own class: the Compose compiler gives a class that
                        // implements a composable function type no generic invoke bridge.
                        content(this, index)
                    }
                }
            }
        }
    }
}

/** Records (newest first) as rows, a [Row.Header] before each new day. */
internal fun historyRows(records: List<TranscriptLog.Entry>): List<Row> {
    val out = mutableListOf<Row>()
    var day: String? = null
    for (e in records) {
        val d = e.ts.substringBefore('T')
        if (d != day) { out += Row.Header(dayLabel(d)); day = d }
        out += Row.Item(e)
    }
    return out
}

/** "Today", "Yesterday", else e.g. "Tue, 4 Mar 2025"; an unreadable date shows as stored. */
private fun dayLabel(day: String): String {
    val fmt = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    val date = runCatching { fmt.parse(day) }.getOrNull() ?: return day
    val cal = Calendar.getInstance()
    if (fmt.format(cal.time) == day) return "Today"
    cal.add(Calendar.DAY_OF_YEAR, -1)
    if (fmt.format(cal.time) == day) return "Yesterday"
    return SimpleDateFormat("EEE, d MMM yyyy", Locale.getDefault()).format(date)
}

/**
 * Lazy-list keys (strings, as keys must fit in a Bundle), numbered when the log holds the same
 * (ts, text) twice.
 */
private fun rowKeys(rows: List<Row>): List<Any> {
    val seen = HashMap<String, Int>()
    return rows.map { row ->
        val key = when (row) {
            is Row.Header -> "day:" + row.label
            is Row.Item -> "entry:" + row.entry.ts + "\n" + row.entry.text
        }
        val n = (seen[key] ?: 0) + 1
        seen[key] = n
        if (n == 1) key else "$key#$n"
    }
}
