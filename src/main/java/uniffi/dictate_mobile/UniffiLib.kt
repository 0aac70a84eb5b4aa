/*
 * Binds the native dictate_mobile library through JNA: each method maps by its exact name to one
 * exported symbol, and arguments go by position, so names, types and order must match the Rust
 * side. INSTANCE loads the library once, runs the version and checksum checks on a separate
 * IntegrityCheckingUniffiLib proxy, then loads this interface for every later call. Methods taking
 * uniffi_out_err run synchronously and report through that status. Each fn_func method without it
 * returns a Long future handle, driven by the rust_future poll, complete and free functions near
 * the end.
 */
package uniffi.dictate_mobile

import com.sun.jna.Library
import com.sun.jna.Native
import com.sun.jna.Pointer

// This is an implementation detail which will be called internally by JNA to create the
// loaded ffi object.  Access `UniffiLib.INSTANCE` to use it
//
// The contract version and checksum methods live in `IntegrityCheckingUniffiLib`;
// they are called only once, when creating the component proxy. After that, all
// subsequent calls are performed against the `UniffiLib` interface only.
internal interface UniffiLib : Library {
    /**
     * Holds the one shared binding, so callers go through INSTANCE instead of calling Native.load
     * themselves.
     */
    companion object {
        /**
         * by lazy is synchronized by default, so the load and checks run once even with concurrent
         * first callers. If any step throws, that caller gets the exception and the next access
         * runs the whole block again.
         */
        internal val INSTANCE: UniffiLib by lazy {
            // This proxy is kept only in a local, so it is not held after the block ends.
            val lib = Native.load<IntegrityCheckingUniffiLib>(
                findLibraryName(componentName = "dictate_mobile"),
                IntegrityCheckingUniffiLib::class.java
            )
            // Both checks run before the UniffiLib proxy is created. If either throws, INSTANCE is
            // never assigned and no binding call can go out.
            uniffiCheckContractApiVersion(lib)
            uniffiCheckApiChecksums(lib)
            // No need to check the contract version and checksums, since
            // we already did that with `IntegrityCheckingUniffiLib` above.
            Native.load<UniffiLib>(findLibraryName(componentName = "dictate_mobile"), UniffiLib::class.java)
        }
        
    }

    /**
     * The synchronous pattern used below: Rust writes the outcome into uniffi_out_err, with code
     * 0, 1 or 2 for success, error or panic. The returned RustBuffer belongs to the caller, who
     * must release it through ffi_dictate_mobile_rustbuffer_free once it is read.
     */
    fun uniffi_dictate_mobile_fn_func_all_models(uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * There is no status parameter here. The Long is a Rust future handle, not a result, and it
     * must be polled, completed and freed with the rust_future functions of the awaited type.
     */
    fun uniffi_dictate_mobile_fn_func_await_delivery_turn(`id`: Long,
    ): Long
    /**
     * With a Unit return, the status is the only outcome to inspect.
     */
    fun uniffi_dictate_mobile_fn_func_button_gl_drop(uniffi_out_err: UniffiRustCallStatus,
    ): Unit
    /**
     * Kotlin Float maps to a C float. The Byte result has to be decoded by the caller according to
     * the Rust signature.
     */
    fun uniffi_dictate_mobile_fn_func_button_gl_frame(`dtMs`: Float,uniffi_out_err: UniffiRustCallStatus,
    ): Byte
    /**
     * fontPath goes in as a RustBuffer.ByValue that the caller lowers from a string, and Rust
     * takes ownership of it with the call.
     */
    fun uniffi_dictate_mobile_fn_func_button_gl_init(`fontPath`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus,
    ): Unit
    /**
     * Arguments are positional, so swapping widthPx and heightPx here would pass unnoticed by JNA.
     */
    fun uniffi_dictate_mobile_fn_func_button_gl_resize(`widthPx`: Int,`heightPx`: Int,`density`: Float,uniffi_out_err: UniffiRustCallStatus,
    ): Unit
    fun uniffi_dictate_mobile_fn_func_button_set_docked(`side`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus,
    ): Unit
    fun uniffi_dictate_mobile_fn_func_button_set_done(`kind`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus,
    ): Unit
    /**
     * Byte carries both Booleans (0 or 1) and 8-bit integers in this binding. The Rust signature
     * decides which one applies.
     */
    fun uniffi_dictate_mobile_fn_func_button_set_grabbed(`grabbed`: Byte,uniffi_out_err: UniffiRustCallStatus,
    ): Unit
    fun uniffi_dictate_mobile_fn_func_button_set_idle(uniffi_out_err: UniffiRustCallStatus,
    ): Unit
    fun uniffi_dictate_mobile_fn_func_button_set_pressed(`pressed`: Byte,uniffi_out_err: UniffiRustCallStatus,
    ): Unit
    /**
     * etaSecs stays a 32-bit float and is not widened to Double.
     */
    fun uniffi_dictate_mobile_fn_func_button_set_processing(`etaSecs`: Float,uniffi_out_err: UniffiRustCallStatus,
    ): Unit
    fun uniffi_dictate_mobile_fn_func_button_set_recording(`recording`: Byte,uniffi_out_err: UniffiRustCallStatus,
    ): Unit
    /**
     * Three RustBuffers go in and a future handle comes back. Errors surface through the status of
     * the matching complete call, not here.
     */
    fun uniffi_dictate_mobile_fn_func_cleanup(`text`: RustBuffer.ByValue,`systemPrompt`: RustBuffer.ByValue,`model`: RustBuffer.ByValue,
    ): Long
    /**
     * This is a synchronous call taking the same kind of Long id that await_delivery_turn takes.
     */
    fun uniffi_dictate_mobile_fn_func_complete_delivery(`id`: Long,uniffi_out_err: UniffiRustCallStatus,
    ): Unit
    fun uniffi_dictate_mobile_fn_func_compose_cleanup_prompt(`customPrompt`: RustBuffer.ByValue,`includeFillerDirective`: Byte,`vocabulary`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    fun uniffi_dictate_mobile_fn_func_default_cleanup_model(uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    fun uniffi_dictate_mobile_fn_func_default_languages(uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    fun uniffi_dictate_mobile_fn_func_default_model(uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * Rust consumes the three RustBuffers even though the work continues after this returns, so
     * the caller must not free them afterwards.
     */
    fun uniffi_dictate_mobile_fn_func_drive_connect(`serverUrl`: RustBuffer.ByValue,`bearer`: RustBuffer.ByValue,`serverAuthCode`: RustBuffer.ByValue,
    ): Long
    fun uniffi_dictate_mobile_fn_func_drive_disconnect(`serverUrl`: RustBuffer.ByValue,`bearer`: RustBuffer.ByValue,
    ): Long
    fun uniffi_dictate_mobile_fn_func_drive_status(`serverUrl`: RustBuffer.ByValue,`bearer`: RustBuffer.ByValue,
    ): Long
    fun uniffi_dictate_mobile_fn_func_eta_estimate_ms(`model`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    fun uniffi_dictate_mobile_fn_func_fallback_prompt(uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    fun uniffi_dictate_mobile_fn_func_has_translation(`key`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus,
    ): Byte
    fun uniffi_dictate_mobile_fn_func_languages(uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    fun uniffi_dictate_mobile_fn_func_locale_for_code(`code`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    fun uniffi_dictate_mobile_fn_func_model_for_preference(`preference`: RustBuffer.ByValue,`live`: Byte,uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    fun uniffi_dictate_mobile_fn_func_models_for_languages(`languages`: RustBuffer.ByValue,`live`: Byte,uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    fun uniffi_dictate_mobile_fn_func_models_pull(`serverUrl`: RustBuffer.ByValue,`bearer`: RustBuffer.ByValue,
    ): Long
    fun uniffi_dictate_mobile_fn_func_native_fillers(`modelId`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    fun uniffi_dictate_mobile_fn_func_needs_filler_directive(`modelId`: RustBuffer.ByValue,`mode`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus,
    ): Byte
    fun uniffi_dictate_mobile_fn_func_overlay_audio_level(`level`: Float,uniffi_out_err: UniffiRustCallStatus,
    ): Unit
    fun uniffi_dictate_mobile_fn_func_overlay_correcting(uniffi_out_err: UniffiRustCallStatus,
    ): Unit
    /**
     * Even with no argument besides the status, this returns a RustBuffer that must be freed once
     * read.
     */
    fun uniffi_dictate_mobile_fn_func_overlay_debug(uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * Takes the same kind of Long id as overlay_start and overlay_processing.
     */
    fun uniffi_dictate_mobile_fn_func_overlay_done(`id`: Long,`kind`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus,
    ): Unit
    fun uniffi_dictate_mobile_fn_func_overlay_gl_drop(uniffi_out_err: UniffiRustCallStatus,
    ): Unit
    fun uniffi_dictate_mobile_fn_func_overlay_gl_frame(`dtMs`: Float,uniffi_out_err: UniffiRustCallStatus,
    ): Byte
    fun uniffi_dictate_mobile_fn_func_overlay_gl_init(`fontPath`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus,
    ): Unit
    fun uniffi_dictate_mobile_fn_func_overlay_gl_resize(`widthPx`: Int,`heightPx`: Int,`density`: Float,uniffi_out_err: UniffiRustCallStatus,
    ): Unit
    /**
     * Two floats go in and a RustBuffer comes out. The caller lifts the result from it and then
     * frees it.
     */
    fun uniffi_dictate_mobile_fn_func_overlay_hit_test(`x`: Float,`y`: Float,uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    fun uniffi_dictate_mobile_fn_func_overlay_processing(`id`: Long,`etaSecs`: Float,uniffi_out_err: UniffiRustCallStatus,
    ): Unit
    fun uniffi_dictate_mobile_fn_func_overlay_set_column_direction(`up`: Byte,uniffi_out_err: UniffiRustCallStatus,
    ): Unit
    fun uniffi_dictate_mobile_fn_func_overlay_set_indicator_vertical(`vertical`: Byte,uniffi_out_err: UniffiRustCallStatus,
    ): Unit
    fun uniffi_dictate_mobile_fn_func_overlay_set_pending(`text`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus,
    ): Unit
    fun uniffi_dictate_mobile_fn_func_overlay_set_segment_squareness(`s`: Float,uniffi_out_err: UniffiRustCallStatus,
    ): Unit
    fun uniffi_dictate_mobile_fn_func_overlay_set_shadow(`on`: Byte,uniffi_out_err: UniffiRustCallStatus,
    ): Unit
    fun uniffi_dictate_mobile_fn_func_overlay_set_status_only(`statusOnly`: Byte,uniffi_out_err: UniffiRustCallStatus,
    ): Unit
    fun uniffi_dictate_mobile_fn_func_overlay_set_text(`text`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus,
    ): Unit
    fun uniffi_dictate_mobile_fn_func_overlay_start(`id`: Long,uniffi_out_err: UniffiRustCallStatus,
    ): Unit
    fun uniffi_dictate_mobile_fn_func_overlay_toast(`msg`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus,
    ): Unit
    /**
     * Takes ten positional arguments in this exact order: eight RustBuffers and two Bytes.
     * Inserting or reordering one on either side shifts every later argument without any error
     * from JNA.
     */
    fun uniffi_dictate_mobile_fn_func_process_dictation(`model`: RustBuffer.ByValue,`wav`: RustBuffer.ByValue,`languages`: RustBuffer.ByValue,`vocabulary`: RustBuffer.ByValue,`removeFillers`: Byte,`mode`: RustBuffer.ByValue,`basePrompt`: RustBuffer.ByValue,`formatMarkdown`: Byte,`cleanupModel`: RustBuffer.ByValue,`snippets`: RustBuffer.ByValue,
    ): Long
    /**
     * latencyMs is a 64-bit Long. Failure shows only in the status, since nothing else is
     * returned.
     */
    fun uniffi_dictate_mobile_fn_func_record_eta(`model`: RustBuffer.ByValue,`latencyMs`: Long,uniffi_out_err: UniffiRustCallStatus,
    ): Unit
    fun uniffi_dictate_mobile_fn_func_reset_delivery(uniffi_out_err: UniffiRustCallStatus,
    ): Unit
    fun uniffi_dictate_mobile_fn_func_set_api_key(`provider`: RustBuffer.ByValue,`key`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus,
    ): Unit
    fun uniffi_dictate_mobile_fn_func_settings_pull(`serverUrl`: RustBuffer.ByValue,`bearer`: RustBuffer.ByValue,
    ): Long
    fun uniffi_dictate_mobile_fn_func_settings_push(`serverUrl`: RustBuffer.ByValue,`bearer`: RustBuffer.ByValue,`settings`: RustBuffer.ByValue,
    ): Long
    fun uniffi_dictate_mobile_fn_func_settings_schema(uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * session is a plain Long id, and the returned Long is a separate future handle. The two must
     * not be mixed up.
     */
    fun uniffi_dictate_mobile_fn_func_stream_cancel(`session`: Long,
    ): Long
    /**
     * Unlike stream_start, stream_stop and stream_cancel, this call is synchronous, and the caller
     * owns the returned RustBuffer.
     */
    fun uniffi_dictate_mobile_fn_func_stream_events(`session`: Long,uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * On each call, Rust takes ownership of the pcm16 RustBuffer.
     */
    fun uniffi_dictate_mobile_fn_func_stream_push_audio(`session`: Long,`pcm16`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus,
    ): Unit
    /**
     * Four RustBuffer arguments and no status, so the returned Long is a future handle.
     */
    fun uniffi_dictate_mobile_fn_func_stream_start(`serverUrl`: RustBuffer.ByValue,`token`: RustBuffer.ByValue,`languages`: RustBuffer.ByValue,`vocabulary`: RustBuffer.ByValue,
    ): Long
    fun uniffi_dictate_mobile_fn_func_stream_stop(`session`: Long,
    ): Long
    /**
     * removeFillers is the only argument that is not a buffer, and it is passed as a Byte.
     */
    fun uniffi_dictate_mobile_fn_func_transcribe_batch(`model`: RustBuffer.ByValue,`wav`: RustBuffer.ByValue,`languages`: RustBuffer.ByValue,`vocabulary`: RustBuffer.ByValue,`removeFillers`: Byte,
    ): Long
    fun uniffi_dictate_mobile_fn_func_transcribe_remote(`serverUrl`: RustBuffer.ByValue,`bearer`: RustBuffer.ByValue,`wav`: RustBuffer.ByValue,`languages`: RustBuffer.ByValue,`vocabulary`: RustBuffer.ByValue,
    ): Long
    /**
     * Same arguments as transcribe_remote, with locale inserted third, so every later position
     * shifts by one.
     */
    fun uniffi_dictate_mobile_fn_func_transcribe_remote_localized(`serverUrl`: RustBuffer.ByValue,`bearer`: RustBuffer.ByValue,`locale`: RustBuffer.ByValue,`wav`: RustBuffer.ByValue,`languages`: RustBuffer.ByValue,`vocabulary`: RustBuffer.ByValue,
    ): Long
    /**
     * Three RustBuffers go in and one comes out, and the caller owns the returned buffer.
     */
    fun uniffi_dictate_mobile_fn_func_translate(`locale`: RustBuffer.ByValue,`key`: RustBuffer.ByValue,`args`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * size is a 64-bit Long. The new buffer belongs to Kotlin until it is passed to Rust or freed.
     */
    fun ffi_dictate_mobile_rustbuffer_alloc(`size`: Long,uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * Builds a RustBuffer on the Rust allocator from a ForeignBytes view of Kotlin memory.
     */
    fun ffi_dictate_mobile_rustbuffer_from_bytes(`bytes`: ForeignBytes.ByValue,uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * Each buffer may be freed only once, and it must not be used after this call.
     */
    fun ffi_dictate_mobile_rustbuffer_free(`buf`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus,
    ): Unit
    /**
     * buf goes in by value and a RustBuffer comes back, so callers carry on with the returned
     * buffer.
     */
    fun ffi_dictate_mobile_rustbuffer_reserve(`buf`: RustBuffer.ByValue,`additional`: Long,uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * Future protocol, shown here for u8 and repeated per type. poll registers callback, which
     * Rust invokes with callbackData and a poll result. Poll again until that result reports
     * ready, then call complete once to take the value and status, and call free last.
     */
    fun ffi_dictate_mobile_rust_future_poll_u8(`handle`: Long,`callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long,
    ): Unit
    /**
     * Cancelling does not release the handle, which still has to be freed afterwards.
     */
    fun ffi_dictate_mobile_rust_future_cancel_u8(`handle`: Long,
    ): Unit
    /**
     * After this call the handle must not be polled, completed, cancelled or freed again.
     */
    fun ffi_dictate_mobile_rust_future_free_u8(`handle`: Long,
    ): Unit
    /**
     * u8 comes back as a signed Byte, so a Rust value of 200 reads as -56 until converted with
     * toUByte().
     */
    fun ffi_dictate_mobile_rust_future_complete_u8(`handle`: Long,uniffi_out_err: UniffiRustCallStatus,
    ): Byte
    fun ffi_dictate_mobile_rust_future_poll_i8(`handle`: Long,`callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long,
    ): Unit
    fun ffi_dictate_mobile_rust_future_cancel_i8(`handle`: Long,
    ): Unit
    fun ffi_dictate_mobile_rust_future_free_i8(`handle`: Long,
    ): Unit
    fun ffi_dictate_mobile_rust_future_complete_i8(`handle`: Long,uniffi_out_err: UniffiRustCallStatus,
    ): Byte
    fun ffi_dictate_mobile_rust_future_poll_u16(`handle`: Long,`callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long,
    ): Unit
    fun ffi_dictate_mobile_rust_future_cancel_u16(`handle`: Long,
    ): Unit
    fun ffi_dictate_mobile_rust_future_free_u16(`handle`: Long,
    ): Unit
    /**
     * u16 arrives in a signed Short, so 65535 reads as -1.
     */
    fun ffi_dictate_mobile_rust_future_complete_u16(`handle`: Long,uniffi_out_err: UniffiRustCallStatus,
    ): Short
    fun ffi_dictate_mobile_rust_future_poll_i16(`handle`: Long,`callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long,
    ): Unit
    fun ffi_dictate_mobile_rust_future_cancel_i16(`handle`: Long,
    ): Unit
    fun ffi_dictate_mobile_rust_future_free_i16(`handle`: Long,
    ): Unit
    fun ffi_dictate_mobile_rust_future_complete_i16(`handle`: Long,uniffi_out_err: UniffiRustCallStatus,
    ): Short
    fun ffi_dictate_mobile_rust_future_poll_u32(`handle`: Long,`callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long,
    ): Unit
    fun ffi_dictate_mobile_rust_future_cancel_u32(`handle`: Long,
    ): Unit
    fun ffi_dictate_mobile_rust_future_free_u32(`handle`: Long,
    ): Unit
    /**
     * u32 arrives in a signed Int, so 4000000000 reads as -294967296.
     */
    fun ffi_dictate_mobile_rust_future_complete_u32(`handle`: Long,uniffi_out_err: UniffiRustCallStatus,
    ): Int
    fun ffi_dictate_mobile_rust_future_poll_i32(`handle`: Long,`callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long,
    ): Unit
    fun ffi_dictate_mobile_rust_future_cancel_i32(`handle`: Long,
    ): Unit
    fun ffi_dictate_mobile_rust_future_free_i32(`handle`: Long,
    ): Unit
    fun ffi_dictate_mobile_rust_future_complete_i32(`handle`: Long,uniffi_out_err: UniffiRustCallStatus,
    ): Int
    fun ffi_dictate_mobile_rust_future_poll_u64(`handle`: Long,`callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long,
    ): Unit
    fun ffi_dictate_mobile_rust_future_cancel_u64(`handle`: Long,
    ): Unit
    fun ffi_dictate_mobile_rust_future_free_u64(`handle`: Long,
    ): Unit
    /**
     * u64 arrives in a Long, so values at or above 2^63 read as negative.
     */
    fun ffi_dictate_mobile_rust_future_complete_u64(`handle`: Long,uniffi_out_err: UniffiRustCallStatus,
    ): Long
    fun ffi_dictate_mobile_rust_future_poll_i64(`handle`: Long,`callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long,
    ): Unit
    fun ffi_dictate_mobile_rust_future_cancel_i64(`handle`: Long,
    ): Unit
    fun ffi_dictate_mobile_rust_future_free_i64(`handle`: Long,
    ): Unit
    fun ffi_dictate_mobile_rust_future_complete_i64(`handle`: Long,uniffi_out_err: UniffiRustCallStatus,
    ): Long
    fun ffi_dictate_mobile_rust_future_poll_f32(`handle`: Long,`callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long,
    ): Unit
    fun ffi_dictate_mobile_rust_future_cancel_f32(`handle`: Long,
    ): Unit
    fun ffi_dictate_mobile_rust_future_free_f32(`handle`: Long,
    ): Unit
    /**
     * f32 maps to Kotlin Float without widening.
     */
    fun ffi_dictate_mobile_rust_future_complete_f32(`handle`: Long,uniffi_out_err: UniffiRustCallStatus,
    ): Float
    fun ffi_dictate_mobile_rust_future_poll_f64(`handle`: Long,`callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long,
    ): Unit
    fun ffi_dictate_mobile_rust_future_cancel_f64(`handle`: Long,
    ): Unit
    fun ffi_dictate_mobile_rust_future_free_f64(`handle`: Long,
    ): Unit
    fun ffi_dictate_mobile_rust_future_complete_f64(`handle`: Long,uniffi_out_err: UniffiRustCallStatus,
    ): Double
    fun ffi_dictate_mobile_rust_future_poll_pointer(`handle`: Long,`callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long,
    ): Unit
    fun ffi_dictate_mobile_rust_future_cancel_pointer(`handle`: Long,
    ): Unit
    fun ffi_dictate_mobile_rust_future_free_pointer(`handle`: Long,
    ): Unit
    /**
     * Among the complete functions, this is the only one with a nullable return.
     */
    fun ffi_dictate_mobile_rust_future_complete_pointer(`handle`: Long,uniffi_out_err: UniffiRustCallStatus,
    ): Pointer?
    fun ffi_dictate_mobile_rust_future_poll_rust_buffer(`handle`: Long,`callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long,
    ): Unit
    fun ffi_dictate_mobile_rust_future_cancel_rust_buffer(`handle`: Long,
    ): Unit
    fun ffi_dictate_mobile_rust_future_free_rust_buffer(`handle`: Long,
    ): Unit
    /**
     * Like a synchronous RustBuffer result, the returned buffer belongs to the caller and must be
     * freed after reading.
     */
    fun ffi_dictate_mobile_rust_future_complete_rust_buffer(`handle`: Long,uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    fun ffi_dictate_mobile_rust_future_poll_void(`handle`: Long,`callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long,
    ): Unit
    fun ffi_dictate_mobile_rust_future_cancel_void(`handle`: Long,
    ): Unit
    fun ffi_dictate_mobile_rust_future_free_void(`handle`: Long,
    ): Unit
    /**
     * A void future still goes through poll, complete and free. Here complete only fills the
     * status.
     */
    fun ffi_dictate_mobile_rust_future_complete_void(`handle`: Long,uniffi_out_err: UniffiRustCallStatus,
    ): Unit
    
}
