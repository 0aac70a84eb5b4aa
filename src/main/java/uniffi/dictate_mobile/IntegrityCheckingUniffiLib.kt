/*
 * Declares a JNA binding to the native dictate_mobile library. It has one no-argument,
 * Short-returning method for each uniffi_dictate_mobile_checksum_func_ symbol, plus one
 * Int-returning contract-version query. The interface only declares these calls. Once JNA maps it
 * onto the loaded library, each call forwards to the native symbol of the same name and returns
 * that value unchanged.
 */
package uniffi.dictate_mobile

import com.sun.jna.Library

/**
 * Extends JNA's Library marker interface so JNA can build a proxy for it. Being internal keeps
 * these raw native entry points out of the module's public API.
 */
internal interface IntegrityCheckingUniffiLib : Library {
    /**
     * Short is a signed 16-bit JVM type. If the native side returns an unsigned 16-bit value,
     * anything above 32767 reads here as negative, so compare such values by bit pattern rather
     * than by sign.
     */
    fun uniffi_dictate_mobile_checksum_func_all_models(): Short

    /**
     * JNA resolves each method by its exact name. A method whose name has no matching exported
     * symbol fails at run time with an UnsatisfiedLinkError, not at compile time, so the names
     * must stay spelled exactly as exported.
     */
    fun uniffi_dictate_mobile_checksum_func_await_delivery_turn(): Short

    fun uniffi_dictate_mobile_checksum_func_button_gl_drop(): Short

    fun uniffi_dictate_mobile_checksum_func_button_gl_frame(): Short

    fun uniffi_dictate_mobile_checksum_func_button_gl_init(): Short

    fun uniffi_dictate_mobile_checksum_func_button_gl_resize(): Short

    fun uniffi_dictate_mobile_checksum_func_button_set_docked(): Short

    fun uniffi_dictate_mobile_checksum_func_button_set_done(): Short

    fun uniffi_dictate_mobile_checksum_func_button_set_grabbed(): Short

    fun uniffi_dictate_mobile_checksum_func_button_set_idle(): Short

    fun uniffi_dictate_mobile_checksum_func_button_set_pressed(): Short

    fun uniffi_dictate_mobile_checksum_func_button_set_processing(): Short

    fun uniffi_dictate_mobile_checksum_func_button_set_recording(): Short

    fun uniffi_dictate_mobile_checksum_func_cleanup(): Short

    fun uniffi_dictate_mobile_checksum_func_complete_delivery(): Short

    fun uniffi_dictate_mobile_checksum_func_compose_cleanup_prompt(): Short

    fun uniffi_dictate_mobile_checksum_func_default_cleanup_model(): Short

    fun uniffi_dictate_mobile_checksum_func_default_languages(): Short

    fun uniffi_dictate_mobile_checksum_func_default_model(): Short

    fun uniffi_dictate_mobile_checksum_func_drive_connect(): Short

    fun uniffi_dictate_mobile_checksum_func_drive_disconnect(): Short

    fun uniffi_dictate_mobile_checksum_func_drive_status(): Short

    fun uniffi_dictate_mobile_checksum_func_eta_estimate_ms(): Short

    fun uniffi_dictate_mobile_checksum_func_fallback_prompt(): Short

    fun uniffi_dictate_mobile_checksum_func_has_translation(): Short

    fun uniffi_dictate_mobile_checksum_func_languages(): Short

    fun uniffi_dictate_mobile_checksum_func_locale_for_code(): Short

    fun uniffi_dictate_mobile_checksum_func_model_for_preference(): Short

    fun uniffi_dictate_mobile_checksum_func_models_for_languages(): Short

    fun uniffi_dictate_mobile_checksum_func_models_pull(): Short

    fun uniffi_dictate_mobile_checksum_func_native_fillers(): Short

    fun uniffi_dictate_mobile_checksum_func_needs_filler_directive(): Short

    fun uniffi_dictate_mobile_checksum_func_overlay_audio_level(): Short

    fun uniffi_dictate_mobile_checksum_func_overlay_correcting(): Short

    fun uniffi_dictate_mobile_checksum_func_overlay_debug(): Short

    fun uniffi_dictate_mobile_checksum_func_overlay_done(): Short

    fun uniffi_dictate_mobile_checksum_func_overlay_gl_drop(): Short

    fun uniffi_dictate_mobile_checksum_func_overlay_gl_frame(): Short

    fun uniffi_dictate_mobile_checksum_func_overlay_gl_init(): Short

    fun uniffi_dictate_mobile_checksum_func_overlay_gl_resize(): Short

    fun uniffi_dictate_mobile_checksum_func_overlay_hit_test(): Short

    fun uniffi_dictate_mobile_checksum_func_overlay_processing(): Short

    fun uniffi_dictate_mobile_checksum_func_overlay_set_column_direction(): Short

    fun uniffi_dictate_mobile_checksum_func_overlay_set_indicator_vertical(): Short

    fun uniffi_dictate_mobile_checksum_func_overlay_set_pending(): Short

    fun uniffi_dictate_mobile_checksum_func_overlay_set_segment_squareness(): Short

    fun uniffi_dictate_mobile_checksum_func_overlay_set_shadow(): Short

    fun uniffi_dictate_mobile_checksum_func_overlay_set_status_only(): Short

    fun uniffi_dictate_mobile_checksum_func_overlay_set_text(): Short

    fun uniffi_dictate_mobile_checksum_func_overlay_start(): Short

    fun uniffi_dictate_mobile_checksum_func_overlay_toast(): Short

    fun uniffi_dictate_mobile_checksum_func_process_dictation(): Short

    fun uniffi_dictate_mobile_checksum_func_record_eta(): Short

    fun uniffi_dictate_mobile_checksum_func_reset_delivery(): Short

    fun uniffi_dictate_mobile_checksum_func_set_api_key(): Short

    fun uniffi_dictate_mobile_checksum_func_settings_pull(): Short

    fun uniffi_dictate_mobile_checksum_func_settings_push(): Short

    fun uniffi_dictate_mobile_checksum_func_settings_schema(): Short

    fun uniffi_dictate_mobile_checksum_func_stream_cancel(): Short

    fun uniffi_dictate_mobile_checksum_func_stream_events(): Short

    fun uniffi_dictate_mobile_checksum_func_stream_push_audio(): Short

    fun uniffi_dictate_mobile_checksum_func_stream_start(): Short

    fun uniffi_dictate_mobile_checksum_func_stream_stop(): Short

    fun uniffi_dictate_mobile_checksum_func_transcribe_batch(): Short

    fun uniffi_dictate_mobile_checksum_func_transcribe_remote(): Short

    fun uniffi_dictate_mobile_checksum_func_transcribe_remote_localized(): Short

    /**
     * This last checksum entry ends the alphabetical run of suffixes. JNA binds by name, not
     * position, so the order only aids reading and a new method can go anywhere.
     */
    fun uniffi_dictate_mobile_checksum_func_translate(): Short

    /**
     * Unlike every other method here, this one returns a 32-bit Int and carries the ffi_ prefix.
     * JNA maps Int to a native 32-bit int, so the native export must match that width.
     */
    fun ffi_dictate_mobile_uniffi_contract_version(): Int
}
