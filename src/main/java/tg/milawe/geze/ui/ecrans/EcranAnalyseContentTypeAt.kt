/*
 * Returns contentType applied to items[index]; any index outside the list throws.
 */
package tg.milawe.geze.ui.ecrans

internal class EcranAnalyseContentTypeAt(
  private val contentType: Function1<Any?, Any?>,
  private val items: List<Any?>,
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? = contentType(items[index])
}
