package tg.milawe.geze.ui.ecrans

// Clé de l'élément de la liste à la position donnée.
private class ListeCategoriesKey(private val key: (Any?) -> Any, private val items: List<Any?>) :
    (Int) -> Any {
    /**
     * Throws IndexOutOfBoundsException when p1 is outside the bounds of items.
     */
    override fun invoke(p1: Int) = key(this.items[p1])
}
