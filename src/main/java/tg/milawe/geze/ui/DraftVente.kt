package tg.milawe.geze.ui

import kotlinx.datetime.LocalDate
import tg.milawe.geze.domain.Encaissement
import tg.milawe.geze.domain.LigneBrouillon

/** Brouillon de vente au comptoir. */
data class DraftVente(
    val lignes: List<LigneBrouillon> = emptyList(),
    val recherche: String = "",
    /** Remise globale en unités mineures. */
    val remise: Long = 0,
    val remisePourcent: Int? = null,
    val clientId: String? = null,
    val clientNom: String? = null,
    /** true = vente à crédit. */
    val credit: Boolean = false,
    /** Montant encaissé à la caisse, saisi au pavé. */
    val encaisseChiffres: String = "",
    /** Date à laquelle le client doit régler la part non encaissée. */
    val echeance: LocalDate? = null,
    /** Rappel la veille de l'échéance. */
    val rappelVeille: Boolean = true,
) {
    /** Part de la vente encaissée à la caisse, en unités mineures. */
    val encaisseSaisi: Long get() = encaisseChiffres.toLongOrNull() ?: 0L
    /**
     * These are recomputed from lignes on every read rather than stored, so a copy() with new
     * lines or a new discount can never leave a stale total.
     */
    val sousTotal: Long get() = Encaissement.sousTotal(lignes)
    /**
     * Only remise is passed here; remisePourcent does not enter this figure.
     */
    val total: Long get() = Encaissement.total(lignes, remise)
}
