package tg.milawe.geze.ui

import tg.milawe.geze.domain.Duree
import tg.milawe.geze.domain.Passage
import tg.milawe.geze.domain.TypeEngin

/** Aperçu d'un véhicule prêt à sortir. */
data class ApercuSortie(
    val passage: Passage,
    val type: TypeEngin?,
    val montantDu: Long,
    val duree: Duree,
    val dejaPaye: Boolean,
)
