package tg.milawe.geze.ui

import tg.milawe.geze.depots.EquipeEnDirect
import tg.milawe.geze.depots.TourDescente
import tg.milawe.geze.domain.Droit
import tg.milawe.geze.domain.Operateur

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

/** La descente et son indicateur, réunis en une paire. */
internal suspend fun equipeVentes(descente: TourDescente, defaire: Boolean): Pair<TourDescente, Boolean> =
    descente to defaire

/** Le nom de l'opérateur en poste (à défaut, le nom donné), et s'il détient tous les droits. */
internal suspend fun equipeVentesNom(
    operateur: Operateur?,
    nom: String,
    droits: Set<Droit>,
): Pair<String, Boolean> = (operateur?.nom ?: nom) to droits.containsAll(Droit.entries)
