package tg.milawe.geze.domain

import kotlinx.datetime.LocalDate
import kotlinx.datetime.YearMonth

object HistoriqueGroupes {

    /**
     * Regroupe les opérations par jour, le plus récent en tête, et marque
     * chaque changement de mois. [dateDe] donne le jour d'un instant.
     */
    fun parJour(operations: List<Operation>, dateDe: (Long) -> LocalDate): List<JourHistorique> {
        val parDate = operations.groupBy { dateDe(it.dateMillis) }
        val dates = parDate.keys.sortedDescending()
        var moisVu: YearMonth? = null
        return dates.map { date ->
            val lignes = parDate.getValue(date)
            val mois = YearMonth(date.year, date.month)
            val r = JourHistorique(
                date = date,
                net = Calculs.totalEntrees(lignes) - Calculs.totalSorties(lignes),
                operations = lignes.sortedByDescending { it.dateMillis },
                ouvreLeMois = moisVu?.let { it != mois } ?: false,
            )
            // moisVu is updated only after r is built, so the comparison sees the previous day's
            // month.
            moisVu = mois
            r
        }
    }
}
