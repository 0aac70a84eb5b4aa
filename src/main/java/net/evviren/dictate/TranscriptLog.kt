/*
 * Keeps a local JSON-lines history of dictated text in the app's files directory. Each append
 * rewrites the whole file with the new line added and keeps only the newest 500 lines. records and
 * entries read the file back newest first. delete rewrites the file without the first line whose
 * ts and text match.
 */
package net.evviren.dictate

import android.content.Context
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONObject

/**
 * Lokální historie nadyktovaného textu — JSONL v interním úložišti, drží se
 * posledních 500 řádků.
 */
object TranscriptLog {

    data class Entry(val ts: String, val text: String, val recordingId: String?)

    private fun file(c: Context) = File(c.filesDir, "history.jsonl")

    fun append(c: Context, text: String, recordingId: String? = null) {
        if (text.isBlank()) return
        /**
         * Local time to the second with no zone, so two appends within one second share a ts.
         */
        val ts = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(Date())
        val obj = JSONObject().put("ts", ts).put("text", text)
        if (!recordingId.isNullOrBlank()) obj.put("recording_id", recordingId)
        val f = file(c)
        val lines = (if (f.exists()) f.readLines() else emptyList()) + obj.toString()
        /**
         * With 500 lines already stored, the new line makes 501 and the oldest one is dropped.
         */
        f.writeText(lines.takeLast(500).joinToString("\n") + "\n")
    }

    fun entries(c: Context, limit: Int = 100): List<Pair<String, String>> =
        records(c, limit).map { it.ts to it.text }

    /** Raw records — newest first; unparsable lines are skipped. */
    fun records(c: Context, limit: Int = 500): List<Entry> {
        val f = file(c)
        if (!f.exists()) return emptyList()
        // limit counts raw lines before parsing, so unparsable lines make the result shorter than
        // limit.
        return f.readLines().asReversed().take(limit).mapNotNull {
            runCatching {
                val o = JSONObject(it)
                Entry(o.getString("ts"), o.getString("text"),
                      o.optString("recording_id").takeIf(String::isNotBlank))
            }.getOrNull()
        }
    }

    /** Remove one entry by (ts, text). */
    fun delete(c: Context, ts: String, text: String) {
        val f = file(c)
        if (!f.exists()) return
        var removed = false
        val kept = f.readLines().filter { line ->
            if (removed) return@filter true
            val o = runCatching { JSONObject(line) }.getOrNull() ?: return@filter true
            if (o.optString("ts") == ts && o.optString("text") == text) { removed = true; false } else true
        }
        f.writeText(if (kept.isEmpty()) "" else kept.joinToString("\n") + "\n")
    }
}
