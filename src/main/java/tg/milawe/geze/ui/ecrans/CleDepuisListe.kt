package tg.milawe.geze.ui.ecrans

/**
 * Fabrique l’identité d’un élément, par sa position, à partir de la liste plate et de la
 * fonction métier.
 */
class CleDepuisListe(
    private val cle: (Any?) -> Any,
    private val elements: List<Any?>,
) : (Int) -> Any {
    /**
     * Throws when i lies outside elements; keys are never null.
     */
    override fun invoke(i: Int): Any = cle(elements[i])
}
