package tg.milawe.geze.ui.composants

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SelectableDates
import kotlinx.datetime.LocalDate

/** Restreint un sélecteur de date aux jours situés entre deux bornes inclusives. */
@OptIn(ExperimentalMaterial3Api::class)
internal class Bornes(
    val min: LocalDate?,
    val max: LocalDate?,
) : SelectableDates {
    override fun isSelectableDate(utcTimeMillis: Long): Boolean {
        val jour = utcTimeMillis.enDateUtc()
        // A null bound leaves that side open; a day equal to min or max stays selectable.
        return (min == null || jour >= min) && (max == null || jour <= max)
    }
}
