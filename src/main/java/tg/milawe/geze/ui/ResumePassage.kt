package tg.milawe.geze.ui

import tg.milawe.geze.domain.Parkings

/**
 * Un passage (stationnement), prêt pour l'affichage.
 * [montant] est null s'il n'est pas connu.
 */
data class ResumePassage(
    val passageId: String,
    val engin: String,
    val icone: String,
    val plaque: String,
    val plaqueRemorque: String? = null,
    val couleur: String?,
    val numeroTexte: String,
    val entreeMillis: Long,
    val sortieMillis: Long?,
    val duree: String,
    val montant: Long?,
    val sansPayer: Boolean,
    val encaisse: Boolean = true,
) {
    /** Ligne de titre : "{engin} · {plaque}", suivie de " + {remorque}" s'il y en a une. */
    val titre: String
        get() = Parkings.enginTexte(engin, icone, couleur) + " · " + plaque +
            (plaqueRemorque?.let { " + $it" } ?: "")
}
