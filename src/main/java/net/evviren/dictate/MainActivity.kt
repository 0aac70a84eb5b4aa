/*
 * Builds the whole screen in code: a DrawerLayout holds a column (toolbar, hairline divider,
 * content frame hosting the Compose history screen) plus a 300dp sliding panel whose entries start
 * other activities. onCreate must run first, because it assigns the lateinit views that the
 * listeners, onResume and the sign-in path later read. Each resume first redirects to
 * SetupActivity while SetupState grants are missing; otherwise it starts OverlayService if no
 * instance exists, refreshes the drawer's account line and Setup entry, and handles a pending
 * sign-in request. A sign-in request arrives as a boolean intent extra, either on launch or
 * through onNewIntent, and is cleared once handled.
 */
package net.evviren.dictate

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.compose.ui.platform.ComposeView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.lifecycleScope
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.color.MaterialColors
import kotlinx.coroutines.launch
import net.evviren.dictate.ui.history.HistoryScreen
import net.evviren.dictate.ui.settings.SettingsComposeActivity

/**
 * Navigation-drawer shell: the dictation history fills the main content,
 * and the drawer entries open Settings, Vocabulary, Snippets and Setup.
 */
class MainActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate; the toolbar's navigation listener and openScreen read it, so it must
     * not be touched before onCreate sets it.
     */
    private lateinit var drawer: DrawerLayout
    private lateinit var toolbar: MaterialToolbar
    /**
     * Both views are created inside buildDrawer, which onCreate calls, so they are set before
     * onResume calls refreshDrawerState.
     */
    private lateinit var accountLine: TextView
    private lateinit var setupEntry: TextView

    companion object {
        /**
         * Boolean intent extra; when true, maybeSignIn starts the interactive sign-in once and
         * then removes the extra.
         */
        const val EXTRA_SIGN_IN = "net.evviren.dictate.SIGN_IN"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        toolbar = MaterialToolbar(this).apply {
            title = "History"
            logo = AppCompatResources.getDrawable(this@MainActivity, R.mipmap.ic_launcher_foreground)
            navigationIcon = AppCompatResources.getDrawable(this@MainActivity, R.drawable.ic_menu)
            // This lambda refers to drawer, which is only assigned further down; that works
            // because it runs on a click, after onCreate has finished.
            setNavigationOnClickListener { drawer.openDrawer(Gravity.START) }
        }
        val content = FrameLayout(this).apply { id = R.id.main_content }
        val divider = View(this).apply {
            setBackgroundColor(
                MaterialColors.getColor(this, com.google.android.material.R.attr.colorOutlineVariant))
        }
        val column = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(MaterialColors.getColor(this, com.google.android.material.R.attr.colorSurface))
            addView(toolbar, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT))
            addView(divider, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, dp(1)))
            // Height 0 with weight 1 gives the content frame all space left below the toolbar and
            // the 1dp divider.
            addView(content, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        }
        drawer = DrawerLayout(this).apply {
            addView(column, DrawerLayout.LayoutParams(
                DrawerLayout.LayoutParams.MATCH_PARENT, DrawerLayout.LayoutParams.MATCH_PARENT))
            // The START gravity makes this 300dp panel the sliding drawer; the column, added
            // without gravity, is the main content.
            addView(buildDrawer(), DrawerLayout.LayoutParams(
                dp(300), DrawerLayout.LayoutParams.MATCH_PARENT,
                Gravity.START))
        }
        setContentView(drawer)

        // Enabled while the drawer is open, so Back closes it instead of
        // leaving the app.
        val backCallback = object : OnBackPressedCallback(false) {
            override fun handleOnBackPressed() = drawer.closeDrawer(Gravity.START)
        }
        drawer.addDrawerListener(object : DrawerLayout.SimpleDrawerListener() {
            override fun onDrawerOpened(drawerView: View) { backCallback.isEnabled = true }
            override fun onDrawerClosed(drawerView: View) { backCallback.isEnabled = false }
        })
        onBackPressedDispatcher.addCallback(this, backCallback)

        // Keep the toolbar and content clear of the system bars.
        val barHeight = actionBarSizePx()
        toolbar.minimumHeight = barHeight
        // The cast holds because the toolbar was added to the column with LinearLayout params; the
        // same object is reused on every insets pass.
        val barLp = toolbar.layoutParams as LinearLayout.LayoutParams
        ViewCompat.setOnApplyWindowInsetsListener(column) { _, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            toolbar.setPadding(bars.left, 0, bars.right, 0)
            // The top inset becomes a margin, not padding, so it does not count against the
            // toolbar's minimumHeight; the bar keeps its full height below the status bar.
            barLp.topMargin = bars.top
            // Reassigning layoutParams makes the changed margin take effect in the next layout.
            toolbar.layoutParams = barLp
            content.setPadding(bars.left, 0, bars.right, bars.bottom)
            // Consuming the insets stops them reaching the ComposeView, which already sits inside
            // the padding set here, so the bars are not subtracted twice.
            WindowInsetsCompat.CONSUMED
        }

        // The history UI fills the content area below the toolbar.
        content.addView(
            ComposeView(this).apply { setContent { HistoryScreen() } },
            FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT))
    }

    // ── Drawer ──────────────────────────────────────────────────────────

    private fun buildDrawer(): View {
        val root = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            // Flat tonal fill
            setBackgroundColor(MaterialColors.getColor(
                this, com.google.android.material.R.attr.colorSurfaceContainerLow))
        }

        // Header: logo + name + account line — tappable, opens Settings
        val header = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(20), dp(28), dp(20), dp(20))
            isClickable = true
            isFocusable = true
            val tv = TypedValue()
            // Resolves the theme's selectable-item background so the header shows touch feedback.
            theme.resolveAttribute(android.R.attr.selectableItemBackground, tv, true)
            setBackgroundResource(tv.resourceId)
            setOnClickListener { openScreen(SettingsComposeActivity::class.java) }
        }
        header.addView(ImageView(this).apply {
            setImageResource(R.mipmap.ic_launcher_foreground)
            layoutParams = LinearLayout.LayoutParams(dp(48), dp(48)).apply { bottomMargin = dp(4) }
        })
        header.addView(TextView(this).apply {
            text = "Dictate"
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 22f)
            setTextColor(MaterialColors.getColor(this, com.google.android.material.R.attr.colorOnSurface))
        })
        accountLine = TextView(this).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
            setTextColor(MaterialColors.getColor(
                this, com.google.android.material.R.attr.colorOnSurfaceVariant))
            setPadding(0, dp(4), 0, 0)
        }
        header.addView(accountLine)
        root.addView(header)

        // Hairline separator between header and nav entries
        root.addView(View(this).apply {
            setBackgroundColor(MaterialColors.getColor(
                this, com.google.android.material.R.attr.colorOutlineVariant))
        }, LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, dp(1)))

        root.addView(drawerEntry("Settings") { openScreen(SettingsComposeActivity::class.java) })
        root.addView(drawerEntry("Vocabulary") { openScreen(VocabularyActivity::class.java) })
        root.addView(drawerEntry("Snippets") { openScreen(SnippetsActivity::class.java) })
        setupEntry = drawerEntry("Setup") { openScreen(SetupActivity::class.java) }
        root.addView(setupEntry)

        // Pad the drawer clear of the status and navigation bars
        ViewCompat.setOnApplyWindowInsetsListener(root) { _, insets ->
            val b = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // The drawer gets its own insets listener, so its entries stay clear of the status and
            // navigation bars.
            root.setPadding(0, b.top, 0, b.bottom)
            // The insets are returned as-is rather than consumed, so the drawer's children still
            // receive them.
            insets
        }
        return root
    }

    private fun drawerEntry(label: String, onClick: () -> Unit): TextView =
        TextView(this).apply {
            text = label
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            setTextColor(MaterialColors.getColor(this, com.google.android.material.R.attr.colorOnSurface))
            gravity = Gravity.CENTER_VERTICAL
            setPadding(dp(20), dp(16), dp(20), dp(16))
            isClickable = true
            isFocusable = true
            val tv = TypedValue()
            theme.resolveAttribute(android.R.attr.selectableItemBackground, tv, true)
            setBackgroundResource(tv.resourceId)
            setOnClickListener { onClick() }
        }

    private fun openScreen(screen: Class<*>) {
        // The drawer is closed before the new screen starts, so coming back shows the history with
        // the drawer shut.
        drawer.closeDrawer(Gravity.START)
        startActivity(Intent(this, screen))
    }

    override fun onResume() {
        super.onResume()
        A11yGuard.heal(this)
        // Missing grants send the user to setup and end the resume early: the overlay is not
        // started, the drawer is not refreshed and a pending sign-in extra stays on the intent
        // until a later resume passes this check.
        if (!SetupState.grantsOk(this)) {
            startActivity(Intent(this, SetupActivity::class.java))
            return
        }
        // Starts the overlay only while no instance exists, so repeated resumes do not start it
        // again.
        if (OverlayService.instance == null) {
            OverlayService.start(this)
        }
        refreshDrawerState()
        // Reads the current intent, so a sign-in extra on the launch intent is handled here too.
        maybeSignIn(intent)
    }

    /** Re-entry — keep the new intent, then handle its sign-in request via [maybeSignIn]. */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Storing the new intent lets a later onResume see it; onNewIntent has already removed the
        // extra, so onResume does not start a second sign-in.
        setIntent(intent)
        maybeSignIn(intent)
    }

    /** Account line + Setup entry visibility. */
    private fun refreshDrawerState() {
        val prefs = Prefs(this)
        // A "server" backend shows the stored account email or "Signed out"; any other backend
        // value shows "Local mode".
        accountLine.text = if (prefs.backend == "server") {
            GoogleAuth.accountEmail(prefs) ?: "Signed out"
        } else "Local mode"
        // Setup entry hides once all grants are in
        setupEntry.visibility =
            if (SetupState.grantsOk(this)) View.GONE else View.VISIBLE
    }

    /**
     * Runs the interactive sign-in when the intent carries [EXTRA_SIGN_IN],
     * storing the token on success and reporting the result in a toast.
     */
    private fun maybeSignIn(i: Intent?) {
        if (i?.getBooleanExtra(EXTRA_SIGN_IN, false) == true) {
            // The extra is removed before the coroutine starts, so a later resume that reads the
            // same intent does not run the sign-in again.
            i.removeExtra(EXTRA_SIGN_IN)
            // Tied to the activity lifecycle, so a sign-in still in progress is cancelled when the
            // activity is destroyed.
            lifecycleScope.launch {
                val prefs = Prefs(this@MainActivity)
                val token = GoogleAuth.interactiveSignIn(this@MainActivity)
                // Only a successful result overwrites the stored token; a failed attempt leaves
                // any earlier token in place.
                if (token != null) {
                    prefs.googleIdToken = token
                }
                refreshDrawerState()
                Toast.makeText(
                    this@MainActivity,
                    if (token != null) "Signed in \u2014 dictate again" else "Sign-in failed",
                    Toast.LENGTH_SHORT,
                ).show()
            }
        }
    }

    /**
     * Converts dp to pixels and truncates, e.g. 300dp at density 2.625 gives 787.5, stored as 787.
     */
    private fun dp(v: Int): Int = (v * resources.displayMetrics.density).toInt()

    private fun actionBarSizePx(): Int {
        val tv = TypedValue()
        // Uses the theme's action bar height when the attribute resolves, otherwise a 56dp
        // fallback.
        return if (theme.resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            TypedValue.complexToDimensionPixelSize(tv.data, resources.displayMetrics)
        } else dp(56)
    }
}
