package tg.milawe.geze.ui

import tg.milawe.geze.depots.EquipeEnDirect

/**
 * arrivees is a set, so each entry counts once.
 */
data class EquipeVentes(
    val puces: List<EquipeEnDirect.Puce>,
    val situation: EquipeEnDirect.Situation,
    val personne: String?,
    val enCours: Boolean,
    val arrivees: Set<String>,
)
