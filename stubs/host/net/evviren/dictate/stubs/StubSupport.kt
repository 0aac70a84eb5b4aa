// Shared pieces of the stand-in servers (dictation server, AssemblyAI, OpenRouter replacements):
// a minimal JSON reader/writer, HTTP replies, and the hand-off to Debian's pocketsphinx.
package net.evviren.dictate.stubs

import com.sun.net.httpserver.HttpExchange
import java.io.File
import java.net.URLDecoder

/** Parses JSON into Map/List/String/Long/Double/Boolean/null. */
internal fun parseJson(text: String): Any? = JsonReader(text).run {
    val v = value()
    ws()
    if (i != text.length) fail()
    v
}

private class JsonReader(val text: String) {
    var i = 0

    fun ws() { while (i < text.length && text[i].isWhitespace()) i++ }

    fun fail(): Nothing = throw IllegalArgumentException("bad JSON at $i")

    fun value(): Any? {
        ws()
        if (i >= text.length) fail()
        return when (text[i]) {
            '{' -> obj()
            '[' -> arr()
            '"' -> str()
            else -> {
                val start = i
                while (i < text.length && text[i] !in ",}] \t\r\n") i++
                when (val w = text.substring(start, i)) {
                    "true" -> true; "false" -> false; "null" -> null
                    else -> w.toLongOrNull() ?: w.toDoubleOrNull() ?: fail()
                }
            }
        }
    }

    fun obj(): Map<String, Any?> {
        i++
        val m = LinkedHashMap<String, Any?>()
        ws()
        if (text.getOrNull(i) == '}') { i++; return m }
        while (true) {
            ws(); if (text.getOrNull(i) != '"') fail()
            val k = str(); ws()
            if (text.getOrNull(i) != ':') fail()
            i++
            m[k] = value(); ws()
            when (text.getOrNull(i)) { ',' -> i++; '}' -> { i++; return m }; else -> fail() }
        }
    }

    fun arr(): List<Any?> {
        i++
        val l = ArrayList<Any?>()
        ws()
        if (text.getOrNull(i) == ']') { i++; return l }
        while (true) {
            l.add(value()); ws()
            when (text.getOrNull(i)) { ',' -> i++; ']' -> { i++; return l }; else -> fail() }
        }
    }

    fun str(): String {
        val sb = StringBuilder()
        i++
        while (true) {
            if (i >= text.length) fail()
            when (val c = text[i++]) {
                '"' -> return sb.toString()
                '\\' -> {
                    if (i >= text.length) fail()
                    when (val e = text[i++]) {
                        'n' -> sb.append('\n'); 't' -> sb.append('\t'); 'r' -> sb.append('\r')
                        'b' -> sb.append('\b'); 'f' -> sb.append('\u000c')
                        'u' -> { if (i + 4 > text.length) fail(); sb.append(text.substring(i, i + 4).toInt(16).toChar()); i += 4 }
                        else -> sb.append(e)
                    }
                }
                else -> sb.append(c)
            }
        }
    }
}

/** Writes Map/List/String/Number/Boolean/null as JSON. */
internal fun toJson(v: Any?): String = when (v) {
    null -> "null"
    is String -> buildString {
        append('"')
        for (c in v) when {
            c == '"' -> append("\\\""); c == '\\' -> append("\\\\")
            c == '\n' -> append("\\n"); c == '\r' -> append("\\r"); c == '\t' -> append("\\t")
            c < ' ' -> append("\\u%04x".format(c.code))
            else -> append(c)
        }
        append('"')
    }
    is Boolean, is Number -> v.toString()
    is Map<*, *> -> v.entries.joinToString(",", "{", "}") { toJson(it.key.toString()) + ":" + toJson(it.value) }
    is Iterable<*> -> v.joinToString(",", "[", "]") { toJson(it) }
    else -> throw IllegalArgumentException("not JSON: ${v::class}")
}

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
