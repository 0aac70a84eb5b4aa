/*
 * Item-key function that ignores its argument and always returns null.
 */
package net.evviren.dictate.ui.history

object DefaultItemKey : (Any?) -> Any? {
  override fun invoke(item: Any?): Any? = null
}
