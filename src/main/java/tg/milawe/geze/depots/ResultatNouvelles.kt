package tg.milawe.geze.depots

import tg.milawe.geze.domain.ReponseDemande

/** Résultat de la vérification des nouveautés. */
sealed class ResultatNouvelles {
    /**
     * Answer received; motif and appairage may be null.
     */
    data class Su(
        val etat: ReponseDemande,
        val phrase: String,
        val motif: String?,
        /** Le cas d'appairage, s'il s'applique. */
        val appairage: ResultatAppairage.Apparie?,
    ) : ResultatNouvelles()

    /**
     * The check could not complete; detail says why.
     */
    data class Panne(
        val detail: String,
    ) : ResultatNouvelles()
}
