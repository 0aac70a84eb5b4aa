package net.evviren.dictate

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PixelFormat
import android.opengl.GLSurfaceView
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.view.WindowManager
import android.view.WindowManager.LayoutParams
import javax.microedition.khronos.egl.EGLConfig
import kotlin.math.abs
import uniffi.dictate_mobile.overlayDebug
import uniffi.dictate_mobile.overlayGlDrop
import uniffi.dictate_mobile.overlayGlFrame
import uniffi.dictate_mobile.overlayGlInit
import uniffi.dictate_mobile.overlayGlResize
import uniffi.dictate_mobile.overlayHitTest
import uniffi.dictate_mobile.overlaySetIndicatorVertical
import uniffi.dictate_mobile.overlaySetStatusOnly

/**
 * Dictation overlay: a column of circles rendered by the native overlay
 * library. This class owns the window, the GL surface lifecycle, the frame
 * pump, and circle hit-testing.
 *
 * Sizes are in dp; everything physical multiplies by display density.
 */
class OverlayPanel(private val ctx: Context) {

    private var wm: WindowManager =
        (ctx.getSystemService(Context.WINDOW_SERVICE) as WindowManager)
    private val main = Handler(Looper.getMainLooper())
    private var view: GLSurfaceView? = null
    private var lp: WindowManager.LayoutParams? = null

    /** Fires on the main thread with the id of the tapped circle. */
    var onCircleTap: ((ULong) -> Unit)? = null

    private val density: Float get() = ctx.resources.displayMetrics.density

    @SuppressLint("ClickableViewAccessibility")
    fun show() {
        if (view != null) return

        val gl = GLSurfaceView(ctx).apply {
            setEGLContextClientVersion(2)
            // Alpha buffer + translucent format so the circles blend over the
            // keyboard/app content underneath.
            setEGLConfigChooser(8, 8, 8, 8, 0, 0)
            holder.setFormat(PixelFormat.TRANSLUCENT)
            setZOrderOnTop(true)
            setRenderer(object : GLSurfaceView.Renderer {
                private var lastNs = 0L
                private var frames = 0

                override fun onSurfaceCreated(gl: javax.microedition.khronos.opengles.GL10?, cfg: EGLConfig?) {
                    // Init failures are logged rather than crashing the app.
                    try {
                        overlayGlInit(null)
                        overlaySetIndicatorVertical(true)
                        overlaySetStatusOnly(true)
                    } catch (e: Throwable) { Log.e(TAG, "overlay init failed", e) }
                    // A recreated surface resets the clock, so the gap while it was gone never
                    // reaches the frame pump.
                    lastNs = 0L
                }

                override fun onSurfaceChanged(gl: javax.microedition.khronos.opengles.GL10?, w: Int, h: Int) {
                    overlayGlResize(w.toUInt(), h.toUInt(), density)
                }

                override fun onDrawFrame(gl: javax.microedition.khronos.opengles.GL10?) {
                    val now = SystemClock.elapsedRealtimeNanos()
                    // The first frame after surface creation has no previous timestamp, so it
                    // assumes one 60 Hz frame; otherwise dt is the real gap in ms, e.g. frames
                    // 33,000,000 ns apart give 33.0.
                    val dt = if (lastNs == 0L) 16.6f else ((now - lastNs) / 1_000_000.0).toFloat()
                    lastNs = now
                    try {
                        // Capped at 100 ms so a stall, such as a 2 s pause, advances the animation
                        // by at most 100 ms.
                        overlayGlFrame(dt.coerceAtMost(100f))
                        // Frame 0 and every 120th frame after it log the native debug string.
                        if (frames++ % 120 == 0) {
                            Log.i(TAG, overlayDebug())
                        }
                    } catch (e: Throwable) { Log.e(TAG, "overlay frame failed", e) }
                }
            })
            renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY
        }

        var downX = 0f
        var downY = 0f
        // Tap tolerance is 12 dp, e.g. 33 px at density 2.75.
        val slop = 12 * density
        gl.setOnTouchListener { _, ev ->
            when (ev.action) {
                MotionEvent.ACTION_DOWN -> { downX = ev.x; downY = ev.y }
                MotionEvent.ACTION_UP -> {
                    // Only a tap counts; drags are ignored.
                    if (abs(ev.x - downX) <= slop && abs(ev.y - downY) <= slop) {
                        overlayHitTest(ev.x, ev.y)?.let { onCircleTap?.invoke(it) }
                    }
                }
            }
            // Every event is consumed, so the view keeps receiving the gesture through ACTION_UP.
            true
        }

        // With the service running, host the overlay through its window
        // manager as an accessibility overlay; otherwise use an application overlay.
        val kbd = TextInserterService.instance
        val type = if (kbd != null) {
            // The view is added through this manager, so later updates and removal reuse the same
            // instance.
            wm = kbd.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            LayoutParams.TYPE_ACCESSIBILITY_OVERLAY
        } else LayoutParams.TYPE_APPLICATION_OVERLAY
        // Starts as a 1×1 untouchable window, the same state collapse() restores.
        val params = LayoutParams(1,
            1,
            type,
            LayoutParams.FLAG_NOT_FOCUSABLE or LayoutParams.FLAG_NOT_TOUCHABLE or
                LayoutParams.FLAG_LAYOUT_IN_SCREEN,
            // Per-pixel alpha so the circles blend over the keyboard below.
            PixelFormat.TRANSLUCENT,
        ).apply {
            gravity = Gravity.TOP or Gravity.START
            // Application overlays are drawn partly transparent.
            if (type == LayoutParams.TYPE_APPLICATION_OVERLAY) alpha = 0.75f
        }
        wm.addView(gl, params)
        view = gl
        lp = params
    }

    /**
     * Positions the window as a vertical column of `slots` circles whose top
     * edge is at `anchorTopY` (screen px), horizontally centered on
     * `anchorCenterX`, and makes it touchable.
     */
    fun columnAt(anchorCenterX: Int, anchorTopY: Int, slots: Int) {
        // Window updates run on the main thread; before show() there are no params and this does
        // nothing.
        main.post {
            val params = lp ?: return@post
            params.width = (COLUMN_WIDTH_DP * density).toInt()
            // Slot count is clamped to 1..5; at density 2, 3 slots give 68×3×2 = 408 px and width
            // is 72×2 = 144 px.
            params.height = (SLOT_DP * slots.coerceIn(1, MAX_SLOTS) * density).toInt()
            // Centered on the anchor but never left of the screen edge.
            params.x = (anchorCenterX - params.width / 2).coerceAtLeast(0)
            params.y = anchorTopY.coerceAtLeast(0)
            params.flags = params.flags and LayoutParams.FLAG_NOT_TOUCHABLE.inv()
            apply(params)
        }
    }

    /**
     * Anchors the column with its bottom edge at `anchorBottomY` (screen px);
     * its height grows upward with the slot count.
     */
    fun columnAbove(anchorCenterX: Int, anchorBottomY: Int, slots: Int) {
        main.post {
            val params = lp ?: return@post
            params.width = (COLUMN_WIDTH_DP * density).toInt()
            params.height = (SLOT_DP * slots.coerceIn(1, MAX_SLOTS) * density).toInt()
            params.x = (anchorCenterX - params.width / 2).coerceAtLeast(0)
            // If the column is taller than the space above the anchor, y clamps to 0 and the
            // column overlaps the anchor.
            params.y = (anchorBottomY - params.height).coerceAtLeast(0)
            params.flags = params.flags and LayoutParams.FLAG_NOT_TOUCHABLE.inv()
            apply(params)
        }
    }

    /** Idle: 1×1 window that captures no touches. */
    fun collapse() {
        main.post {
            val params = lp ?: return@post
            params.width = 1
            params.height = 1
            params.flags = params.flags or LayoutParams.FLAG_NOT_TOUCHABLE
            apply(params)
        }
    }

    private fun apply(params: LayoutParams) {
        // After hide() clears the view, layout requests are dropped.
        val gl = view ?: return
        try {
            wm.updateViewLayout(gl, params)
        } catch (e: Throwable) {
            Log.w(TAG, "updateViewLayout failed", e)
        }
    }

    fun hide() {
        main.post {
            val gl = view ?: return@post
            // Cleared first so a repeated hide() or a pending layout update finds no view.
            view = null
            // Drop the GPU state on the GL thread; remove the window after.
            gl.queueEvent { try { overlayGlDrop() } catch (e: Throwable) { Log.w(TAG, "overlay drop failed", e) } }
            main.post {
                try { wm.removeView(gl) } catch (e: Throwable) { Log.w(TAG, "removeView failed", e) }
            }
        }
    }

    companion object {
        private const val TAG = "OverlayPanel"
        private const val SLOT_DP = 68
        private const val COLUMN_WIDTH_DP = 72
        private const val MAX_SLOTS = 5
    }
}
