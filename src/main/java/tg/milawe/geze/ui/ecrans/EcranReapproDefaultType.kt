package tg.milawe.geze.ui.ecrans

/**
 * Reproduit `contentType = { null }` par défaut du `items()` du catalogue de réappro.
 */
object EcranReapproDefaultType : (Any?) -> Any? {
    /**
     * Every item gets the same null content type, whatever its value.
     */
    override fun invoke(item: Any?): Any? = null
}
