// Shared pieces of the stand-in servers (dictation server, AssemblyAI, OpenRouter replacements):
// JSON through org.json, HTTP replies, and the hand-off to Debian's pocketsphinx.
package net.evviren.dictate.stubs

import com.sun.net.httpserver.HttpExchange
import java.io.File
import java.net.URLDecoder
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

/** Parses JSON (org.json) into Map/List/String/Number/Boolean/null. */
internal fun parseJson(text: String): Any? = plain(JSONTokener(text).nextValue())

private fun plain(v: Any?): Any? = when (v) {
    is JSONObject -> v.keys().asSequence().associateWith { plain(v.get(it)) }
    is JSONArray -> (0 until v.length()).map { plain(v.get(it)) }
    JSONObject.NULL -> null
    else -> v
}

/** Writes a Map or List of plain values as JSON (org.json). */
internal fun toJson(v: Any?): String = JSONObject.wrap(v).toString()

/** The request body parsed as a JSON object, or null when it is not one. */
internal fun HttpExchange.jsonBody(): Map<*, *>? =
    runCatching { parseJson(requestBody.readBytes().toString(Charsets.UTF_8)) as? Map<*, *> }.getOrNull()

internal fun HttpExchange.query(): Map<String, String> =
    (requestURI.rawQuery ?: "").split('&').filter { it.isNotEmpty() }.associate {
        val k = it.substringBefore('=')
        val v = it.substringAfter('=', "")
        URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
    }

internal fun HttpExchange.reply(code: Int, body: ByteArray, contentType: String) {
    responseHeaders.set("Content-Type", contentType)
    sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
    if (body.isNotEmpty()) responseBody.use { it.write(body) }
    close()
}

internal fun HttpExchange.replyJson(code: Int, v: Any?) =
    reply(code, toJson(v).toByteArray(Charsets.UTF_8), "application/json")

/** Transcribes a 16 kHz mono 16-bit WAV with pocketsphinx's en-us model; the text, "" for silence. */
internal fun recognize(wav: ByteArray): String {
    val f = File.createTempFile("stub-audio-", ".wav")
    try {
        f.writeBytes(wav)
        val p = ProcessBuilder("pocketsphinx_continuous", "-infile", f.path, "-logfn", "/dev/null")
            .redirectError(ProcessBuilder.Redirect.DISCARD).start()
        val out = p.inputStream.bufferedReader().readText()
        val rc = p.waitFor()
        if (rc != 0) throw IllegalStateException("pocketsphinx exited with $rc")
        return out.lines().map { it.trim() }.filter { it.isNotEmpty() }.joinToString(" ")
    } finally {
        f.delete()
    }
}
