/*
 * Returns the key computed for items[index]; an index past the list throws.
 */
package tg.milawe.geze.ui.ecrans

internal class EcranAnalyseCategorieKeyAt(
  private val key: Function1<Any?, Any?>,
  private val items: List<Any?>,
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? = key(items[index])
}
