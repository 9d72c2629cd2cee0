package tg.milawe.geze.ui.ecrans

/** Comme [CleDepuisListe], mais pour le type de contenu d’un élément, par position. */
class TypeDepuisListe(
    private val type: (Any?) -> Any?,
    private val elements: List<Any?>,
) : (Int) -> Any? {
    /**
     * An out-of-range i throws; a null type is allowed.
     */
    override fun invoke(i: Int): Any? = type(elements[i])
}
