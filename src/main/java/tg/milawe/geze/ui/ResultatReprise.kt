package tg.milawe.geze.ui

import kotlinx.datetime.LocalDate

/** Résultat de la reprise d'un versement. */
data class ResultatReprise(
    val objectifId: String,
    val montant: Long,
    val casse: Boolean,
    val jour: LocalDate,
    val nouveauMontant: Long,
    val resteDeCote: Long,
)
