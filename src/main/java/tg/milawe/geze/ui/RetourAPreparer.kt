package tg.milawe.geze.ui

import tg.milawe.geze.domain.LigneVente
import tg.milawe.geze.domain.MoyenPaiement

/**
 * Une vente prête pour l'onglet Retours : son numéro, qui a acheté, quoi.
 * [creditRestant] : la part de la note encore due.
 */
data class RetourAPreparer(
    val venteId: String,
    val numeroTexte: String,
    val creeLe: Long,
    val client: String?,
    val remise: Long,
    val lignes: List<LigneVente>,
    val creditRestant: Long,
    val moyen: MoyenPaiement?,
)
