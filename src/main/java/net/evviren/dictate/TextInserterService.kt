package net.evviren.dictate

import android.accessibilityservice.AccessibilityService
import android.accessibilityservice.InputMethod
import android.content.ClipData
import android.content.ClipDescription
import android.content.ClipboardManager
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.PersistableBundle
import android.util.Log
import android.view.KeyEvent
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import android.view.accessibility.AccessibilityWindowInfo
import android.view.inputmethod.EditorInfo
import kotlin.math.max
import kotlin.math.min

/**
 * Inserts text into the focused field.
 *
 * Strategy:
 *  1. If on Android 14+ (API 34) and the InputMethod path is bound,
 *     `commitText` directly into the focused field. No clipboard involvement.
 *  2. Otherwise, use the focused node from the accessibility tree and:
 *     a. `ACTION_SET_TEXT`
 *     b. `ACTION_PASTE` after writing to clipboard
 *
 * The clipboard-paste path saves the user's prior clipboard contents and
 * restores them ~400 ms later. The dictation transcript briefly lives on the
 * clipboard.
 */
class TextInserterService : AccessibilityService() {

    /** Cached "is dictation currently possible?" — true while the keyboard is
     *  up or an editable field is focused. Recomputed from accessibility
     *  events (debounced on the main handler unless the state flipped), so
     *  [isContextActive] is a non-blocking read. */
    @Volatile private var contextActive = false
    private val main = Handler(Looper.getMainLooper())
    private val recomputeContext = Runnable { publishContext() }

    override fun onServiceConnected() {
        super.onServiceConnected()
        // The instance is published before the context is settled, so other components can reach
        // the service right away.
        instance = this
        Log.i(TAG, "TextInserterService connected")
        // When the service is (re)bound while the overlay isn't running and
        // setup is complete, relaunch it through the trampoline activity.
        if (OverlayService.instance == null && SetupState.grantsOk(this)) {
            // A failed launch is logged and does not stop the service from connecting.
            try {
                startActivity(
                    Intent(this, ForegroundNudgeActivity::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            } catch (t: Throwable) {
                Log.w(TAG, "auto-restart trampoline after rebind failed", t)
            }
        }
        // Don't leave the context flag stale across a rebind (e.g. keyboard
        // already up when we (re)connect) — settle it once immediately.
        main.post(recomputeContext)
    }

    override fun onCreateInputMethod(): InputMethod = InputMethod(this)

    override fun onUnbind(intent: Intent?): Boolean {
        instance = null
        // Pending recomputes are dropped so no context change is published after unbind.
        main.removeCallbacks(recomputeContext)
        return super.onUnbind(intent)
    }

    /** On any event that could change WHERE dictation can land (focus change,
     *  window state/content change, or the window list changing) recompute
     *  [contextActive] and republish only on a change. The debounce keeps
     *  event bursts from re-walking trees every time. */
    override fun onAccessibilityEvent(event: AccessibilityEvent?) {
        when (event?.eventType) {
            AccessibilityEvent.TYPE_VIEW_FOCUSED,
            AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED,
            AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED,
            AccessibilityEvent.TYPE_WINDOWS_CHANGED -> {
                // canRecord walks the tree synchronously on each matching event. Only the publish
                // is debounced, not this comparison.
                if (canRecord() != contextActive) {
                    // State flipped — publish immediately, skip the debounce.
                    main.removeCallbacks(recomputeContext)
                    publishContext()
                } else {
                    // No change yet — coalesce a burst into one recompute.
                    main.removeCallbacks(recomputeContext)
                    main.postDelayed(recomputeContext, CONTEXT_DEBOUNCE_MS)
                }
            }
        }
    }

    private fun publishContext() {
        val fresh = canRecord()
        // Listeners hear only about actual changes, so repeated recomputes with the same answer
        // stay silent.
        if (fresh == contextActive) return
        contextActive = fresh
        OverlayService.instance?.onContextChanged(fresh)
    }

    /** Whether dictation can start from the last observed context (editable
     *  focus or keyboard visible). Cached value maintained in [onAccessibilityEvent]. */
    fun isContextActive(): Boolean = contextActive

    /** Package of the app owning the active window, or null. */
    fun focusedPackage(): String? =
        rootInActiveWindow?.packageName?.toString()

    /** True if any service window is of type INPUT_METHOD (the system keyboard
     *  is presented). Uses the windows list. */
    fun isKeyboardVisible(): Boolean {
        return try {
            // An empty window list counts as no keyboard.
            val wins = windows
            if (wins.isEmpty()) false else wins.any { it.type == AccessibilityWindowInfo.TYPE_INPUT_METHOD }
        } catch (t: Throwable) {
            Log.w(TAG, "windows query failed", t)
            false
        }
    }

    /** True if a recording can start: either the keyboard is visible (we can
     *  deliver via the accessibility InputMethod to whichever editable the user
     *  just tapped) OR an editable field is currently focused via accessibility
     *  (fallback path). Never true for a focused password field. */
    fun canRecord(): Boolean {
        val focused = findEditableFocus()
        if (focused != null) {
            try {
                // The password test comes before isEditable, so an editable password field still
                // yields false. The finally recycles on every return path.
                if (focused.isPassword) return false
                if (focused.isEditable) return true
                // Focused but not editable: trust the keyboard window signal.
                return isKeyboardVisible()
            } finally {
                focused.recycle()
            }
        }
        // No focused editable in the accessibility tree, but the keyboard may be
        // visible — the IME input connection can still deliver text on Android 14+.
        return isKeyboardVisible()
    }

    /**
     * Try to insert [text] into the focused editable field.
     *
     * Returns which strategy succeeded, or why nothing was inserted.
     */
    fun insertText(text: String): InsertResult {
        // Empty text returns before any clipboard write or insertion.
        if (text.isEmpty()) return InsertResult.EMPTY

        // Clipboard delivery mode: skip every insert strategy, leave the
        // transcript on the clipboard and report not-inserted.
        if (Prefs(this).delivery == "clipboard") {
            // The copy result is ignored. This mode reports NO_FIELD even when the clipboard write
            // worked.
            copyToClipboard(text)
            return InsertResult.NO_FIELD
        }

        val focused = findEditableFocus()
        // The password check runs before every strategy, including commitText. When no node is
        // focused at all, the InputMethod path can still run below.
        if (focused != null && focused.isPassword) {
            // Never auto-insert into a password field. This path must fail
            // before any insertion strategy can touch it.
            focused.recycle()
            return InsertResult.PASSWORD_FIELD
        }

        val pressEnter = Prefs(this).pressEnter
        try {
            // Try the InputMethod path first — no clipboard.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE && commitViaInputMethod(text)) {
                if (pressEnter) dispatchEnter()
                return InsertResult.OK_COMMIT
            }

            if (focused != null) {
                // SET_TEXT needs an editable node, but paste is still tried on a non-editable one.
                if (focused.isEditable && setTextSpliced(focused, text)) {
                    if (pressEnter) dispatchEnter()
                    return InsertResult.OK_SET_TEXT
                }
                if (pasteFallback(focused, text)) {
                    if (pressEnter) dispatchEnter()
                    return InsertResult.OK_PASTE
                }
                return InsertResult.FAILED
            }
            return InsertResult.NO_FIELD
        } finally {
            focused?.recycle()
        }
    }

    /** Send the field's IME action (performEditorAction) when it is GO, SEND
     *  or DONE; otherwise synthesize an Enter key press. InputMethod path only
     *  (API 34+); the accessibility-only path can't reach the input connection.
     *  Best-effort: only call this after text was inserted, so the field is
     *  focused. */
    private fun dispatchEnter() {
        // Without API 34 there is no input connection, so no Enter or editor action is sent.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) return
        try {
            // With no input connection, this returns without sending anything.
            val ic = inputMethod?.currentInputConnection ?: return
            val action = editorAction()
            // Fields with a submit-style action take the action verb directly.
            if (action == EditorInfo.IME_ACTION_GO ||
                action == EditorInfo.IME_ACTION_SEND ||
                action == EditorInfo.IME_ACTION_DONE
            ) {
                ic.performEditorAction(action)
                return
            }
            // No submit action: send an Enter key down/up pair through the
            // InputMethod connection.
            ic.sendKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
            ic.sendKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
        } catch (t: Throwable) {
            Log.w(TAG, "dispatchEnter failed", t)
        }
    }

    /** The focused field's editor action (lower byte of imeOptions), or
     *  IME_ACTION_UNSPECIFIED if unknown. InputMethod path only (API 34+). */
    private fun editorAction(): Int {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) return EditorInfo.IME_ACTION_UNSPECIFIED
        val ei = inputMethod?.currentInputEditorInfo ?: return EditorInfo.IME_ACTION_UNSPECIFIED
        // The action is the low byte of imeOptions, with flags above it masked off. For example,
        // 0x10000006 and 0xff gives 6, IME_ACTION_DONE.
        return ei.imeOptions and EditorInfo.IME_MASK_ACTION
    }

    /** Try the AccessibilityService InputMethod path. Returns false if there is
     *  no input connection, the commit throws, or the readback shows text before
     *  the cursor that doesn't end with what we committed. */
    private fun commitViaInputMethod(text: String): Boolean {
        return try {
            val im = inputMethod ?: return false
            val ic = im.currentInputConnection ?: return false

            // Need a space before the inserted text if there isn't already one
            // (and we're not at the start of an empty field).
            val textBefore = textBeforeCursor(ic, 1)
            val lead = if (textBefore != null && textBefore.isNotEmpty() && !textBefore.last().isWhitespace()) " " else ""
            // The trailing space separates this text from the next dictation. A null readback adds
            // no leading space.
            val chunk = "$lead$text "
            // A newCursorPosition of 1 leaves the cursor just after the committed chunk.
            ic.commitText(chunk, 1, null)

            // Verify by reading back the text before the cursor; if a readback
            // is available, our text must end up there. No readback counts as
            // success.
            val expected = chunk.trimEnd()
            // expected is empty only when the text is all whitespace and no lead was added. Then
            // there is nothing to verify.
            val verified = if (expected.isEmpty()) true else {
                // One character beyond the chunk is read back so the check still sees the text in
                // front of it. For example, text "hi" after "x" gives chunk " hi " (4 chars), a
                // 5-char read trimmed to "x hi", which ends with " hi".
                val after = textBeforeCursor(ic, chunk.length + 1)?.trimEnd()
                // No readback counts as success here, so a field that doesn't report surrounding
                // text is never retried through the accessibility fallbacks.
                after == null || after.endsWith(expected)
            }
            if (!verified) {
                Log.w(TAG, "commitText readback present but missing our text; falling back")
            }
            verified
        } catch (t: Throwable) {
            Log.w(TAG, "commitText path failed", t)
            false
        }
    }

    /**
     * Returns up to n characters before the cursor, or null when the connection reports no
     * surrounding text.
     */
    private fun textBeforeCursor(ic: InputMethod.AccessibilityInputConnection, n: Int): String? {
        val st = ic.getSurroundingText(n, 0, 0) ?: return null
        val text = st.text ?: return null
        // The selection start is clamped into the returned text, so a bad index can't throw. Text
        // after the cursor is never included.
        return text.subSequence(0, st.selectionStart.coerceIn(0, text.length)).toString()
    }

    // ------------------------------------------------------------------
    // Screen terms
    // ------------------------------------------------------------------

    /** Build a term list from the on-screen accessibility text: distinctive
     *  tokens (names, product/brand words) the user can already see.
     *
     *  A term qualifies if it looks like a proper noun or a distinctive
     *  identifier ([isDistinctive]). Terms found under the input-focused node
     *  rank first, then those from other application windows (our own package
     *  excluded); terms are deduped case-insensitively and capped at
     *  [MAX_SCREEN_TERMS]. Read-only, no clicks. */
    fun screenTerms(): List<String> {
        val t0 = android.os.SystemClock.elapsedRealtimeNanos()
        val ownPkg = this.packageName   // exclude our own windows
        // lowercase → rank; lowercase → first-seen display casing.
        val rank = LinkedHashMap<String, Int>()
        val display = HashMap<String, String>()
        fun consider(text: CharSequence?, r: Int) {
            val s = text?.toString() ?: return
            // Empty strings and strings over 200 characters are skipped whole, not truncated.
            if (s.isEmpty() || s.length > 200) return   // skip long body paragraphs
            for (tok in tokenize(s)) {
                if (!isDistinctive(tok)) continue
                val key = tok.lowercase()
                val cur = rank[key]
                // A lower rank wins. A term seen under the focused node (rank 0) and in another
                // window (rank 1) keeps 0.
                if (cur == null || r < cur) rank[key] = r
                // The first casing seen is kept for output even if a later occurrence improves the
                // rank.
                display.putIfAbsent(key, tok)
            }
        }

        // 1. The input-focused node and its subtree.
        findFocus(AccessibilityNodeInfo.FOCUS_INPUT)?.let { focus ->
            try { walk(focus, 0) { txt, r -> consider(txt, r) } } finally { focus.recycle() }
        }

        // 2. Other app windows (the rest of the visible screen, not ours).
        for (win in try { windows } catch (t: Throwable) {
            Log.w(TAG, "screenTerms windows query failed", t)
            emptyList()
        }) {
            // Only application and split-screen-divider windows are read, so keyboard and system
            // windows add no terms.
            if (win.type != AccessibilityWindowInfo.TYPE_APPLICATION &&
                win.type != AccessibilityWindowInfo.TYPE_SPLIT_SCREEN_DIVIDER) continue
            val root = runCatching { win.root }.getOrNull() ?: continue
            try {
                // continue still passes through the finally, so skipped roots are recycled too.
                if (root.packageName?.toString() == ownPkg) continue
                walk(root, 1) { txt, r -> consider(txt, r) }
            } finally { root.recycle() }
        }

        // Best first = smallest rank. sortedBy is stable, so ties keep their
        // first-seen order.
        val top = rank.entries.sortedBy { it.value }
            .mapNotNull { display[it.key] }
            .take(MAX_SCREEN_TERMS)
        // Elapsed nanoseconds divided by 1e6 gives fractional milliseconds for the log line.
        val ms = (android.os.SystemClock.elapsedRealtimeNanos() - t0) / 1e6
        Log.i(TAG, "screenTerms: ${top.size} terms in ${"%.1f".format(ms)}ms")
        return top
    }

    /** Depth-first read of visible text/description, tagging every descendant
     *  with [rank]. Skips password nodes and their subtrees. */
    private fun walk(node: AccessibilityNodeInfo, rank: Int, consider: (CharSequence?, Int) -> Unit) {
        // A password node's children are never visited, even when they are visible.
        if (node.isPassword) return
        if (node.isVisibleToUser) {
            consider(node.text, rank)
            consider(node.contentDescription, rank)
        }
        for (i in 0 until node.childCount) {
            val child = node.getChild(i) ?: continue
            // Each child is recycled after its whole subtree is walked, including when the walk
            // throws.
            try { walk(child, rank, consider) } finally { child.recycle() }
        }
    }

    /**
     * The string is split on whitespace runs, then each token's edge punctuation is trimmed.
     * Tokens that become empty are dropped.
     */
    private fun tokenize(s: String): List<String> =
        s.split(Regex("[\\s]+")).map { it.trim(*TRIM_CHARS) }.filter { it.isNotEmpty() }

    /** A token is worth keeping only if it looks like a proper noun or a
     *  distinctive identifier — not a common English word. Accepts any token
     *  containing a digit or an interior dot (example.com), tokens with a
     *  lowercase letter after an uppercase one past the first character
     *  (camelCase, mid-caps),
     *  capitalised all-letter words not in [COMMON_WORDS] (names), and long
     *  (>=8 chars) all-letter words not in [COMMON_WORDS]. */
    private fun isDistinctive(tok: String): Boolean {
        // Tokens shorter than 3 or longer than 40 characters are never terms.
        if (tok.length < 3 || tok.length > 40) return false
        // Single pass: track digits, interior uppercase, lowercase after it, and
        // dots — but only INTERIOR dots, so sentence-final punctuation
        // ("pack up.") doesn't count as a dotted domain.
        var hasUpper = false; var hasLower = false; var allAlpha = true
        var hasInteriorDot = false; var hasDigit = false
        for ((i, ch) in tok.withIndex()) {
            when {
                ch.isUpperCase() -> { if (i > 0) hasUpper = true }
                ch.isLowerCase() -> { if (hasUpper) hasLower = true }
                ch.isDigit() -> { hasDigit = true; allAlpha = false }
                // Only a dot with a character on both sides counts. For example, the dot at index
                // 7 of "example.com" qualifies, but a leading or trailing dot does not.
                ch == '.' && i in 1..(tok.length - 2) -> { hasInteriorDot = true; allAlpha = false }
                else -> allAlpha = false
            }
        }
        if (hasDigit || hasInteriorDot) return true
        // hasLower is set only after an uppercase letter past the first character has been seen, so
        // "fooBar" and "McDonald" qualify here but "foobar" and "Settings" do not.
        if (hasUpper && hasLower) return true          // camelCase / mid-caps
        if (tok[0].isUpperCase() && allAlpha && tok.lowercase() !in COMMON_WORDS) return true
        // Long all-letter words are kept; short lowercase is mostly ordinary
        // vocabulary, so skip those.
        if (allAlpha && tok.length >= 8 && tok.lowercase() !in COMMON_WORDS) return true
        return false
    }

    private fun findEditableFocus(): AccessibilityNodeInfo? {
        // Input focus is preferred, and accessibility focus is only the fallback. The caller owns
        // and must recycle the returned node.
        val focus = findFocus(AccessibilityNodeInfo.FOCUS_INPUT)
        if (focus != null) return focus
        return findFocus(AccessibilityNodeInfo.FOCUS_ACCESSIBILITY)
    }

    /** Splice [text] into [node] at the current selection (replacing any
     *  highlighted range), then place the cursor immediately after the inserted
     *  text. Node-targeted via ACTION_SET_TEXT.
     *
     *  Hint protection: some inputs don't surface their hint via
     *  [AccessibilityNodeInfo.isShowingHintText] but still echo it in
     *  [AccessibilityNodeInfo.getText]; splicing into raw text would leave the
     *  hint glued to the transcript. We only treat the text as a placeholder
     *  when it exactly equals a hint source we actually know. */
    private fun setTextSpliced(node: AccessibilityNodeInfo, text: String): Boolean {
        // The node is refreshed so the text and selection used for splicing are current, not
        // cached.
        node.refresh()
        val raw = node.text?.toString() ?: ""
        // Exact equality is conservative: it strips placeholder-only text without
        // deleting real user content that merely contains a placeholder phrase.
        val hint = node.hintText?.toString()
        val cdesc = node.contentDescription?.toString()
        // An empty raw text also counts as a placeholder. It then takes the start-of-field branch
        // with no leading space.
        val isPlaceholder = node.isShowingHintText ||
            raw.isEmpty() ||
            (!hint.isNullOrEmpty() && raw == hint) ||
            (!cdesc.isNullOrEmpty() && raw == cdesc)
        val base = if (isPlaceholder) "" else raw

        val start: Int
        val end: Int
        if (isPlaceholder) {
            start = 0; end = 0
        } else {
            var selStart = node.textSelectionStart
            var selEnd = node.textSelectionEnd
            // Any negative or out-of-range bound drops both bounds and appends at the end of the
            // text.
            if (selStart < 0 || selEnd < 0 || selStart > base.length || selEnd > base.length) {
                selStart = base.length; selEnd = base.length   // append if selection unknown/out-of-range
            }
            // min and max order a selection made backwards, so the replace range is always start
            // <= end.
            start = min(selStart, selEnd)
            end = max(selStart, selEnd)
        }
        // Add a leading space only when there's real preceding text without one.
        val prevChar = if (start > 0) base[start - 1] else ' '
        val lead = if (!isPlaceholder && !prevChar.isWhitespace()) " " else ""
        val insert = lead + text
        // ACTION_SET_TEXT replaces the whole field, so the full spliced string is sent. For
        // example, "Hello" with the cursor at 5 plus "world" gives "Hello world", and the cursor
        // lands at 5 + 6 = 11.
        val newText = StringBuilder(base).replace(start, end, insert).toString()

        val setArgs = Bundle().apply {
            putCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE, newText)
        }
        if (!node.performAction(AccessibilityNodeInfo.ACTION_SET_TEXT, setArgs)) return false

        // Put the cursor right after the inserted text, so the next dictation
        // appends in place.
        val cursor = start + insert.length
        val selArgs = Bundle().apply {
            putInt(AccessibilityNodeInfo.ACTION_ARGUMENT_SELECTION_START_INT, cursor)
            putInt(AccessibilityNodeInfo.ACTION_ARGUMENT_SELECTION_END_INT, cursor)
        }
        // A failed cursor move is ignored because the text was already set.
        node.performAction(AccessibilityNodeInfo.ACTION_SET_SELECTION, selArgs)
        return true
    }

    /** Put [text] on the clipboard and flag it sensitive so system clipboard
     *  previews hide the transcript. Never logged. Returns whether the write
     *  succeeded. */
    fun copyToClipboard(text: String): Boolean {
        return try {
            val cm = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("dictation", text)
            // The sensitive extra is attached only on API 33 and above. Older releases get a plain
            // clip.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                clip.description.extras = PersistableBundle().apply {
                    putBoolean(ClipDescription.EXTRA_IS_SENSITIVE, true)
                }
            }
            cm.setPrimaryClip(clip)
            true
        } catch (t: Throwable) {
            Log.e(TAG, "copyToClipboard failed", t)
            false
        }
    }

    /** Copy [text] to the system clipboard, paste it, then restore the user's
     *  prior clipboard ~400 ms later. The transcript is flagged sensitive so
     *  clipboard viewer previews (Android 13+) hide it during the transient
     *  lifetime. Never logged. */
    private fun pasteFallback(node: AccessibilityNodeInfo, text: String): Boolean {
        val cm = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        // The prior clip is read before it is overwritten. Otherwise the delayed restore would put
        // the transcript back.
        val prior = cm.primaryClip

        try {
            val ourClip = ClipData.newPlainText("dictation", text)
            // Hint that this clip should not be shown in clipboard
            // preview overlays.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                ourClip.description.extras = PersistableBundle().apply {
                    putBoolean(ClipDescription.EXTRA_IS_SENSITIVE, true)
                }
            }
            cm.setPrimaryClip(ourClip)

            // Focus and paste results feed nothing else. Only the paste result is returned, while
            // the restore above stays scheduled either way.
            node.performAction(AccessibilityNodeInfo.ACTION_FOCUS)
            val pasted = node.performAction(AccessibilityNodeInfo.ACTION_PASTE)

            // The restore runs whether or not the paste succeeded. With no prior clip, an empty
            // clip is written so the transcript doesn't stay on the clipboard.
            main.postDelayed({
                try {
                    if (prior != null) cm.setPrimaryClip(prior)
                    else cm.setPrimaryClip(ClipData.newPlainText("", ""))
                } catch (t: Throwable) {
                    Log.w(TAG, "clipboard restore failed", t)
                }
            }, 400L)

            return pasted
        } catch (t: Throwable) {
            Log.e(TAG, "paste fallback failed", t)
            return false
        }
    }

    enum class InsertResult {
        /**
         * isSuccess is true only for the three OK_ results. EMPTY, NO_FIELD, PASSWORD_FIELD and
         * FAILED are all false.
         */
        OK_COMMIT, OK_SET_TEXT, OK_PASTE, NO_FIELD, PASSWORD_FIELD, EMPTY, FAILED;
        val isSuccess: Boolean
            get() = this == OK_COMMIT || this == OK_SET_TEXT || this == OK_PASTE
    }

    override fun onInterrupt() {
        /* Required override; nothing to clean up. */
    }

    companion object {
        private const val TAG = "TextInserterService"

        /** Coalesce a burst of accessibility events into one context recompute. */
        private const val CONTEXT_DEBOUNCE_MS = 180L

        /** Max on-screen terms returned by [screenTerms]. */
        private const val MAX_SCREEN_TERMS = 20

        /**
         * Volatile because other components read this without locking. Only this class sets it.
         */
        @Volatile
        var instance: TextInserterService? = null
            private set

        fun isConnected(): Boolean = instance != null

        /** Punctuation/symbols stripped from token edges ("Sam," → "Sam"). */
        private val TRIM_CHARS = charArrayOf(
            '.', ',', ';', ':', '!', '?', '"', '\'', '(', ')', '[', ']', '{', '}', '<', '>', '`',
            '*', '_', '~', '|', '“', '”', '‘', '’'
        )

        /** Words that are real English but NOT distinctive enough to keep.
         *  Small by design: anything not listed and not otherwise rejected is
         *  treated as a likely name/term. */
        private val COMMON_WORDS = setOf(
            "the", "and", "for", "are", "but", "not", "you", "your", "with", "this", "that",
            "have", "from", "they", "will", "would", "there", "their", "what", "when", "which",
            "them", "then", "than", "into", "just", "like", "over", "some", "more", "only",
            "also", "back", "after", "other", "about", "these", "those", "here", "been", "were",
            "does", "done", "make", "made", "want", "settings", "search", "message", "cancel",
            "delete", "submit", "continue", "password", "username", "email", "phone", "address",
            "notification", "everyone", "something", "anything", "everything", "because", "before"
        )
    }
}
