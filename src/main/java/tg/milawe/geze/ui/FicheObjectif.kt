package tg.milawe.geze.ui

import kotlinx.datetime.LocalDate
import tg.milawe.geze.domain.CasePeriode
import tg.milawe.geze.domain.Objectif
import tg.milawe.geze.domain.ReglageRappel
import tg.milawe.geze.domain.Retard
import tg.milawe.geze.domain.Situation
import tg.milawe.geze.domain.Versement

/**
 * Tout ce dont a besoin un écran consacré à un objectif : le fait lu, sa situation, la grille
 * des périodes et les versements.
 */
data class FicheObjectif(
    val objectif: Objectif,
    val situation: Situation,
    val grille: List<CasePeriode>,
    val versements: List<Versement>,
    val dernier: LocalDate?,
    val casseLe: LocalDate? = null,
    val retard: Retard? = null,
    /** Les rappels tels qu'ils ont été réglés (les valeurs par défaut tant qu'on ne les a pas touchés). */
    val rappel: ReglageRappel = ReglageRappel(),
) {
    /** Part de la cible couverte, bornée entre 0 et 1. */
    val part: Float
        get() = if (objectif.cible <= 0L) 0f else (situation.deCote.toFloat() / objectif.cible).coerceIn(0f, 1f)

    /** Plus de prochain versement : l'objectif est atteint. */
    val atteint: Boolean get() = situation.prochain == null
}
