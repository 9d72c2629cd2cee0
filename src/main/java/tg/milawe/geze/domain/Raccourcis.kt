package tg.milawe.geze.domain

/**
 * Les RACCOURCIS de lancement D'UNE OPÉRATION : une action qui demande
 * d'ouvrir la saisie sur un type d'opération donné.
 */
object Raccourcis {

    /** L'action portée par les raccourcis. */
    const val ACTION = "tg.milawe.geze.action.NOTER"

    /** L'extra qui porte le [TypeOperation] à ouvrir. */
    const val EXTRA_TYPE = "type"

    /**
     * Le type d'opération demandé par un lancement, ou null si l'action n'est
     * pas celle des raccourcis — robuste à une valeur inconnue (null aussi).
     */
    fun typePour(action: String?, extra: String?): TypeOperation? {
        if (action != ACTION) return null
        // Exact, case-sensitive match on the enum name. A null or unknown extra yields null.
        return TypeOperation.entries.find { it.name == extra }
    }
}
