package net.evviren.dictate.start

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import net.evviren.dictate.MainActivity
import net.evviren.dictate.OverlayService
import net.evviren.dictate.Prefs
import net.evviren.dictate.TextInserterService
import net.evviren.dictate.TranscriptLog
import net.evviren.dictate.stubs.StubServers
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * The start command (`mvn -B test -Dtest=StartApp`): boots the app under Robolectric with the
 * stand-in servers, launches the manifest's launcher activity (or the one `-Dstart.activity`
 * names), saves target/screen.png and prints the text on the screen. With `-Dstart.dictate=<16 kHz
 * mono s16le .raw file>` it first dictates that recording as a user would (see [dictate]).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        StubServers.ensureStarted()
        val app = RuntimeEnvironment.getApplication()
        val prefs = Prefs(app)
        prefs.serverUrl = "http://localhost:18080"
        System.getProperty("start.dictate")?.let { dictate(app, prefs, File(it).readBytes()) }
        val launch = checkNotNull(app.packageManager.getLaunchIntentForPackage(app.packageName)) { "no launcher activity" }
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(System.getProperty("start.activity") ?: launch.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(type, launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File("target/screen.png").absoluteFile
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }

        println("Started ${type.name}; screen saved to $png")
        println("Text on the screen:")
        texts(root).forEach { println("  $it") }
    }

    /**
     * The grants given in Setup; signed in through MainActivity's sign-in (server backend) or the
     * stand-in servers' keys pasted (`-Dstart.backend=client`); then, in the overlay service that
     * MainActivity starts: tap the mic, the microphone hears [pcm], tap again. Returns once the
     * dictation is in the history.
     */
    private fun dictate(app: Application, prefs: Prefs, pcm: ByteArray) {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS)
        ShadowSettings.setCanDrawOverlays(true)
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
            ComponentName(app, TextInserterService::class.java).flattenToString())
        val client = System.getProperty("start.backend") == "client"
        if (client) {
            prefs.backend = "client"
            prefs.assemblyAiKey = StubServers.ASSEMBLYAI_KEY
            prefs.openrouterKey = StubServers.OPENROUTER_KEY
        }
        val main = Intent(app, MainActivity::class.java).putExtra(MainActivity.EXTRA_SIGN_IN, !client)
        Robolectric.buildActivity(MainActivity::class.java, main).setup()
        idleUntil { client || prefs.googleIdToken.isNotEmpty() }
        Robolectric.buildService(OverlayService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        var pos = 0
        val source = object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(data: ByteArray, offset: Int, size: Int, isBlocking: Boolean): Int {
                Thread.sleep(10)
                val n = minOf(size, 3200)
                data.fill(0, offset, offset + n)
                val take = minOf(n, pcm.size - pos).coerceAtLeast(0)
                System.arraycopy(pcm, pos, data, offset, take)
                pos += take
                return n
            }
        }
        ShadowAudioRecord.setSourceProvider { source }
        val before = TranscriptLog.records(app).size
        // What TextInserterService reports when a text field takes focus: the mic button shows.
        OverlayService.instance!!.onContextChanged(true)
        shadowOf(Looper.getMainLooper()).idle()
        val mic = OverlayService.instance!!.micButton!!
        mic.performClick()
        idleUntil { pos >= pcm.size }
        mic.performClick()
        idleUntil { TranscriptLog.records(app).size > before }
        idleUntil { OverlayService.instance!!.jobs.isEmpty() }
        println("Dictated ${pcm.size / 32} ms of audio (${prefs.backend} backend): ${ShadowToast.getTextOfLatestToast()}")
    }

    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 60_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** Visible texts of the view tree, Compose content included (through its semantics). */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is RootForTest -> semantics(view.semanticsOwner.unmergedRootSemanticsNode)
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun semantics(node: SemanticsNode): List<String> =
        (node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text))
            .filter { it.isNotBlank() } + node.children.flatMap { semantics(it) }
}
