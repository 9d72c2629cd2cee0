/*
 * Limits a Material 3 date picker to dates whose UTC milliseconds are not after the value from
 * aujourdHui().enMillisUtc().
 */
package tg.milawe.geze.ui.composants

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SelectableDates

import tg.milawe.geze.domain.aujourdHui

/** N'autorise que les dates jusqu'à aujourd'hui inclus. */
@OptIn(ExperimentalMaterial3Api::class)
internal object PasDeFutur : SelectableDates {
    override fun isSelectableDate(utcTimeMillis: Long): Boolean =
        utcTimeMillis <= aujourdHui().enMillisUtc()
}
