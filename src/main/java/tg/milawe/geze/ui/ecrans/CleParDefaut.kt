package tg.milawe.geze.ui.ecrans

/** Type de contenu par défaut d'un élément de liste : toujours null. */
object CleParDefaut : (Any?) -> Nothing? {
    /**
     * Every element yields null, whatever its type, even null itself.
     */
    override fun invoke(element: Any?): Nothing? = null
}
