package tg.milawe.geze.ui.ecrans

/**
 * Reproduit la lambda de type du bloc `items(...)` contenant `LigneDuReappro`.
 */
class EcranReapproItemType<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    /**
     * Index must lie within items; otherwise the list access throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
