package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.datetime.LocalDate
import tg.milawe.geze.ui.AccueilEtat
import tg.milawe.geze.ui.Granularite
import tg.milawe.geze.ui.GroupeJour
import tg.milawe.geze.ui.composants.CalendrierPeriode
import tg.milawe.geze.ui.theme.GezeTheme

// ════════════════════════════════════════════════════════════════════════════
// WIDGET PÉRIODE — barre du haut (période courante + sélecteur)
// ════════════════════════════════════════════════════════════════════════════

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun BarrePeriode(
    etat: AccueilEtat,
    onChangerPeriode: (Granularite, LocalDate) -> Unit,
) {
    var selecteurOuvert by remember { mutableStateOf(false) }

    Text(
        text     = "${etat.moisAncre}/${etat.anneeAncre}",
        modifier = Modifier.clickable { selecteurOuvert = true }
    )

    // The sheet is composed only while this flag is true. Dismissing it clears the flag and
    // removes the sheet.
    if (selecteurOuvert) {
        ModalBottomSheet(onDismissRequest = { selecteurOuvert = false }) {
            // Le choix d'une période la transmet puis referme la feuille
            CalendrierPeriode(
                etat.anneeAncre,
                etat.moisAncre,
                etat.jourAncre,
                etat.granularite,
                etat.anneeActuelle,
                etat.moisActuel,
                etat.moisAvecDonnees,
                etat.joursAvecDonnees,
                { gran, date ->
                    onChangerPeriode(gran, date)
                    selecteurOuvert = false
                }
            )
        }
    }
}

// ════════════════════════════════════════════════════════════════════════════
// COMPOSANTS INTERNES
// ════════════════════════════════════════════════════════════════════════════

/** Formate un montant avec séparateur de milliers */
private fun formaterMontant(montant: Long): String {
    // Negative amounts fall into the first branch and are returned unchanged, with no separator.
    val s = montant.toString()
    return when {
        montant < 1_000 -> s
        // Four digits: 4500 gives "4 500". The first digit is split off so the separator sits
        // before the last three.
        montant < 10_000 -> "${s.take(1)} ${s.drop(1)}"
        else -> {
            // Only the last three digits are split off: 12345 gives "12 345".
            val milliers = s.dropLast(3)
            val reste    = s.takeLast(3)
            "$milliers $reste"
        }
    }
}

// Convertit n'importe quelle couleur Compose en valeur ARGB 32 bits
private fun androidx.compose.ui.graphics.Color.toArgbInt(): Int {
    // Each channel is scaled to 0..255 and truncated, not rounded: 0.5 gives 127. The mask keeps
    // only the low eight bits.
    val a = (alpha * 255).toInt().toLong() and 0xFFL
    val r = (red   * 255).toInt().toLong() and 0xFFL
    val g = (green * 255).toInt().toLong() and 0xFFL
    val b = (blue  * 255).toInt().toLong() and 0xFFL
    // Shifting in Long keeps alpha in bits 24..31. The final toInt turns an opaque alpha of 0xFF
    // into a negative Int.
    return ((a shl 24) or (r shl 16) or (g shl 8) or b).toInt()
}

/** Libellé d'un groupe de jours, affiché en majuscules. */
@Composable
private fun EtiquetteGroupe(jour: GroupeJour) {
    val c = GezeTheme.couleurs
    Text(
        text       = jour.libelle.uppercase(),
        color      = c.attenue,
        fontSize   = 10.sp,
        letterSpacing = 1.5.sp,
        modifier   = Modifier.padding(start = 20.dp, top = 12.dp, bottom = 4.dp)
    )
}
