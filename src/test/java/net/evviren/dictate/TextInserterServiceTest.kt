/*
 * Exercises TextInserterService against real EditText and TextView widgets in a Robolectric
 * activity. The FocusHost shadow answers the service's focus query with a node for whichever view
 * the test put in FocusHost.focused. It routes actions on that node back to the view, so
 * text-setting actions really change the widget. The screen-terms test instead hands the service a
 * window list whose root node it assembles by hand.
 */
package net.evviren.dictate

import android.accessibilityservice.AccessibilityService
import android.os.Looper
import android.text.InputType
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import android.view.accessibility.AccessibilityWindowInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.ComponentActivity
import kotlin.jvm.internal.Ref
import net.evviren.dictate.TextInserterService.InsertResult
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAccessibilityService
import org.robolectric.shadows.ShadowToast

/** Delivery into the focused field and the terms read off the screen, through TextInserterService. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [TextInserterServiceTest.FocusHost::class])
class TextInserterServiceTest {

    /** Robolectric gives the service no accessibility connection: this answers its focus query with the node of [focused], whose actions reach that view. */
    @Implements(AccessibilityService::class)
    class FocusHost : ShadowAccessibilityService() {
        /**
         * Answers whatever focus type is asked for. It returns null when no view is set.
         */
        @Implementation
        protected fun findFocus(focus: Int): AccessibilityNodeInfo? = focused?.let { view ->
            view.createAccessibilityNodeInfo().also { node ->
                shadowOf(node).setOnPerformActionListener { action, args -> view.performAccessibilityAction(action, args) }
            }
        }

        /**
         * Companion state outlives each test, so every test sets it before the service queries
         * focus.
         */
        companion object { var focused: View? = null }
    }

    private val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
    /**
     * Built but not connected; only the delivery test invokes onServiceConnected.
     */
    private val service = Robolectric.buildService(TextInserterService::class.java).create().get()

    private fun show(vararg views: View) {
        activity.setContentView(LinearLayout(activity).apply { views.forEach { addView(it) } })
        // Runs pending main-looper work so the views are attached and laid out before nodes are
        // built from them.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun transcriptIsSplicedAtTheCursorAndPasswordFieldsAreRefused() {
        val field = EditText(activity).apply { setText("Hello there") }
        val password = EditText(activity).apply {
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            setText("secret")
        }
        show(field, password)
        // Index 5 sits between "Hello" and the space after it. The expected "Hello world there"
        // means the insert adds one space before "world" and keeps the existing one after it.
        field.setSelection(5)

        FocusHost.focused = field
        assertEquals(InsertResult.OK_SET_TEXT, service.insertText("world"))
        assertEquals("Hello world there", field.text.toString())

        FocusHost.focused = password
        assertEquals(InsertResult.PASSWORD_FIELD, service.insertText("world"))
        assertEquals("secret", password.text.toString())
    }

    @Test
    fun aFieldThatRefusesTheTextIsAFailedDeliveryNotACopy() {
        // A disabled field is the one the test uses to make setting its text fail.
        val field = EditText(activity).apply { setText("Hello"); isEnabled = false }
        show(field)
        FocusHost.focused = field
        // The backend is chosen before the overlay service is built.
        Prefs(activity).backend = "client"
        val overlay = Robolectric.buildService(OverlayService::class.java).create()
        // What the system does once the user enables the service: it connects and becomes the one deliverText uses.
        AccessibilityService::class.java.getDeclaredMethod("onServiceConnected").apply { isAccessible = true }.invoke(service)
        try {
            deliverText("world", overlay.get(), Ref.BooleanRef(), 1L)
            // The expected toast is the failure message, not the "Copied to clipboard" notice that
            // OverlayServiceTest sees when no field is present.
            assertEquals("Couldn't deliver the text", ShadowToast.getTextOfLatestToast())
        } finally {
            // In finally, so the connection made above is undone and the overlay destroyed even
            // when the assertion fails.
            service.onUnbind(null)
            overlay.destroy()
        }
    }

    @Test
    fun screenTermsKeepNamesAndCamelCaseButNotCommonLabels() {
        // The first label is a proper name, the second is camelCase, and the third is made only of
        // common words. The expected result keeps the first two and drops the third whole.
        val labels = listOf("Hilton", "myFiles", "Settings Email Message Cancel").map { TextView(activity).apply { text = it } }
        val layout = LinearLayout(activity).apply { labels.forEach { addView(it) } }
        show(layout)
        FocusHost.focused = null
        // Another app's window holding those labels, shown to the user (Robolectric's windows never report that).
        val root = layout.createAccessibilityNodeInfo().apply { packageName = "com.example.mail" }
        // Each label's node is added as a child of the hand-built root, so the service walks this
        // detached tree rather than the live view hierarchy.
        labels.forEach { shadowOf(root).addChild(it.createAccessibilityNodeInfo().apply { isVisibleToUser = true }) }
        val window = AccessibilityWindowInfo.obtain()
        shadowOf(window).setType(AccessibilityWindowInfo.TYPE_APPLICATION)
        shadowOf(window).setRoot(root)
        shadowOf(service).setWindows(listOf(window))

        assertEquals(listOf("Hilton", "myFiles"), service.screenTerms())
    }
}
