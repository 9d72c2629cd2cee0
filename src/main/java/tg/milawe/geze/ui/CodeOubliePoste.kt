package tg.milawe.geze.ui

object CodeOubliePoste {

    /** La phrase affichée quand l'état ne porte aucun message. */
    const val SANS_REPONSE = "La réponse n'a pas pu s'afficher. " +
        "Si Gézé ne vous demande pas de choisir un nouveau code, scannez le QR à nouveau."

    sealed interface Suite {
        data object Attendre : Suite
        data object Fermer : Suite
        data class Refus(val phrase: String) : Suite
    }

    /** Quoi faire devant l'état de la tentative.
     *
     *  Si l'état d'avant est encore en cours, c'est celui d'après qui compte. */
    fun suite(avant: EtatSuivi, apres: EtatSuivi): Suite {
        // Once avant has finished, its outcome is kept even if apres differs.
        val courant = if (avant.enCours) apres else avant
        if (courant.enCours) return Suite.Attendre
        return when {
            // Any other finished outcome refuses; a null or blank message shows SANS_REPONSE.
            courant.reussi -> Suite.Fermer
            else -> Suite.Refus(
                courant.message?.takeIf { it.isNotBlank() } ?: SANS_REPONSE,
            )
        }
    }
}
