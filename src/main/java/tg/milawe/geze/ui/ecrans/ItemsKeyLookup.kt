package tg.milawe.geze.ui.ecrans

import tg.milawe.geze.domain.Passage

/** Clé de l'élément à l'indice donné. */
private class ItemsKeyLookup(
    private val key: (Passage) -> Any,
    private val items: List<Passage>,
) : (Int) -> Any {
    /**
     * Index must be valid for items; an out-of-range i throws.
     */
    override fun invoke(i: Int): Any = key(items[i])
}
