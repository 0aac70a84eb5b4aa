/*
 * Builds the vocabulary screen in code and shows each stored term as a removable chip, in two
 * sections backed by Prefs. Each edit writes to Prefs and redraws through refresh. When a
 * SyncedSettings snapshot is held, the edit then goes to SettingsSync in a coroutine, a fresh
 * snapshot is pulled, and the screen redraws again. The snapshot is fetched in onCreate only when
 * SettingsSync.isServer is true, so edits made before that pull finishes stay local. refresh
 * rebuilds every chip from Prefs on each call, so the UI always reflects Prefs rather than its own
 * state.
 */
package net.evviren.dictate

import android.os.Bundle
import android.text.InputType
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.color.MaterialColors
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import kotlinx.coroutines.launch
import uniffi.dictate_mobile.SyncedSettings

/**
 * Vocabulary manager: terms the user types, and (in server mode) terms auto-learned from
 * their corrections. Auto-learned chips appear only in server mode, and removing one adds
 * it to the block-list.
 */
class VocabularyActivity : InsetsActivity() {
    private lateinit var prefs: Prefs
    /**
     * Last snapshot pulled from the server. It is null in solo mode and until the first pull
     * completes. pushManual and blockAuto use it as their base and make no network call while it
     * is null.
     */
    private var synced: SyncedSettings? = null

    private lateinit var manualChips: ChipGroup
    private lateinit var manualEmpty: TextView
    private lateinit var autoSection: LinearLayout
    private lateinit var autoChips: ChipGroup
    private lateinit var autoEmpty: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        prefs = Prefs(this)
        title = "Vocabulary"

        val root = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; setPadding(dp(20), dp(8), dp(20), dp(16)) }
        val scroll = ScrollView(this).apply { isFillViewport = true }
        val body = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        scroll.addView(body)

        // — your terms —
        body.addView(sectionLabel("Your terms"))
        body.addView(hint("Names and jargon the recognizer should prefer."))
        body.addView(TextInputLayout(this).apply {
            hint = "Add a term"
            boxBackgroundMode = TextInputLayout.BOX_BACKGROUND_OUTLINE
            addView(TextInputEditText(context).apply {
                maxLines = 1
                inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                imeOptions = EditorInfo.IME_ACTION_DONE
                // Only the Done action adds the term and clears the field, and returning true
                // consumes the event. Any other action returns false and falls through.
                setOnEditorActionListener { v, actionId, _ ->
                    if (actionId == EditorInfo.IME_ACTION_DONE) { addTerm(v.text?.toString().orEmpty()); v.setText(""); true } else false
                }
            })
        })
        manualChips = chipGroup(); body.addView(manualChips)
        manualEmpty = emptyLabel("No terms yet — add names, product words, or jargon that get misheard.")
        body.addView(manualEmpty)

        // — learned automatically (server mode only) —
        autoSection = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; setPadding(0, dp(24), 0, 0) }
        autoSection.addView(sectionLabel("Learned automatically"))
        autoSection.addView(hint("Terms the app picked up from your corrections. Remove one to stop it coming back."))
        autoChips = chipGroup(); autoSection.addView(autoChips)
        autoEmpty = emptyLabel("Nothing learned yet.")
        autoSection.addView(autoEmpty)
        body.addView(autoSection)

        root.addView(scroll, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        setInsetContent(root)

        // Draws from local Prefs at once so the screen is usable before the network pull. The
        // launched pull redraws again once server state arrives.
        refresh()
        if (SettingsSync.isServer(prefs)) {
            lifecycleScope.launch { synced = SettingsSync.pull(this@VocabularyActivity, prefs); refresh() }
        }
    }

    private fun addTerm(raw: String) {
        val term = raw.trim()
        if (term.isEmpty()) return
        val current = prefs.vocabularyManual
        // The duplicate check ignores case, so with "Kotlin" stored, typing "kotlin" is dropped
        // silently. Removal in removeManual matches with exact case instead.
        if (current.any { it.equals(term, ignoreCase = true) }) return
        val updated = current + term
        prefs.vocabularyManual = updated
        refresh()
        pushManual(updated)
    }

    private fun removeManual(term: String) {
        // Drops every entry exactly equal to the term. Because addTerm rejects case-insensitive
        // duplicates, this is normally a single entry.
        val updated = prefs.vocabularyManual.filterNot { it == term }
        prefs.vocabularyManual = updated
        refresh()
        pushManual(updated)
    }

    /** Remove an auto-learned term: blocked server-side so it isn't re-added. Server mode only. */
    private fun blockAuto(term: String) {
        // The local list is trimmed even when no snapshot is held. In that case the removal stays
        // local and no block is sent.
        prefs.vocabularyAuto = prefs.vocabularyAuto.filterNot { it == term }
        refresh()
        val base = synced ?: return
        lifecycleScope.launch {
            SettingsSync.blockAutoTerm(prefs, base, term)
            synced = SettingsSync.pull(this@VocabularyActivity, prefs)
            refresh()
        }
    }

    private fun pushManual(updated: List<String>) {
        val base = synced ?: return    // solo / not yet synced: stays local-only
        lifecycleScope.launch {
            SettingsSync.pushVocabularyManual(prefs, base, updated)
            // Pulling after the push replaces the base, so the next edit builds on current server
            // state instead of the earlier snapshot.
            synced = SettingsSync.pull(this@VocabularyActivity, prefs)
            refresh()
        }
    }

    private fun refresh() {
        val manual = prefs.vocabularyManual
        manualEmpty.visibility = if (manual.isEmpty()) View.VISIBLE else View.GONE
        // Chips are cleared and rebuilt on every call, so none go stale. Each chip's close handler
        // captures its own term t.
        manualChips.removeAllViews()
        for (t in manual) manualChips.addView(termChip(t) { removeManual(t) })

        val server = SettingsSync.isServer(prefs)
        // Visibility is recomputed on each refresh, so the section hides whenever isServer becomes
        // false. Its chips are then left as last drawn.
        autoSection.visibility = if (server) View.VISIBLE else View.GONE
        if (server) {
            val auto = prefs.vocabularyAuto
            autoEmpty.visibility = if (auto.isEmpty()) View.VISIBLE else View.GONE
            autoChips.removeAllViews()
            for (t in auto) autoChips.addView(termChip(t) { blockAuto(t) })
        }
    }

    /**
     * onClose runs only when the close icon is tapped, not when the chip body is.
     */
    private fun termChip(term: String, onClose: () -> Unit): Chip =
        Chip(this).apply {
            text = term
            isCloseIconVisible = true
            setOnCloseIconClickListener { onClose() }
        }

    private fun chipGroup(): ChipGroup =
        ChipGroup(this).apply { isSingleLine = false; chipSpacingVertical = dp(4); setPadding(0, dp(8), 0, 0) }

    private fun hint(text: String) = TextView(this).apply {
        this.text = text; textSize = 12f; alpha = 0.6f; setPadding(0, 0, 0, dp(8))
    }

    private fun emptyLabel(text: String) = TextView(this).apply {
        this.text = text; textSize = 14f; alpha = 0.6f; gravity = Gravity.CENTER; setPadding(0, dp(16), 0, 0)
    }

    private fun sectionLabel(text: String) = TextView(this).apply {
        this.text = text.uppercase(); setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f); letterSpacing = 0.08f
        setTextColor(MaterialColors.getColor(this, com.google.android.material.R.attr.colorPrimary))
        setPadding(0, dp(12), 0, dp(6))
    }

    /**
     * Converts dp to pixels, truncating the result. For example, 20 dp at density 2.75 gives 55
     * px, and 1 dp at density 0.75 gives 0.
     */
    private fun dp(v: Int): Int = (v * resources.displayMetrics.density).toInt()
}
