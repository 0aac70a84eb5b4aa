package net.evviren.dictate

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

/**
 * Base of the View-built screens: [setInsetContent] shows their root view clear of the system
 * bars.
 */
open class InsetsActivity : AppCompatActivity() {

    /**
     * Sets [view] as the content and adds the system bar insets to the padding it already has, so
     * the screen's own margins stay as written on top of the bars.
     */
    protected fun setInsetContent(view: View) {
        val left = view.paddingLeft
        val top = view.paddingTop
        val right = view.paddingRight
        val bottom = view.paddingBottom
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(left + bars.left, top + bars.top, right + bars.right, bottom + bars.bottom)
            WindowInsetsCompat.CONSUMED
        }
        setContentView(view)
    }
}
