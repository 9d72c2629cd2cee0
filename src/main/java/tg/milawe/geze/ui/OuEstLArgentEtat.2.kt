package tg.milawe.geze.ui

import tg.milawe.geze.domain.OuEstLArgent

/**
 * Ce que l'écran « Où est l'argent ? » montre : la vue elle-même et, le cas
 * échéant, la date de sa dernière mise à jour.
 */
data class OuEstLArgentEtat(
    val vue: OuEstLArgent.Vue,
    /** L'heure courante, pour juger de l'âge de la vue. */
    val maintenant: Long,
    /** La date de la dernière mise à jour, si elle est connue. */
    val aJourLe: Long?
)
