package tg.milawe.geze.domain

import kotlinx.datetime.LocalDate

/**
 * Un objectif d'épargne.
 *
 * @property cible montant à atteindre.
 * @property deja montant déjà versé.
 * @property lieu d'où part [montant].
 */
data class Objectif(
    val id: String,
    val nom: String,
    val dessin: String,
    val photo: String? = null,
    val cible: Long,
    val deja: Long = 0L,
    val creation: LocalDate,
    val fin: LocalDate,
    val rythme: Rythme,
    val montant: Long,
    val rattrapage: Rattrapage? = null,
    val serieDepuis: LocalDate,
    val lieu: LieuEpargne,
    val compteId: String? = null,
    val cadenasJusquau: LocalDate? = null,
    val temoinNom: String? = null,
    val temoinNumero: String? = null,
    val atteintLe: Long? = null,
    val creeLe: Long,
    val modifieLe: Long,
    val supprimeLe: Long? = null,
)
