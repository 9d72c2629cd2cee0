package tg.milawe.geze.ui

import tg.milawe.geze.domain.Ecart
import tg.milawe.geze.domain.Rythme

/** Réponse à la saisie d'un versement. */
data class ReponseVersement(
    val objectifId: String,
    val montant: Long,
    val ecart: Ecart,
    val rythme: Rythme,
)
