package tg.milawe.geze.depots

/**
 * L'imprimante thermique : la dernière choisie, et la largeur de papier qui va
 * avec.
 */
interface ImprimanteDepot {
    fun lireNom(): String
    fun lireAdresse(): String?
    fun lireLargeurMm(): Int

    /** Mémorise l'imprimante choisie (nom + adresse). */
    fun choisir(nom: String, adresse: String)

    /**
     * Stored apart from choisir(), so choosing a printer does not set the width.
     */
    fun ecrireLargeurMm(mm: Int)

    /** Oublie l'imprimante mémorisée. */
    fun oublier()
}
