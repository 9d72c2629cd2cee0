/*
 * Gives null as the content type for every item passed in.
 */
package tg.milawe.geze.ui.ecrans

internal object EcranAnalyseNullContentType : (Any?) -> Any? {
  override fun invoke(item: Any?): Any? = null
}
