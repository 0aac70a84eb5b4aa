// Starts the stand-in servers on localhost for the tests and the start command: the dictation server
// (with Drive configured) on 18080, AssemblyAI on 18081 and OpenRouter on 18082.
package net.evviren.dictate.stubs

object StubServers {
    const val ASSEMBLYAI_KEY = "stub-assemblyai-key"
    const val OPENROUTER_KEY = "stub-openrouter-key"
    const val DICTATION_PORT = 18080
    const val ASSEMBLYAI_PORT = 18081
    const val OPENROUTER_PORT = 18082
    const val SERVER_URL = "http://localhost:$DICTATION_PORT"

    /** The guard is a System property because Robolectric may load this class in several class loaders. */
    private const val STARTED = "net.evviren.dictate.stubs.started"

    /** Starts the three servers once per JVM. */
    fun ensureStarted() {
        synchronized(System.getProperties()) {
            if (System.getProperty(STARTED) != null) return
            OpenRouterServer(OPENROUTER_PORT).start()
            AssemblyAiServer(ASSEMBLYAI_PORT).start()
            DictationServer(DICTATION_PORT, "http://localhost:$OPENROUTER_PORT", driveConfigured = true).start()
            System.setProperty(STARTED, "true")
        }
    }
}
