package tg.milawe.geze.depots

/** Le compte Google connecté. */
interface CompteDepot {
    /**
     * Defaults to true unless an implementation overrides it.
     */
    fun disponible(): Boolean = true
    /** L'adresse déjà connectée. */
    fun adresseConnectee(): String?
    /** Poser l'adresse choisie. */
    fun poserAdresse(email: String)
    /** Tout effacer. */
    fun oublier()
}
