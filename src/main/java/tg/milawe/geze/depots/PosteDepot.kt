package tg.milawe.geze.depots

/**
 * Le poste : l'opérateur en place, depuis quand, et ses drapeaux.
 */
interface PosteDepot {
    fun lireActif(): Boolean

    /** Le titulaire du poste, s'il y en a un. */
    fun lireTitulaire(): String? = null
    fun lireOperateurId(): String?
    fun lireDepuis(): Long

    fun lireFerme(): Boolean
    /**
     * Operator and start time are written together.
     */
    fun ecrire(operateurId: String, depuis: Long)

    /** Efface l'état du poste. */
    fun effacer()

    fun ecrireActif(actif: Boolean)

    /**
     * No-op by default, so lireTitulaire() then always stays null.
     */
    fun ecrireTitulaire(operateurId: String?) {}

    fun ecrireFerme(ferme: Boolean)
}
