package tg.milawe.geze.depots

/** Conversion d'un [Contenu] vers son texte JSON et retour. */
interface SauvegardeJsonDepot {
    /** Le contenu encodé en texte JSON. */
    fun ecrire(
        contenu: Contenu,
        creeLe: Long,
    ): String

    /**
     * Takes JSON text of the form ecrire produces and returns its Contenu.
     */
    fun lire(texte: String): Contenu?
}
