package tg.milawe.geze.depots

import kotlinx.datetime.LocalDate
import tg.milawe.geze.domain.LigneBrouillon

/**
 * Brouillon de vente repris : les lignes saisies et ce qui les accompagne
 * (remise, client, vente à crédit, montant encaissé, échéance et rappel).
 */
data class BrouillonRepris(
    val lignes: List<LigneBrouillon>,
    val remise: Long,
    val remisePourcent: Int?,
    val clientId: String?,
    val clientNom: String?,
    val credit: Boolean,
    val encaisseChiffres: String,
    val echeance: LocalDate?,
    val rappelVeille: Boolean,
    val laisseLe: Long,
)
