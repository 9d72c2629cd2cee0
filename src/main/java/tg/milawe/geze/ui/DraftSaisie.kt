package tg.milawe.geze.ui

import kotlinx.datetime.LocalDate
import tg.milawe.geze.domain.TypeOperation
import tg.milawe.geze.domain.aujourdHui

/** Brouillon de saisie du montant au pavé. */
data class DraftSaisie(
    val type: TypeOperation = TypeOperation.SORTIE,
    /** Montant saisi en unités mineures (ici : les chiffres tapés). */
    val chiffres: String = "",
    val designation: String = "",
    val personneId: String? = null,
    val personneNom: String? = null,
    val categorieId: String? = null,
    val categorieNom: String? = null,
    val categorieIcone: String? = null,
    /** true si la catégorie a été choisie à la main. */
    val categorieManuelle: Boolean = false,
    val date: LocalDate = aujourdHui(),
    val estPret: Boolean = false,
    val horsCompte: Boolean = false,
    val echeance: LocalDate? = null,
    /** Offsets J-n dont l'utilisateur veut un rappel. */
    val rappels: Set<Int> = emptySet(),
    val editionId: String? = null,
    /** Mode transfert entre comptes. */
    val transfert: Boolean = false,
    val sourceId: String? = null,
    val destId: String? = null,
    val smsId: Long? = null,
) {
    /**
     * Typed digits are read directly as minor units, so "12500" gives 12500. An empty string, any
     * non-digit character, or more digits than a Long can hold gives 0.
     */
    fun montantMinor(decimales: Int): Long = chiffres.toLongOrNull() ?: 0L
}
