/*
 * Gives null as the key for any item, ignoring its value.
 */
package tg.milawe.geze.ui.ecrans

internal object EcranAnalyseNullKey : (Any?) -> Any? {
  override fun invoke(item: Any?): Any? = null
}
