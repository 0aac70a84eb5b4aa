// Stand-in for the dictation server the app's server backend talks to (its HTTP API is written down
// in the native core's top comment): transcription by Debian's pocketsphinx with cleanup through the
// OpenRouter stand-in, stored recordings, per-account settings with revisions and auto-learned
// vocabulary, and the per-account Drive connection. Bearer tokens are checked with StubAccount.
package net.evviren.dictate.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.URL
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

/**
 * [openRouterUrl] is the cleanup provider's base URL; without [driveConfigured] every /v1/drive route
 * answers 503.
 */
class DictationServer(
    private val port: Int,
    private val openRouterUrl: String,
    private val openRouterKey: String = StubServers.OPENROUTER_KEY,
    private val driveConfigured: Boolean = true,
) {
    private class Recording(val owner: String, val wav: ByteArray)

    private lateinit var server: HttpServer
    private val recordings = ConcurrentHashMap<String, Recording>()
    /** Settings document per account email; guarded by itself. */
    private val settings = HashMap<String, MutableMap<String, Any?>>()
    private val driveConnected = ConcurrentHashMap<String, Boolean>()

    fun start(): DictationServer {
        server = HttpServer.create(InetSocketAddress("localhost", port), 0)
        server.executor = Executors.newCachedThreadPool { r -> Thread(r, "stub-dictation").apply { isDaemon = true } }
        server.createContext("/") { ex ->
            try {
                route(ex)
            } catch (e: Exception) {
                ex.replyJson(500, mapOf("error" to e.toString()))
            }
        }
        server.start()
        return this
    }

    fun stop() = server.stop(0)

    private fun route(ex: HttpExchange) {
        val path = ex.requestURI.path.trimEnd('/')
        val method = ex.requestMethod
        if (path.startsWith("/v1/drive") && !driveConfigured) {
            ex.replyJson(503, mapOf("error" to "Drive backup is not configured on this server"))
            return
        }
        val email = ex.requestHeaders.getFirst("Authorization")
            ?.takeIf { it.startsWith("Bearer ") }
            ?.let { StubAccount.verifyIdToken(it.removePrefix("Bearer ")) }
        if (email == null) {
            ex.replyJson(401, mapOf("error" to "Missing or invalid bearer token"))
            return
        }
        val audio = Regex("/recordings/([^/]+)/audio").matchEntire(path)
        when {
            method == "POST" && path == "/v1/transcribe" -> transcribe(ex, email)
            method == "GET" && audio != null -> {
                val rec = recordings[audio.groupValues[1]]
                if (rec == null || rec.owner != email) ex.replyJson(404, mapOf("error" to "No such recording"))
                else ex.reply(200, rec.wav, "audio/wav")
            }
            method == "GET" && path == "/v1/drive" -> ex.replyJson(200, driveStatus(email))
            method == "POST" && path == "/v1/drive/connect" -> {
                val code = ex.jsonBody()?.get("server_auth_code") as? String
                if (code == null || !StubAccount.verifyServerAuthCode(code)) {
                    ex.replyJson(400, mapOf("error" to "Invalid server auth code"))
                } else {
                    driveConnected[email] = true
                    ex.replyJson(200, driveStatus(email))
                }
            }
            method == "POST" && path == "/v1/drive/disconnect" -> {
                driveConnected.remove(email)
                ex.replyJson(200, emptyMap<String, Any?>())
            }
            method == "GET" && path == "/v1/settings" -> ex.replyJson(200, synchronized(settings) { doc(email).toMap() })
            method == "PUT" && path == "/v1/settings" -> {
                val body = ex.jsonBody()
                if (body == null) {
                    ex.replyJson(400, mapOf("error" to "Settings document expected"))
                    return
                }
                val stored = synchronized(settings) {
                    val next = LinkedHashMap<String, Any?>()
                    body.forEach { (k, v) -> next[k.toString()] = v }
                    next["revision"] = (doc(email)["revision"] as Long) + 1
                    withEffectiveVocabulary(next)
                    settings[email] = next
                    next.toMap()
                }
                ex.replyJson(200, stored)
            }
            else -> ex.replyJson(404, mapOf("error" to "Not found"))
        }
    }

    private fun transcribe(ex: HttpExchange, email: String) {
        val wav = ex.requestBody.readBytes()
        val query = ex.query()
        val vocabulary = query["vocabulary"]?.let { runCatching { parseJson(it) as? List<*> }.getOrNull() }
            ?.filterIsInstance<String>().orEmpty()
        val raw = recognize(wav)
        val id = UUID.randomUUID().toString()
        recordings[id] = Recording(email, wav)
        val doc = synchronized(settings) {
            learn(email, vocabulary, raw)
            doc(email).toMap()
        }
        var text = raw
        var cleanupFailed = false
        if (raw.isNotBlank() && doc["cleanup_enabled"] != false) {
            val cleaned = runCatching { cleanup(raw, doc) }.getOrNull()
            if (cleaned == null) cleanupFailed = true else text = cleaned
        }
        ex.replyJson(200, mapOf(
            "text" to text,
            // pocketsphinx's model is English.
            "language" to if (raw.isBlank()) null else "en",
            "cleanup_failed" to cleanupFailed,
            "recording_id" to id,
        ))
    }

    /** Cleans [raw] through the OpenRouter stand-in; null when it fails. */
    private fun cleanup(raw: String, doc: Map<String, Any?>): String? {
        val prompt = (doc["cleanup_prompt"] as? String)?.takeIf { it.isNotBlank() } ?: DEFAULT_PROMPT
        val vocabulary = (doc["effective_vocabulary"] as? List<*>).orEmpty()
        val system = if (vocabulary.isEmpty()) prompt else "$prompt\nVocabulary: ${vocabulary.joinToString(", ")}"
        val request = mapOf(
            "model" to ((doc["cleanup_model"] as? String)?.takeIf { it.isNotBlank() } ?: DEFAULT_MODEL),
            "messages" to listOf(
                mapOf("role" to "system", "content" to system),
                mapOf("role" to "user", "content" to raw),
            ),
        )
        val conn = URL(openRouterUrl.trimEnd('/') + "/chat/completions").openConnection() as HttpURLConnection
        try {
            conn.requestMethod = "POST"
            conn.doOutput = true
            conn.connectTimeout = 5000
            conn.readTimeout = 30000
            conn.setRequestProperty("Authorization", "Bearer $openRouterKey")
            conn.setRequestProperty("Content-Type", "application/json")
            conn.outputStream.use { it.write(toJson(request).toByteArray(Charsets.UTF_8)) }
            if (conn.responseCode != 200) return null
            val answer = parseJson(conn.inputStream.readBytes().toString(Charsets.UTF_8)) as? Map<*, *>
            val message = ((answer?.get("choices") as? List<*>)?.firstOrNull() as? Map<*, *>)?.get("message") as? Map<*, *>
            return message?.get("content") as? String
        } finally {
            conn.disconnect()
        }
    }

    private fun driveStatus(email: String): Map<String, Any?> {
        val backup = synchronized(settings) { doc(email)["backup"] } as? Map<*, *>
        return mapOf(
            "connected" to (driveConnected[email] == true),
            "transcripts" to (backup?.get("transcripts") as? Boolean ?: true),
            "audio" to (backup?.get("audio") as? Boolean ?: true),
        )
    }

    /** The account's settings document, created with defaults on first use; call holding [settings]. */
    private fun doc(email: String): MutableMap<String, Any?> = settings.getOrPut(email) {
        withEffectiveVocabulary(linkedMapOf(
            "revision" to 0L,
            "vocabulary" to emptyList<String>(),
            "vocabulary_auto" to emptyList<String>(),
            "vocabulary_blocked" to emptyList<String>(),
            "candidate_languages" to emptyList<String>(),
            "cleanup_enabled" to null,
            "cleanup_prompt" to null,
            "cleanup_model" to null,
            "remove_fillers" to null,
            "format_markdown" to null,
            "stt_model" to null,
            "snippets" to emptyList<Any?>(),
            "backup" to mapOf("transcripts" to true, "audio" to true),
        ))
    }

    /**
     * Adds each of [terms] that was said in [transcript] and is neither manual, blocked nor already
     * learned to vocabulary_auto, bumping the revision when anything was learned; call holding
     * [settings].
     */
    private fun learn(email: String, terms: List<String>, transcript: String) {
        val doc = doc(email)
        val known = (strings(doc, "vocabulary") + strings(doc, "vocabulary_blocked") + strings(doc, "vocabulary_auto"))
            .map { it.lowercase() }.toMutableSet()
        val said = " ${transcript.lowercase()} "
        val learned = terms.map { it.trim() }
            .filter { it.isNotEmpty() && " ${it.lowercase()} " in said && known.add(it.lowercase()) }
        if (learned.isEmpty()) return
        doc["vocabulary_auto"] = strings(doc, "vocabulary_auto") + learned
        doc["revision"] = (doc["revision"] as Long) + 1
        withEffectiveVocabulary(doc)
    }

    /** Sets effective_vocabulary: manual terms, then auto terms not blocked, deduplicated ignoring case. */
    private fun withEffectiveVocabulary(doc: MutableMap<String, Any?>): MutableMap<String, Any?> {
        val blocked = strings(doc, "vocabulary_blocked").map { it.lowercase() }.toSet()
        val auto = strings(doc, "vocabulary_auto").filter { it.lowercase() !in blocked }
        doc["effective_vocabulary"] = (strings(doc, "vocabulary") + auto).distinctBy { it.lowercase() }
        return doc
    }

    private fun strings(doc: Map<String, Any?>, key: String): List<String> =
        (doc[key] as? List<*>).orEmpty().filterIsInstance<String>()

    private companion object {
        const val DEFAULT_MODEL = "openai/gpt-4o-mini"
        const val DEFAULT_PROMPT = "Clean up this dictated text: fix punctuation and capitalisation, keep the wording."
    }
}
