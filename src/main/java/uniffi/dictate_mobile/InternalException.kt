/*
 * Defines an exception type whose only data is the message passed to Exception.
 */
package uniffi.dictate_mobile

class InternalException(
    message: String,
) : Exception(message)
