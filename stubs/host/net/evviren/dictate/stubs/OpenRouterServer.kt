// Stand-in for OpenRouter's chat-completions API (the cleanup provider): no LLM can run here, so
// POST /chat/completions answers the request's user message tidied (whitespace collapsed, sentence
// starts capitalised, a final full stop). Only the key StubServers.OPENROUTER_KEY is accepted.
package net.evviren.dictate.stubs

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.Executors

class OpenRouterServer(private val port: Int, private val key: String = StubServers.OPENROUTER_KEY) {
    private lateinit var server: HttpServer

    fun start(): OpenRouterServer {
        server = HttpServer.create(InetSocketAddress("localhost", port), 0)
        server.executor = Executors.newCachedThreadPool { r -> Thread(r, "stub-openrouter").apply { isDaemon = true } }
        server.createContext("/") { ex ->
            try {
                when {
                    ex.requestMethod != "POST" || ex.requestURI.path.trimEnd('/') != "/chat/completions" ->
                        ex.replyJson(404, error(404, "Not found"))
                    ex.requestHeaders.getFirst("Authorization") != "Bearer $key" ->
                        ex.replyJson(401, error(401, "No auth credentials found"))
                    else -> complete(ex)
                }
            } catch (e: Exception) {
                ex.replyJson(500, error(500, e.toString()))
            }
        }
        server.start()
        return this
    }

    fun stop() = server.stop(0)

    private fun complete(ex: com.sun.net.httpserver.HttpExchange) {
        val body = ex.jsonBody()
        val model = body?.get("model") as? String
        // Unlike OpenRouter, no model runs here: system messages and any earlier turns are
        // ignored, and only the last user message is used, passed through tidy rather than
        // completed.
        val user = (body?.get("messages") as? List<*>)
            ?.mapNotNull { it as? Map<*, *> }
            ?.lastOrNull { it["role"] == "user" }
            ?.get("content") as? String
        if (model.isNullOrBlank() || user == null) {
            ex.replyJson(400, error(400, "model and a user message are required"))
            return
        }
        // Any non-blank model name is accepted and echoed back, where OpenRouter rejects unknown
        // models, and the reply lacks OpenRouter's created, object and usage fields.
        ex.replyJson(200, mapOf(
            "id" to "gen-" + UUID.randomUUID(),
            "model" to model,
            "choices" to listOf(mapOf(
                "index" to 0,
                "message" to mapOf("role" to "assistant", "content" to tidy(user)),
                "finish_reason" to "stop",
            )),
        ))
    }

    private fun error(code: Int, message: String) = mapOf("error" to mapOf("code" to code, "message" to message))

    companion object {
        /** Collapses whitespace, capitalises each sentence start and ends the text with a full stop. */
        fun tidy(text: String): String {
            val collapsed = text.trim().replace(Regex("\\s+"), " ")
            if (collapsed.isEmpty()) return ""
            val capitalised = Regex("(^|[.!?] )(\\p{Ll})").replace(collapsed) { it.groupValues[1] + it.groupValues[2].uppercase() }
            return if (capitalised.last() in ".!?") capitalised else "$capitalised."
        }
    }
}
