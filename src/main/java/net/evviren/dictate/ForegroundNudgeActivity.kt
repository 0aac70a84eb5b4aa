package net.evviren.dictate

import android.app.Activity
import android.os.Bundle

/**
 * Invisible trampoline that TextInserterService opens after a rebind: a
 * foreground service may only be started from the foreground, so this starts
 * [OverlayService] and finishes at once.
 */
class ForegroundNudgeActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (OverlayService.instance == null) OverlayService.start(this)
        finish()
    }
}
