// Stand-in for AssemblyAI's v2 API (the client backend's speech-to-text provider): upload, create a
// transcript, poll it. The audio is transcribed by Debian's pocketsphinx (en-us model) on a worker
// thread, so a poll answers "processing" until it is done. Only StubServers.ASSEMBLYAI_KEY is accepted.
package net.evviren.dictate.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

class AssemblyAiServer(private val port: Int, private val key: String = StubServers.ASSEMBLYAI_KEY) {
    private lateinit var server: HttpServer
    private val uploads = ConcurrentHashMap<String, ByteArray>()
    private val transcripts = ConcurrentHashMap<String, Map<String, Any?>>()
    private val workers = Executors.newCachedThreadPool { r -> Thread(r, "stub-assemblyai-stt").apply { isDaemon = true } }

    fun start(): AssemblyAiServer {
        server = HttpServer.create(InetSocketAddress("localhost", port), 0)
        server.executor = Executors.newCachedThreadPool { r -> Thread(r, "stub-assemblyai").apply { isDaemon = true } }
        server.createContext("/") { ex ->
            try {
                val path = ex.requestURI.path.trimEnd('/')
                when {
                    ex.requestHeaders.getFirst("authorization") != key ->
                        ex.replyJson(401, mapOf("error" to "Authentication error, API token missing/invalid"))
                    ex.requestMethod == "POST" && path == "/v2/upload" -> upload(ex)
                    ex.requestMethod == "POST" && path == "/v2/transcript" -> create(ex)
                    ex.requestMethod == "GET" && path.startsWith("/v2/transcript/") -> {
                        val t = transcripts[path.removePrefix("/v2/transcript/")]
                        if (t == null) ex.replyJson(404, mapOf("error" to "Transcript not found")) else ex.replyJson(200, t)
                    }
                    else -> ex.replyJson(404, mapOf("error" to "Not found"))
                }
            } catch (e: Exception) {
                ex.replyJson(500, mapOf("error" to e.toString()))
            }
        }
        server.start()
        return this
    }

    fun stop() {
        server.stop(0)
        workers.shutdownNow()
    }

    private fun upload(ex: HttpExchange) {
        val bytes = ex.requestBody.readBytes()
        if (bytes.isEmpty()) {
            ex.replyJson(400, mapOf("error" to "Upload is empty"))
            return
        }
        val id = UUID.randomUUID().toString()
        uploads[id] = bytes
        ex.replyJson(200, mapOf("upload_url" to "http://localhost:$port$UPLOADS$id"))
    }

    private fun create(ex: HttpExchange) {
        val body = ex.jsonBody()
        val audioUrl = body?.get("audio_url") as? String
        if (audioUrl == null) {
            ex.replyJson(400, mapOf("error" to "audio_url is required"))
            return
        }
        val id = UUID.randomUUID().toString()
        val languageCode = body["language_code"] as? String
        val detect = body["language_detection"] == true
        val base = mapOf<String, Any?>(
            "id" to id,
            "audio_url" to audioUrl,
            "speech_model" to body["speech_model"],
            "language_detection" to detect,
            "word_boost" to (body["word_boost"] ?: emptyList<String>()),
            "text" to null,
            // pocketsphinx's model is English: detection finds "en", otherwise the asked code or the default.
            "language_code" to if (detect) "en" else languageCode ?: "en_us",
        )
        transcripts[id] = base + ("status" to "queued")
        ex.replyJson(200, transcripts[id])
        workers.execute {
            transcripts[id] = base + ("status" to "processing")
            // Only URLs that point at this server's own uploads path resolve. AssemblyAI downloads
            // audio from any reachable URL.
            val audio = audioUrl.substringAfter("http://localhost:$port$UPLOADS", "").let { uploads[it] }
            transcripts[id] = if (audio == null) {
                base + mapOf("status" to "error", "error" to "Download error, unable to download $audioUrl")
            } else {
                // Recognition gets only the audio, so the requested speech_model and word_boost
                // are echoed back but not applied, unlike AssemblyAI, which uses them.
                runCatching { recognize(audio) }.fold(
                    { base + mapOf("status" to "completed", "text" to it) },
                    { base + mapOf("status" to "error", "error" to "Transcoding failed: ${it.message}") },
                )
            }
        }
    }

    private companion object {
        const val UPLOADS = "/v2/uploads/"
    }
}
