package tg.milawe.geze.ui.ecrans

/**
 * Reproduit `contentType = { null }` par défaut du `items()` de la file de réappro.
 */
object EcranReapproDefaultKey : (Any?) -> Any? {
    /**
     * Every item gets the same null content type, whatever its value.
     */
    override fun invoke(item: Any?): Any? = null
}
