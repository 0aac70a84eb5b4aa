package uniffi.dictate_mobile

/**
 * Which filler-word handling stages a provider supports.
 */

enum class FillerSupport {
    
    NONE,
    
    BATCH_ONLY,
    
    BOTH;
    /**
     * The empty companion lets extension functions be attached to FillerSupport itself.
     */
    companion object
}
