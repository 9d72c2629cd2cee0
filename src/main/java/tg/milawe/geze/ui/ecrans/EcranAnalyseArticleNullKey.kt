/*
 * Gives null as the key for every item, whatever its value.
 */
package tg.milawe.geze.ui.ecrans

internal object EcranAnalyseArticleNullKey : (Any?) -> Any? {
  override fun invoke(item: Any?): Any? = null
}
