/*
 * Binds the dictate_mobile native library to Kotlin. Each public function lowers its Kotlin
 * arguments, calls one symbol on UniffiLib.INSTANCE with a UniffiRustCallStatus, checks that
 * status and lifts the returned value back into Kotlin types. Synchronous calls go through
 * uniffiRustCall, which turns error and panic statuses into exceptions. Suspend calls first get a
 * native future handle and pass it to uniffiRustCallAsync, which polls, completes, lifts and frees
 * it. uniffiTraitInterfaceCall and its WithError variant work the other way, writing Kotlin
 * exceptions into a status instead of throwing them. uniffiCheckContractApiVersion and
 * uniffiCheckApiChecksums compare the loaded library against constants and throw on any mismatch.
 */
package uniffi.dictate_mobile

import com.sun.jna.Library
import com.sun.jna.Native
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Poll result meaning the native future can now be completed. uniffiRustCallAsync leaves its poll
 * loop only when it sees exactly this value.
 */
const val UNIFFI_RUST_FUTURE_POLL_READY = 0.toByte()

/**
 * Keeps each suspended poll continuation under a Long handle, because only that handle is passed
 * to native code. Every poll round in uniffiRustCallAsync inserts a fresh entry.
 */
internal val uniffiContinuationHandleMap = UniffiHandleMap<CancellableContinuation<Byte>>()

/**
 * Any poll result other than READY, this one included, makes uniffiRustCallAsync suspend and poll
 * the same future again.
 */
const val UNIFFI_RUST_FUTURE_POLL_MAYBE_READY = 1.toByte()

/**
 * Status codes a call status can carry. The trait-interface helpers below write 1 for a declared
 * error and 2 for anything else. On success they leave the code as the caller set it.
 */
internal const val UNIFFI_CALL_SUCCESS = 0.toByte()
internal const val UNIFFI_CALL_ERROR = 1.toByte()
internal const val UNIFFI_CALL_UNEXPECTED_ERROR = 2.toByte()

// Call a rust function that returns an error.
//
// This function throws `E` on error.
private inline fun <U, E: kotlin.Exception> uniffiRustCallWithError(errorHandler: UniffiRustCallStatusErrorHandler<E>, callback: (UniffiRustCallStatus) -> U): U {
    // A fresh status is made for each call and handed to the callback, which passes it to native
    // code to fill. The callback's result is held back until the status check passes, so a failing
    // call never returns its value. Because the function is inline, the callback body is expanded
    // at each call site.
    var status = UniffiRustCallStatus()
    val return_value = callback(status)
    // This check must come after the callback, because the status means nothing until native code
    // has written to it.
    uniffiCheckCallStatus(errorHandler, status)
    return return_value
}

// Check UniffiRustCallStatus and throw an error if the call wasn't successful
private fun<E: kotlin.Exception> uniffiCheckCallStatus(errorHandler: UniffiRustCallStatusErrorHandler<E>, status: UniffiRustCallStatus) {
    // Checks run in a fixed order. Success returns. A declared error is lifted by the caller's
    // handler and thrown. A panic becomes InternalException. Any other code throws
    // InternalException naming that code; for example, code 3 gives "Unknown rust call status: 3".
    if (status.isSuccess) {
        return
    } else if (status.isError) {
        // The handler turns error_buf into the exception thrown here, so each function declaring
        // DictateException passes DictateException.ErrorHandler.
        throw errorHandler.lift(status.error_buf)
    } else if (status.isPanic) {
        // A panic carries its message in the buffer when there is one
        if (status.error_buf.len > 0) {
            throw InternalException(FfiConverterString.lift(status.error_buf))
        } else {
            throw InternalException("Rust panic")
        }
    } else {
        throw InternalException("Unknown rust call status: ${status.code}")
    }
}

// Call a rust function that returns a plain value
internal inline fun <U> uniffiRustCall(callback: (UniffiRustCallStatus) -> U): U {
    // Uses the null error handler for functions that declare no error type. Panics and unknown
    // codes still reach the caller as InternalException through uniffiCheckCallStatus.
    return uniffiRustCallWithError(UniffiNullRustCallStatusErrorHandler, callback)
}

/**
 * Runs Kotlin code for a call coming from native code. makeCall's result goes to writeReturn. Any
 * kotlin.Exception is stored in callStatus as code 2 with its toString() text instead of being
 * thrown across the boundary. Throwables that are not Exceptions are not caught.
 */
internal inline fun<T> uniffiTraitInterfaceCall(
    callStatus: UniffiRustCallStatus,
    makeCall: () -> T,
    writeReturn: (T) -> Unit,
) {
    try {
        // writeReturn sits inside the try, so an exception while writing the result is reported
        // the same way as one from makeCall.
        writeReturn(makeCall())
    } catch(e: kotlin.Exception) {
        callStatus.code = UNIFFI_CALL_UNEXPECTED_ERROR
        callStatus.error_buf = FfiConverterString.lower(e.toString())
    }
}

/**
 * Works like uniffiTraitInterfaceCall, except that an exception of type E is reported as code 1
 * with the buffer from lowerError, so native code receives the typed error. Every other Exception
 * gets code 2 and its toString() text. E is reified so the is-check below works at runtime.
 */
internal inline fun<T, reified E: Throwable> uniffiTraitInterfaceCallWithError(
    callStatus: UniffiRustCallStatus,
    makeCall: () -> T,
    writeReturn: (T) -> Unit,
    lowerError: (E) -> RustBuffer.ByValue
) {
    try {
        writeReturn(makeCall())
    } catch(e: kotlin.Exception) {
        if (e is E) {
            callStatus.code = UNIFFI_CALL_ERROR
            callStatus.error_buf = lowerError(e)
        } else {
            callStatus.code = UNIFFI_CALL_UNEXPECTED_ERROR
            callStatus.error_buf = FfiConverterString.lower(e.toString())
        }
    }
}

/**
 * If the system property uniffi.component.dictate_mobile.libraryOverride is set to "custom", the
 * name returned is "custom"; if it is unset, the name is "dictate_mobile". Any component name
 * without a property falls back to the same default. The annotation makes concurrent callers take
 * the lock of this file's class one at a time.
 */
@Synchronized
internal fun findLibraryName(componentName: String): String {
    val libOverride = System.getProperty("uniffi.component.$componentName.libraryOverride")
    return libOverride ?: "dictate_mobile"
}

/**
 * Lib is reified so its Class object can be passed to JNA. JNA maps the name from findLibraryName
 * to the platform's library file and returns a proxy implementing Lib. Native.load throws if the
 * library cannot be found.
 */
private inline fun <reified Lib : Library> loadIndirect(
    componentName: String
): Lib {
    return Native.load<Lib>(findLibraryName(componentName), Lib::class.java)
}

/**
 * Compares a fixed constant with the value the loaded library reports and throws RuntimeException
 * on any difference. This rejects a library whose contract differs from the bindings before its
 * checksums are read.
 */
internal fun uniffiCheckContractApiVersion(lib: IntegrityCheckingUniffiLib) {
    // Get the bindings contract version from our ComponentInterface
    val bindings_contract_version = 29
    // Get the scaffolding contract version by calling the into the dylib
    val scaffolding_contract_version = lib.ffi_dictate_mobile_uniffi_contract_version()
    if (bindings_contract_version != scaffolding_contract_version) {
        throw RuntimeException("UniFFI contract version mismatch: try cleaning and rebuilding your project")
    }
}

/**
 * Each native checksum function is called once and its Short result compared with a constant. The
 * first mismatch throws, and later entries are not checked. Constants above 32767 wrap under
 * toShort(); for example, 65462.toShort() is 65462 - 65536 = -74, which matches a signed Short
 * returned by the library.
 */
@Suppress("UNUSED_PARAMETER")
internal fun uniffiCheckApiChecksums(lib: IntegrityCheckingUniffiLib) {
    if (lib.uniffi_dictate_mobile_checksum_func_all_models() != 27691.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_dictate_mobile_checksum_func_await_delivery_turn() != 51665.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_dictate_mobile_checksum_func_button_gl_drop() != 58931.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_dictate_mobile_checksum_func_button_gl_frame() != 65462.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_dictate_mobile_checksum_func_button_gl_init() != 64603.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_dictate_mobile_checksum_func_button_gl_resize() != 31131.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_dictate_mobile_checksum_func_button_set_docked() != 15350.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_dictate_mobile_checksum_func_button_set_done() != 38551.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_dictate_mobile_checksum_func_button_set_grabbed() != 42532.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_dictate_mobile_checksum_func_button_set_idle() != 64728.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_dictate_mobile_checksum_func_button_set_pressed() != 20093.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_dictate_mobile_checksum_func_button_set_processing() != 20289.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_dictate_mobile_checksum_func_button_set_recording() != 52637.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_dictate_mobile_checksum_func_cleanup() != 33250.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_dictate_mobile_checksum_func_complete_delivery() != 34339.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_dictate_mobile_checksum_func_compose_cleanup_prompt() != 25132.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_dictate_mobile_checksum_func_default_cleanup_model() != 65304.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_dictate_mobile_checksum_func_default_languages() != 40015.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_dictate_mobile_checksum_func_default_model() != 53341.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_dictate_mobile_checksum_func_drive_connect() != 62143.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_dictate_mobile_checksum_func_drive_disconnect() != 52003.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_dictate_mobile_checksum_func_drive_status() != 28807.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_dictate_mobile_checksum_func_eta_estimate_ms() != 3935.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_dictate_mobile_checksum_func_fallback_prompt() != 11164.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_dictate_mobile_checksum_func_has_translation() != 3799.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_dictate_mobile_checksum_func_languages() != 11560.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_dictate_mobile_checksum_func_locale_for_code() != 16036.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_dictate_mobile_checksum_func_model_for_preference() != 6555.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_dictate_mobile_checksum_func_models_for_languages() != 17452.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_dictate_mobile_checksum_func_models_pull() != 5688.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_dictate_mobile_checksum_func_native_fillers() != 15733.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_dictate_mobile_checksum_func_needs_filler_directive() != 29368.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_dictate_mobile_checksum_func_overlay_audio_level() != 17550.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_dictate_mobile_checksum_func_overlay_correcting() != 31160.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_dictate_mobile_checksum_func_overlay_debug() != 63366.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_dictate_mobile_checksum_func_overlay_done() != 37618.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_dictate_mobile_checksum_func_overlay_gl_drop() != 28600.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_dictate_mobile_checksum_func_overlay_gl_frame() != 14065.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_dictate_mobile_checksum_func_overlay_gl_init() != 8608.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_dictate_mobile_checksum_func_overlay_gl_resize() != 12246.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_dictate_mobile_checksum_func_overlay_hit_test() != 2066.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_dictate_mobile_checksum_func_overlay_processing() != 44909.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_dictate_mobile_checksum_func_overlay_set_column_direction() != 2517.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_dictate_mobile_checksum_func_overlay_set_indicator_vertical() != 47066.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_dictate_mobile_checksum_func_overlay_set_pending() != 27136.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_dictate_mobile_checksum_func_overlay_set_segment_squareness() != 12043.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_dictate_mobile_checksum_func_overlay_set_shadow() != 57005.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_dictate_mobile_checksum_func_overlay_set_status_only() != 23762.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_dictate_mobile_checksum_func_overlay_set_text() != 364.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_dictate_mobile_checksum_func_overlay_start() != 40547.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_dictate_mobile_checksum_func_overlay_toast() != 14197.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_dictate_mobile_checksum_func_process_dictation() != 33628.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_dictate_mobile_checksum_func_record_eta() != 40389.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_dictate_mobile_checksum_func_reset_delivery() != 56491.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_dictate_mobile_checksum_func_set_api_key() != 9836.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_dictate_mobile_checksum_func_settings_pull() != 15016.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_dictate_mobile_checksum_func_settings_push() != 54392.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_dictate_mobile_checksum_func_settings_schema() != 62451.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_dictate_mobile_checksum_func_stream_cancel() != 12771.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_dictate_mobile_checksum_func_stream_events() != 2003.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_dictate_mobile_checksum_func_stream_push_audio() != 3562.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_dictate_mobile_checksum_func_stream_start() != 24972.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_dictate_mobile_checksum_func_stream_stop() != 40251.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_dictate_mobile_checksum_func_transcribe_batch() != 29215.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_dictate_mobile_checksum_func_transcribe_remote() != 34209.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_dictate_mobile_checksum_func_transcribe_remote_localized() != 30051.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // This is the last entry. Returning normally means every listed checksum matched.
    if (lib.uniffi_dictate_mobile_checksum_func_translate() != 26913.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
}

/**
 * Reads UniffiLib.INSTANCE only to trigger its initialization. Loading the library, and any
 * failure from it, then happens here rather than at the first binding call.
 */
fun uniffiEnsureInitialized() {
    UniffiLib.INSTANCE
}

// Async support

// Polls the Rust future until it is ready, then completes and lifts the result; the future is always freed.
internal suspend fun <T, F, E: kotlin.Exception> uniffiRustCallAsync(
    rustFuture: Long,
    pollFunc: (Long, UniffiRustFutureContinuationCallback, Long) -> Unit,
    completeFunc: (Long, UniffiRustCallStatus) -> F,
    freeFunc: (Long) -> Unit,
    liftFunc: (F) -> T,
    errorHandler: UniffiRustCallStatusErrorHandler<E>
): T {
    // Each round suspends, stores the continuation in uniffiContinuationHandleMap, and passes that
    // handle with uniffiRustFutureContinuationCallbackImpl to pollFunc. The Byte the coroutine
    // resumes with decides whether to loop again. Once READY arrives, completeFunc runs under
    // uniffiRustCallWithError, so an error status is thrown through errorHandler before liftFunc
    // sees anything. The finally block frees the future on every exit path, including cancellation
    // while suspended and exceptions from completing or lifting.
    try {
        do {
            val pollResult = suspendCancellableCoroutine<Byte> { continuation ->
                pollFunc(
                    rustFuture,
                    uniffiRustFutureContinuationCallbackImpl,
                    uniffiContinuationHandleMap.insert(continuation)
                )
            }
        } while (pollResult != UNIFFI_RUST_FUTURE_POLL_READY)

        // liftFunc runs inside the try, so the future is freed only after the result has been
        // lifted.
        return liftFunc(
            uniffiRustCallWithError(errorHandler) { status -> completeFunc(rustFuture, status) }
        )
    } finally {
        // rustFuture is not used after this call; each call of uniffiRustCallAsync frees its own
        // future once.
        freeFunc(rustFuture)
    }
}

// Runs the block and then destroys the receiver, ignoring any error from the destroy.
inline fun <T : Disposable?, R> T.use(block: (T) -> R): R =
    try {
        // The block's result or exception passes through unchanged. A null receiver still runs the
        // block, and the safe call then skips destroy. A Throwable from destroy is swallowed, so
        // it cannot replace an exception thrown by the block.
        block(this)
    } finally {
        try {
            this?.destroy()
        } catch (e: Throwable) {
            // ignored
        }
    }

// Public interface members begin here.

fun allModels(): List<String> {
    // Lifts the returned string sequence into a List<String>. A panic in the native call surfaces
    // as InternalException before any lifting happens.
    return FfiConverterSequenceString.lift(
        uniffiRustCall { status ->
            UniffiLib.INSTANCE.uniffi_dictate_mobile_fn_func_all_models(status)
        }
    )
}

suspend fun awaitDeliveryTurn(id: ULong) {
    return uniffiRustCallAsync(
        UniffiLib.INSTANCE.uniffi_dictate_mobile_fn_func_await_delivery_turn(FfiConverterULong.lower(id)),
        { future, callback, continuation -> UniffiLib.INSTANCE.ffi_dictate_mobile_rust_future_poll_void(future, callback, continuation) },
        { future, status -> UniffiLib.INSTANCE.ffi_dictate_mobile_rust_future_complete_void(future, status) },
        { future -> UniffiLib.INSTANCE.ffi_dictate_mobile_rust_future_free_void(future) },
        { Unit },
        UniffiNullRustCallStatusErrorHandler,
    )
}

/**
 * Takes no arguments and returns nothing; a non-success status is the only outcome visible here,
 * and it arrives as an exception.
 */
fun buttonGlDrop() {
    uniffiRustCall { status ->
        UniffiLib.INSTANCE.uniffi_dictate_mobile_fn_func_button_gl_drop(status)
    }
}

/**
 * dtMs is lowered as a Float and the Boolean is lifted from the native return value. The meaning
 * of true is decided in native code.
 */
fun buttonGlFrame(dtMs: Float): Boolean {
    return FfiConverterBoolean.lift(
        uniffiRustCall { status ->
            UniffiLib.INSTANCE.uniffi_dictate_mobile_fn_func_button_gl_frame(FfiConverterFloat.lower(dtMs), status)
        }
    )
}

/**
 * A null fontPath is lowered as an absent optional rather than as an empty string, so native code
 * can tell the two apart.
 */
fun buttonGlInit(fontPath: String?) {
    uniffiRustCall { status ->
        UniffiLib.INSTANCE.uniffi_dictate_mobile_fn_func_button_gl_init(FfiConverterOptionalString.lower(fontPath), status)
    }
}

/**
 * Width and height are lowered as unsigned 32-bit values and density as a Float, in that order.
 */
fun buttonGlResize(widthPx: UInt, heightPx: UInt, density: Float) {
    uniffiRustCall { status ->
        UniffiLib.INSTANCE.uniffi_dictate_mobile_fn_func_button_gl_resize(
            FfiConverterUInt.lower(widthPx), FfiConverterUInt.lower(heightPx), FfiConverterFloat.lower(density), status
        )
    }
}

/**
 * The ButtonDock value crosses the boundary through FfiConverterTypeButtonDock.lower.
 */
fun buttonSetDocked(side: ButtonDock) {
    uniffiRustCall { status ->
        UniffiLib.INSTANCE.uniffi_dictate_mobile_fn_func_button_set_docked(FfiConverterTypeButtonDock.lower(side), status)
    }
}

/**
 * Uses the same OverlayDone type as overlayDone, but takes no id.
 */
fun buttonSetDone(kind: OverlayDone) {
    uniffiRustCall { status ->
        UniffiLib.INSTANCE.uniffi_dictate_mobile_fn_func_button_set_done(FfiConverterTypeOverlayDone.lower(kind), status)
    }
}

/**
 * The flag is lowered through FfiConverterBoolean; calling it twice with the same value makes two
 * native calls.
 */
fun buttonSetGrabbed(grabbed: Boolean) {
    uniffiRustCall { status ->
        UniffiLib.INSTANCE.uniffi_dictate_mobile_fn_func_button_set_grabbed(FfiConverterBoolean.lower(grabbed), status)
    }
}

/**
 * Takes no arguments. Nothing here checks whether the button is already idle before calling into
 * native code.
 */
fun buttonSetIdle() {
    uniffiRustCall { status ->
        UniffiLib.INSTANCE.uniffi_dictate_mobile_fn_func_button_set_idle(status)
    }
}

/**
 * The pressed flag is lowered the same way as in buttonSetGrabbed and buttonSetRecording.
 */
fun buttonSetPressed(pressed: Boolean) {
    uniffiRustCall { status ->
        UniffiLib.INSTANCE.uniffi_dictate_mobile_fn_func_button_set_pressed(FfiConverterBoolean.lower(pressed), status)
    }
}

/**
 * etaSecs is passed as a Float, the same form overlayProcessing takes for its etaSecs.
 */
fun buttonSetProcessing(etaSecs: Float) {
    uniffiRustCall { status ->
        UniffiLib.INSTANCE.uniffi_dictate_mobile_fn_func_button_set_processing(FfiConverterFloat.lower(etaSecs), status)
    }
}

fun buttonSetRecording(recording: Boolean) {
    uniffiRustCall { status ->
        UniffiLib.INSTANCE.uniffi_dictate_mobile_fn_func_button_set_recording(FfiConverterBoolean.lower(recording), status)
    }
}

/**
 * This is an async call with a rust_buffer result. The string is lifted from the completed buffer,
 * and an error status is thrown as DictateException through DictateException.ErrorHandler. All
 * three strings are lowered before the future exists, so later changes by the caller cannot affect
 * them.
 */
@Throws(DictateException::class)
suspend fun cleanup(text: String, systemPrompt: String, model: String): String {
    return uniffiRustCallAsync(
        UniffiLib.INSTANCE.uniffi_dictate_mobile_fn_func_cleanup(
            FfiConverterString.lower(text), FfiConverterString.lower(systemPrompt), FfiConverterString.lower(model)
        ),
        { future, callback, continuation -> UniffiLib.INSTANCE.ffi_dictate_mobile_rust_future_poll_rust_buffer(future, callback, continuation) },
        { future, status -> UniffiLib.INSTANCE.ffi_dictate_mobile_rust_future_complete_rust_buffer(future, status) },
        { future -> UniffiLib.INSTANCE.ffi_dictate_mobile_rust_future_free_rust_buffer(future) },
        { FfiConverterString.lift(it) },
        DictateException.ErrorHandler,
    )
}

/**
 * Synchronous counterpart to awaitDeliveryTurn that takes the same kind of ULong id. It returns as
 * soon as the native call returns.
 */
fun completeDelivery(id: ULong) {
    uniffiRustCall { status ->
        UniffiLib.INSTANCE.uniffi_dictate_mobile_fn_func_complete_delivery(FfiConverterULong.lower(id), status)
    }
}

/**
 * customPrompt may be null and is sent as an optional. vocabulary is lowered as a string sequence,
 * so an empty list is sent as an empty sequence, not left out.
 */
fun composeCleanupPrompt(customPrompt: String?, includeFillerDirective: Boolean, vocabulary: List<String>): String {
    return FfiConverterString.lift(
        uniffiRustCall { status ->
            UniffiLib.INSTANCE.uniffi_dictate_mobile_fn_func_compose_cleanup_prompt(
                FfiConverterOptionalString.lower(customPrompt),
                FfiConverterBoolean.lower(includeFillerDirective),
                FfiConverterSequenceString.lower(vocabulary),
                status
            )
        }
    )
}

/**
 * Takes no input and lifts a string. Nothing is cached here, so each call crosses into native code
 * again.
 */
fun defaultCleanupModel(): String {
    return FfiConverterString.lift(
        uniffiRustCall { status ->
            UniffiLib.INSTANCE.uniffi_dictate_mobile_fn_func_default_cleanup_model(status)
        }
    )
}

/**
 * Lifted as a List<String> with the same sequence converter allModels uses.
 */
fun defaultLanguages(): List<String> {
    return FfiConverterSequenceString.lift(
        uniffiRustCall { status ->
            UniffiLib.INSTANCE.uniffi_dictate_mobile_fn_func_default_languages(status)
        }
    )
}

/**
 * Same shape as defaultCleanupModel: no input and a string lifted from the result.
 */
fun defaultModel(): String {
    return FfiConverterString.lift(
        uniffiRustCall { status ->
            UniffiLib.INSTANCE.uniffi_dictate_mobile_fn_func_default_model(status)
        }
    )
}

/**
 * The result is lifted as DriveStatus. bearer is optional, while serverUrl and serverAuthCode must
 * be given.
 */
@Throws(DictateException::class)
suspend fun driveConnect(serverUrl: String, bearer: String?, serverAuthCode: String): DriveStatus {
    return uniffiRustCallAsync(
        UniffiLib.INSTANCE.uniffi_dictate_mobile_fn_func_drive_connect(
            FfiConverterString.lower(serverUrl), FfiConverterOptionalString.lower(bearer), FfiConverterString.lower(serverAuthCode)
        ),
        { future, callback, continuation -> UniffiLib.INSTANCE.ffi_dictate_mobile_rust_future_poll_rust_buffer(future, callback, continuation) },
        { future, status -> UniffiLib.INSTANCE.ffi_dictate_mobile_rust_future_complete_rust_buffer(future, status) },
        { future -> UniffiLib.INSTANCE.ffi_dictate_mobile_rust_future_free_rust_buffer(future) },
        { FfiConverterTypeDriveStatus.lift(it) },
        DictateException.ErrorHandler,
    )
}

/**
 * Uses the void future functions with the DictateException handler. Success yields Unit, and a
 * declared error is thrown as DictateException.
 */
@Throws(DictateException::class)
suspend fun driveDisconnect(serverUrl: String, bearer: String?) {
    return uniffiRustCallAsync(
        UniffiLib.INSTANCE.uniffi_dictate_mobile_fn_func_drive_disconnect(
            FfiConverterString.lower(serverUrl), FfiConverterOptionalString.lower(bearer)
        ),
        { future, callback, continuation -> UniffiLib.INSTANCE.ffi_dictate_mobile_rust_future_poll_void(future, callback, continuation) },
        { future, status -> UniffiLib.INSTANCE.ffi_dictate_mobile_rust_future_complete_void(future, status) },
        { future -> UniffiLib.INSTANCE.ffi_dictate_mobile_rust_future_free_void(future) },
        { Unit },
        DictateException.ErrorHandler,
    )
}

/**
 * Takes the same serverUrl and bearer pair as driveConnect, without the auth code, and lifts the
 * same DriveStatus type.
 */
@Throws(DictateException::class)
suspend fun driveStatus(serverUrl: String, bearer: String?): DriveStatus {
    return uniffiRustCallAsync(
        UniffiLib.INSTANCE.uniffi_dictate_mobile_fn_func_drive_status(
            FfiConverterString.lower(serverUrl), FfiConverterOptionalString.lower(bearer)
        ),
        { future, callback, continuation -> UniffiLib.INSTANCE.ffi_dictate_mobile_rust_future_poll_rust_buffer(future, callback, continuation) },
        { future, status -> UniffiLib.INSTANCE.ffi_dictate_mobile_rust_future_complete_rust_buffer(future, status) },
        { future -> UniffiLib.INSTANCE.ffi_dictate_mobile_rust_future_free_rust_buffer(future) },
        { FfiConverterTypeDriveStatus.lift(it) },
        DictateException.ErrorHandler,
    )
}

/**
 * Returns null when native code reports no value for model; otherwise it returns the estimate as a
 * ULong.
 */
fun etaEstimateMs(model: String): ULong? {
    return FfiConverterOptionalULong.lift(
        uniffiRustCall { status ->
            UniffiLib.INSTANCE.uniffi_dictate_mobile_fn_func_eta_estimate_ms(FfiConverterString.lower(model), status)
        }
    )
}

/**
 * Takes no input and lifts a string; the text is produced entirely in native code.
 */
fun fallbackPrompt(): String {
    return FfiConverterString.lift(
        uniffiRustCall { status ->
            UniffiLib.INSTANCE.uniffi_dictate_mobile_fn_func_fallback_prompt(status)
        }
    )
}

/**
 * key is lowered as a string and a Boolean is lifted from the result.
 */
fun hasTranslation(key: String): Boolean {
    return FfiConverterBoolean.lift(
        uniffiRustCall { status ->
            UniffiLib.INSTANCE.uniffi_dictate_mobile_fn_func_has_translation(FfiConverterString.lower(key), status)
        }
    )
}

/**
 * The sequence converter lifts each element of the returned buffer into a LanguageOption.
 */
fun languages(): List<LanguageOption> {
    return FfiConverterSequenceTypeLanguageOption.lift(
        uniffiRustCall { status ->
            UniffiLib.INSTANCE.uniffi_dictate_mobile_fn_func_languages(status)
        }
    )
}

/**
 * code is passed unchanged, and whatever native code resolves it to comes back as a UiLocale.
 */
fun localeForCode(code: String): UiLocale {
    return FfiConverterTypeUiLocale.lift(
        uniffiRustCall { status ->
            UniffiLib.INSTANCE.uniffi_dictate_mobile_fn_func_locale_for_code(FfiConverterString.lower(code), status)
        }
    )
}

/**
 * The Preference enum and the live flag are lowered in that order, and a model string is lifted
 * from the result.
 */
fun modelForPreference(preference: Preference, live: Boolean): String {
    return FfiConverterString.lift(
        uniffiRustCall { status ->
            UniffiLib.INSTANCE.uniffi_dictate_mobile_fn_func_model_for_preference(
                FfiConverterTypePreference.lower(preference), FfiConverterBoolean.lower(live), status
            )
        }
    )
}

/**
 * Takes the same live flag as modelForPreference, but accepts a language list and returns a list
 * of strings.
 */
fun modelsForLanguages(languages: List<String>, live: Boolean): List<String> {
    return FfiConverterSequenceString.lift(
        uniffiRustCall { status ->
            UniffiLib.INSTANCE.uniffi_dictate_mobile_fn_func_models_for_languages(
                FfiConverterSequenceString.lower(languages), FfiConverterBoolean.lower(live), status
            )
        }
    )
}

/**
 * Lifts a list of ModelDescriptor values from the completed buffer. A declared error is thrown as
 * DictateException.
 */
@Throws(DictateException::class)
suspend fun modelsPull(serverUrl: String, bearer: String?): List<ModelDescriptor> {
    return uniffiRustCallAsync(
        UniffiLib.INSTANCE.uniffi_dictate_mobile_fn_func_models_pull(
            FfiConverterString.lower(serverUrl), FfiConverterOptionalString.lower(bearer)
        ),
        { future, callback, continuation -> UniffiLib.INSTANCE.ffi_dictate_mobile_rust_future_poll_rust_buffer(future, callback, continuation) },
        { future, status -> UniffiLib.INSTANCE.ffi_dictate_mobile_rust_future_complete_rust_buffer(future, status) },
        { future -> UniffiLib.INSTANCE.ffi_dictate_mobile_rust_future_free_rust_buffer(future) },
        { FfiConverterSequenceTypeModelDescriptor.lift(it) },
        DictateException.ErrorHandler,
    )
}

/**
 * modelId is lowered as a string and the answer is lifted as FillerSupport.
 */
fun nativeFillers(modelId: String): FillerSupport {
    return FfiConverterTypeFillerSupport.lift(
        uniffiRustCall { status ->
            UniffiLib.INSTANCE.uniffi_dictate_mobile_fn_func_native_fillers(FfiConverterString.lower(modelId), status)
        }
    )
}

/**
 * modelId and mode are both plain strings lowered in that order, and the answer is a lifted
 * Boolean.
 */
fun needsFillerDirective(modelId: String, mode: String): Boolean {
    return FfiConverterBoolean.lift(
        uniffiRustCall { status ->
            UniffiLib.INSTANCE.uniffi_dictate_mobile_fn_func_needs_filler_directive(
                FfiConverterString.lower(modelId), FfiConverterString.lower(mode), status
            )
        }
    )
}

/**
 * level is passed as a Float, and nothing on the Kotlin side clamps it.
 */
fun overlayAudioLevel(level: Float) {
    uniffiRustCall { status ->
        UniffiLib.INSTANCE.uniffi_dictate_mobile_fn_func_overlay_audio_level(FfiConverterFloat.lower(level), status)
    }
}

/**
 * Takes no arguments and returns nothing.
 */
fun overlayCorrecting() {
    uniffiRustCall { status ->
        UniffiLib.INSTANCE.uniffi_dictate_mobile_fn_func_overlay_correcting(status)
    }
}

/**
 * Lifts a string from native code. The function takes no input and changes no state on the Kotlin
 * side.
 */
fun overlayDebug(): String {
    return FfiConverterString.lift(
        uniffiRustCall { status ->
            UniffiLib.INSTANCE.uniffi_dictate_mobile_fn_func_overlay_debug(status)
        }
    )
}

/**
 * Takes an id of the same ULong type as overlayStart and overlayProcessing, together with an
 * OverlayDone kind.
 */
fun overlayDone(id: ULong, kind: OverlayDone) {
    uniffiRustCall { status ->
        UniffiLib.INSTANCE.uniffi_dictate_mobile_fn_func_overlay_done(
            FfiConverterULong.lower(id), FfiConverterTypeOverlayDone.lower(kind), status
        )
    }
}

/**
 * Mirrors buttonGlDrop, calling the overlay's native symbol instead.
 */
fun overlayGlDrop() {
    uniffiRustCall { status ->
        UniffiLib.INSTANCE.uniffi_dictate_mobile_fn_func_overlay_gl_drop(status)
    }
}

/**
 * Same form as buttonGlFrame: a Float in and a lifted Boolean out.
 */
fun overlayGlFrame(dtMs: Float): Boolean {
    return FfiConverterBoolean.lift(
        uniffiRustCall { status ->
            UniffiLib.INSTANCE.uniffi_dictate_mobile_fn_func_overlay_gl_frame(FfiConverterFloat.lower(dtMs), status)
        }
    )
}

/**
 * A null fontPath is sent as an absent optional, as in buttonGlInit.
 */
fun overlayGlInit(fontPath: String?) {
    uniffiRustCall { status ->
        UniffiLib.INSTANCE.uniffi_dictate_mobile_fn_func_overlay_gl_init(FfiConverterOptionalString.lower(fontPath), status)
    }
}

/**
 * Lowers the same three values, in the same order, as buttonGlResize.
 */
fun overlayGlResize(widthPx: UInt, heightPx: UInt, density: Float) {
    uniffiRustCall { status ->
        UniffiLib.INSTANCE.uniffi_dictate_mobile_fn_func_overlay_gl_resize(
            FfiConverterUInt.lower(widthPx), FfiConverterUInt.lower(heightPx), FfiConverterFloat.lower(density), status
        )
    }
}

/**
 * Returns null when native code reports nothing at (x, y); otherwise it returns a ULong of the
 * same type overlayStart takes as its id.
 */
fun overlayHitTest(x: Float, y: Float): ULong? {
    return FfiConverterOptionalULong.lift(
        uniffiRustCall { status ->
            UniffiLib.INSTANCE.uniffi_dictate_mobile_fn_func_overlay_hit_test(
                FfiConverterFloat.lower(x), FfiConverterFloat.lower(y), status
            )
        }
    )
}

/**
 * id and etaSecs are lowered in that order.
 */
fun overlayProcessing(id: ULong, etaSecs: Float) {
    uniffiRustCall { status ->
        UniffiLib.INSTANCE.uniffi_dictate_mobile_fn_func_overlay_processing(
            FfiConverterULong.lower(id), FfiConverterFloat.lower(etaSecs), status
        )
    }
}

/**
 * The Boolean is lowered and sent as the only argument.
 */
fun overlaySetColumnDirection(up: Boolean) {
    uniffiRustCall { status ->
        UniffiLib.INSTANCE.uniffi_dictate_mobile_fn_func_overlay_set_column_direction(FfiConverterBoolean.lower(up), status)
    }
}

/**
 * The vertical flag is lowered as a Boolean, the same as the other overlay setters.
 */
fun overlaySetIndicatorVertical(vertical: Boolean) {
    uniffiRustCall { status ->
        UniffiLib.INSTANCE.uniffi_dictate_mobile_fn_func_overlay_set_indicator_vertical(FfiConverterBoolean.lower(vertical), status)
    }
}

/**
 * text is lowered as a whole string on each call.
 */
fun overlaySetPending(text: String) {
    uniffiRustCall { status ->
        UniffiLib.INSTANCE.uniffi_dictate_mobile_fn_func_overlay_set_pending(FfiConverterString.lower(text), status)
    }
}

/**
 * s is passed as a Float with no range check on the Kotlin side.
 */
fun overlaySetSegmentSquareness(s: Float) {
    uniffiRustCall { status ->
        UniffiLib.INSTANCE.uniffi_dictate_mobile_fn_func_overlay_set_segment_squareness(FfiConverterFloat.lower(s), status)
    }
}

/**
 * The on flag is lowered as a Boolean and passed to native code.
 */
fun overlaySetShadow(on: Boolean) {
    uniffiRustCall { status ->
        UniffiLib.INSTANCE.uniffi_dictate_mobile_fn_func_overlay_set_shadow(FfiConverterBoolean.lower(on), status)
    }
}

/**
 * statusOnly is lowered as a Boolean.
 */
fun overlaySetStatusOnly(statusOnly: Boolean) {
    uniffiRustCall { status ->
        UniffiLib.INSTANCE.uniffi_dictate_mobile_fn_func_overlay_set_status_only(FfiConverterBoolean.lower(statusOnly), status)
    }
}

/**
 * Same form as overlaySetPending, but calls a different native symbol.
 */
fun overlaySetText(text: String) {
    uniffiRustCall { status ->
        UniffiLib.INSTANCE.uniffi_dictate_mobile_fn_func_overlay_set_text(FfiConverterString.lower(text), status)
    }
}

/**
 * The id is lowered from ULong before the call.
 */
fun overlayStart(id: ULong) {
    uniffiRustCall { status ->
        UniffiLib.INSTANCE.uniffi_dictate_mobile_fn_func_overlay_start(FfiConverterULong.lower(id), status)
    }
}

/**
 * msg is lowered as a string. Nothing is returned, and no declared error is possible.
 */
fun overlayToast(msg: String) {
    uniffiRustCall { status ->
        UniffiLib.INSTANCE.uniffi_dictate_mobile_fn_func_overlay_toast(FfiConverterString.lower(msg), status)
    }
}

/**
 * Ten arguments are lowered in declared order, which must match the native parameter order. model
 * and basePrompt are optional, while cleanupModel and mode must be given. wav and snippets are
 * fully converted before the future is created, so a conversion failure throws before any native
 * work starts.
 */
@Throws(DictateException::class)
suspend fun processDictation(
    model: String?,
    wav: ByteArray,
    languages: List<String>,
    vocabulary: List<String>,
    removeFillers: Boolean,
    mode: String,
    basePrompt: String?,
    formatMarkdown: Boolean,
    cleanupModel: String,
    snippets: List<Snippet>,
): DictationResult {
    // The completed buffer is lifted as a DictationResult, and an error status is thrown as
    // DictateException.
    return uniffiRustCallAsync(
        UniffiLib.INSTANCE.uniffi_dictate_mobile_fn_func_process_dictation(
            FfiConverterOptionalString.lower(model),
            FfiConverterByteArray.lower(wav),
            FfiConverterSequenceString.lower(languages),
            FfiConverterSequenceString.lower(vocabulary),
            FfiConverterBoolean.lower(removeFillers),
            FfiConverterString.lower(mode),
            FfiConverterOptionalString.lower(basePrompt),
            FfiConverterBoolean.lower(formatMarkdown),
            FfiConverterString.lower(cleanupModel),
            FfiConverterSequenceTypeSnippet.lower(snippets)
        ),
        { future, callback, continuation -> UniffiLib.INSTANCE.ffi_dictate_mobile_rust_future_poll_rust_buffer(future, callback, continuation) },
        { future, status -> UniffiLib.INSTANCE.ffi_dictate_mobile_rust_future_complete_rust_buffer(future, status) },
        { future -> UniffiLib.INSTANCE.ffi_dictate_mobile_rust_future_free_rust_buffer(future) },
        { FfiConverterTypeDictationResult.lift(it) },
        DictateException.ErrorHandler,
    )
}

/**
 * model and latencyMs are lowered in that order. The latency crosses as a ULong.
 */
fun recordEta(model: String, latencyMs: ULong) {
    uniffiRustCall { status ->
        UniffiLib.INSTANCE.uniffi_dictate_mobile_fn_func_record_eta(
            FfiConverterString.lower(model), FfiConverterULong.lower(latencyMs), status
        )
    }
}

/**
 * Takes no arguments; it uses the same synchronous path as completeDelivery.
 */
fun resetDelivery() {
    uniffiRustCall { status ->
        UniffiLib.INSTANCE.uniffi_dictate_mobile_fn_func_reset_delivery(status)
    }
}

/**
 * provider and key are both lowered as strings, in that order.
 */
fun setApiKey(provider: String, key: String) {
    uniffiRustCall { status ->
        UniffiLib.INSTANCE.uniffi_dictate_mobile_fn_func_set_api_key(
            FfiConverterString.lower(provider), FfiConverterString.lower(key), status
        )
    }
}

/**
 * Lifts SyncedSettings from the completed buffer. bearer is optional.
 */
@Throws(DictateException::class)
suspend fun settingsPull(serverUrl: String, bearer: String?): SyncedSettings {
    return uniffiRustCallAsync(
        UniffiLib.INSTANCE.uniffi_dictate_mobile_fn_func_settings_pull(
            FfiConverterString.lower(serverUrl), FfiConverterOptionalString.lower(bearer)
        ),
        { future, callback, continuation -> UniffiLib.INSTANCE.ffi_dictate_mobile_rust_future_poll_rust_buffer(future, callback, continuation) },
        { future, status -> UniffiLib.INSTANCE.ffi_dictate_mobile_rust_future_complete_rust_buffer(future, status) },
        { future -> UniffiLib.INSTANCE.ffi_dictate_mobile_rust_future_free_rust_buffer(future) },
        { FfiConverterTypeSyncedSettings.lift(it) },
        DictateException.ErrorHandler,
    )
}

/**
 * settings is lowered into the call, and the SyncedSettings returned is lifted separately from the
 * result, so it is a new object rather than the argument.
 */
@Throws(DictateException::class)
suspend fun settingsPush(serverUrl: String, bearer: String?, settings: SyncedSettings): SyncedSettings {
    return uniffiRustCallAsync(
        UniffiLib.INSTANCE.uniffi_dictate_mobile_fn_func_settings_push(
            FfiConverterString.lower(serverUrl), FfiConverterOptionalString.lower(bearer), FfiConverterTypeSyncedSettings.lower(settings)
        ),
        { future, callback, continuation -> UniffiLib.INSTANCE.ffi_dictate_mobile_rust_future_poll_rust_buffer(future, callback, continuation) },
        { future, status -> UniffiLib.INSTANCE.ffi_dictate_mobile_rust_future_complete_rust_buffer(future, status) },
        { future -> UniffiLib.INSTANCE.ffi_dictate_mobile_rust_future_free_rust_buffer(future) },
        { FfiConverterTypeSyncedSettings.lift(it) },
        DictateException.ErrorHandler,
    )
}

/**
 * Takes no input and lifts a SettingsSchema from the returned buffer.
 */
fun settingsSchema(): SettingsSchema {
    return FfiConverterTypeSettingsSchema.lift(
        uniffiRustCall { status ->
            UniffiLib.INSTANCE.uniffi_dictate_mobile_fn_func_settings_schema(status)
        }
    )
}

suspend fun streamCancel(session: ULong) {
    return uniffiRustCallAsync(
        UniffiLib.INSTANCE.uniffi_dictate_mobile_fn_func_stream_cancel(FfiConverterULong.lower(session)),
        { future, callback, continuation -> UniffiLib.INSTANCE.ffi_dictate_mobile_rust_future_poll_void(future, callback, continuation) },
        { future, status -> UniffiLib.INSTANCE.ffi_dictate_mobile_rust_future_complete_void(future, status) },
        { future -> UniffiLib.INSTANCE.ffi_dictate_mobile_rust_future_free_void(future) },
        { Unit },
        UniffiNullRustCallStatusErrorHandler,
    )
}

/**
 * Synchronous, unlike streamStart and streamStop. The list is lifted from the returned buffer and
 * may be empty.
 */
fun streamEvents(session: ULong): List<StreamEvent> {
    return FfiConverterSequenceTypeStreamEvent.lift(
        uniffiRustCall { status ->
            UniffiLib.INSTANCE.uniffi_dictate_mobile_fn_func_stream_events(FfiConverterULong.lower(session), status)
        }
    )
}

/**
 * session and the pcm16 bytes are lowered in that order. The call returns once native code
 * returns.
 */
fun streamPushAudio(session: ULong, pcm16: ByteArray) {
    uniffiRustCall { status ->
        UniffiLib.INSTANCE.uniffi_dictate_mobile_fn_func_stream_push_audio(
            FfiConverterULong.lower(session), FfiConverterByteArray.lower(pcm16), status
        )
    }
}

/**
 * Uses the u64 future functions, so the result is a plain ULong lifted by FfiConverterULong rather
 * than a buffer. streamPushAudio, streamEvents, streamStop and streamCancel each take a ULong
 * session.
 */
@Throws(DictateException::class)
suspend fun streamStart(serverUrl: String, token: String?, languages: List<String>, vocabulary: List<String>): ULong {
    return uniffiRustCallAsync(
        UniffiLib.INSTANCE.uniffi_dictate_mobile_fn_func_stream_start(
            FfiConverterString.lower(serverUrl),
            FfiConverterOptionalString.lower(token),
            FfiConverterSequenceString.lower(languages),
            FfiConverterSequenceString.lower(vocabulary)
        ),
        { future, callback, continuation -> UniffiLib.INSTANCE.ffi_dictate_mobile_rust_future_poll_u64(future, callback, continuation) },
        { future, status -> UniffiLib.INSTANCE.ffi_dictate_mobile_rust_future_complete_u64(future, status) },
        { future -> UniffiLib.INSTANCE.ffi_dictate_mobile_rust_future_free_u64(future) },
        { FfiConverterULong.lift(it) },
        DictateException.ErrorHandler,
    )
}

/**
 * Returns a string lifted from the completed buffer, and a declared error is thrown as
 * DictateException.
 */
@Throws(DictateException::class)
suspend fun streamStop(session: ULong): String {
    return uniffiRustCallAsync(
        UniffiLib.INSTANCE.uniffi_dictate_mobile_fn_func_stream_stop(FfiConverterULong.lower(session)),
        { future, callback, continuation -> UniffiLib.INSTANCE.ffi_dictate_mobile_rust_future_poll_rust_buffer(future, callback, continuation) },
        { future, status -> UniffiLib.INSTANCE.ffi_dictate_mobile_rust_future_complete_rust_buffer(future, status) },
        { future -> UniffiLib.INSTANCE.ffi_dictate_mobile_rust_future_free_rust_buffer(future) },
        { FfiConverterString.lift(it) },
        DictateException.ErrorHandler,
    )
}

/**
 * This is a shorter form of processDictation's first five arguments, lifting a BatchResult instead
 * of a DictationResult.
 */
@Throws(DictateException::class)
suspend fun transcribeBatch(
    model: String?,
    wav: ByteArray,
    languages: List<String>,
    vocabulary: List<String>,
    removeFillers: Boolean,
): BatchResult {
    return uniffiRustCallAsync(
        UniffiLib.INSTANCE.uniffi_dictate_mobile_fn_func_transcribe_batch(
            FfiConverterOptionalString.lower(model),
            FfiConverterByteArray.lower(wav),
            FfiConverterSequenceString.lower(languages),
            FfiConverterSequenceString.lower(vocabulary),
            FfiConverterBoolean.lower(removeFillers)
        ),
        { future, callback, continuation -> UniffiLib.INSTANCE.ffi_dictate_mobile_rust_future_poll_rust_buffer(future, callback, continuation) },
        { future, status -> UniffiLib.INSTANCE.ffi_dictate_mobile_rust_future_complete_rust_buffer(future, status) },
        { future -> UniffiLib.INSTANCE.ffi_dictate_mobile_rust_future_free_rust_buffer(future) },
        { FfiConverterTypeBatchResult.lift(it) },
        DictateException.ErrorHandler,
    )
}

/**
 * serverUrl and bearer come first, followed by the same wav, languages and vocabulary that
 * transcribeBatch takes. The result is lifted as a RemoteResult.
 */
@Throws(DictateException::class)
suspend fun transcribeRemote(
    serverUrl: String,
    bearer: String?,
    wav: ByteArray,
    languages: List<String>,
    vocabulary: List<String>,
): RemoteResult {
    return uniffiRustCallAsync(
        UniffiLib.INSTANCE.uniffi_dictate_mobile_fn_func_transcribe_remote(
            FfiConverterString.lower(serverUrl),
            FfiConverterOptionalString.lower(bearer),
            FfiConverterByteArray.lower(wav),
            FfiConverterSequenceString.lower(languages),
            FfiConverterSequenceString.lower(vocabulary)
        ),
        { future, callback, continuation -> UniffiLib.INSTANCE.ffi_dictate_mobile_rust_future_poll_rust_buffer(future, callback, continuation) },
        { future, status -> UniffiLib.INSTANCE.ffi_dictate_mobile_rust_future_complete_rust_buffer(future, status) },
        { future -> UniffiLib.INSTANCE.ffi_dictate_mobile_rust_future_free_rust_buffer(future) },
        { FfiConverterTypeRemoteResult.lift(it) },
        DictateException.ErrorHandler,
    )
}

/**
 * Same as transcribeRemote, with a UiLocale inserted after bearer. The native parameter order
 * follows that placement.
 */
@Throws(DictateException::class)
suspend fun transcribeRemoteLocalized(
    serverUrl: String,
    bearer: String?,
    locale: UiLocale,
    wav: ByteArray,
    languages: List<String>,
    vocabulary: List<String>,
): RemoteResult {
    return uniffiRustCallAsync(
        UniffiLib.INSTANCE.uniffi_dictate_mobile_fn_func_transcribe_remote_localized(
            FfiConverterString.lower(serverUrl),
            FfiConverterOptionalString.lower(bearer),
            FfiConverterTypeUiLocale.lower(locale),
            FfiConverterByteArray.lower(wav),
            FfiConverterSequenceString.lower(languages),
            FfiConverterSequenceString.lower(vocabulary)
        ),
        { future, callback, continuation -> UniffiLib.INSTANCE.ffi_dictate_mobile_rust_future_poll_rust_buffer(future, callback, continuation) },
        { future, status -> UniffiLib.INSTANCE.ffi_dictate_mobile_rust_future_complete_rust_buffer(future, status) },
        { future -> UniffiLib.INSTANCE.ffi_dictate_mobile_rust_future_free_rust_buffer(future) },
        { FfiConverterTypeRemoteResult.lift(it) },
        DictateException.ErrorHandler,
    )
}

/**
 * args is lowered as a sequence of InterpArg along with locale and key, and the resulting string
 * is lifted from the return value.
 */
fun translate(locale: UiLocale, key: String, args: List<InterpArg>): String {
    return FfiConverterString.lift(
        uniffiRustCall { status ->
            UniffiLib.INSTANCE.uniffi_dictate_mobile_fn_func_translate(
                FfiConverterTypeUiLocale.lower(locale),
                FfiConverterString.lower(key),
                FfiConverterSequenceTypeInterpArg.lower(args),
                status
            )
        }
    )
}
