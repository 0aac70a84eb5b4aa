package net.evviren.dictate

import android.os.Bundle
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import uniffi.dictate_mobile.fallbackPrompt

/**
 * Full-screen editor for the cleanup system prompt. Reads + writes
 * [Prefs.cleanupPrompt]; also a "Reset to default" button that re-fills
 * from `fallbackPrompt()`.
 */
class PromptActivity : InsetsActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each Prefs instance opens the same encrypted file, so writes made here are seen by other
        // instances.
        val p = Prefs(this)
        title = "Cleanup prompt"

        val root = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(20), dp(8), dp(20), dp(16))
        }

        val intro = TextView(this).apply {
            text = "Instructions the LLM follows when cleaning up each transcript."
            textSize = 12f
            alpha = 0.6f
            setPadding(0, 0, 0, dp(8))
        }
        root.addView(intro)

        val editor = EditText(this).apply {
            // The text is filled before the change listener is attached, so opening the screen
            // does not write the fallback prompt into prefs.
            setText(p.cleanupPrompt)
            // No fixed `lines` — weight=1 sizes the field to the remaining
            // space. `gravity=top` keeps the text pinned to the first line.
            gravity = android.view.Gravity.TOP
            textSize = 16f
            setLineSpacing(dp(2).toFloat(), 1.0f)
            // Every edit is saved immediately. Clearing the field stores "", which Prefs reads
            // back as fallbackPrompt().
            doAfterTextChanged { p.cleanupPrompt = it?.toString().orEmpty() }
        }
        // A height of 0 with weight 1 lets the editor take whatever height the intro and button
        // leave.
        root.addView(editor, LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f,
        ))

        val reset = Button(this).apply {
            text = "Reset to default"
            // setText fires the change listener, so reset stores the default text as a literal
            // prompt rather than a blank value.
            setOnClickListener { editor.setText(fallbackPrompt()) }
        }
        root.addView(reset)

        setInsetContent(root)
    }

    /**
     * Converts dp to pixels and truncates the result. At density 2.75, 20dp becomes 55px, and 2dp
     * becomes 5px (from 5.5).
     */
    private fun dp(v: Int): Int = (v * resources.displayMetrics.density).toInt()
}
