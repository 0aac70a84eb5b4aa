/*
 * Events from a text stream: Partial interim text, Final text, an Error with a detail string, or
 * Closed, which carries no payload.
 */
package uniffi.dictate_mobile

sealed class StreamEvent {
    
    data class Partial(
        val `text`: String) : StreamEvent() {
        companion object
    }
    
    data class Final(
        val `text`: String) : StreamEvent() {
        companion object
    }
    
    data class Error(
        val `detail`: String) : StreamEvent() {
        companion object
    }
    
    object Closed : StreamEvent()
    
    
    companion object
}
