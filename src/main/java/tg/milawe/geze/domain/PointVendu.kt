package tg.milawe.geze.domain

import kotlinx.datetime.LocalDate

/**
 * Quantité vendue sur la période commençant à `debut`.
 */
data class PointVendu(val debut: LocalDate, val quantite: Int)
