package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.domain.NatureColonne
import tg.milawe.geze.domain.TableauRapport
import tg.milawe.geze.ui.formatMontant
import tg.milawe.geze.ui.theme.GezeTheme

// ── Choix du format (PDF / Excel) ─────────────────────────────────────────

/** Sélecteur PDF / Excel. Affichage pur — l'état vit chez l'appelant. */
@Composable
fun ChoixApercu(enExcel: Boolean, surChoisir: (Boolean) -> Unit) {
    val c = GezeTheme.couleurs
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        listOf(false to "PDF", true to "Excel").forEach { (vise, texte) ->
            val actif = enExcel == vise
            Box(
                modifier = Modifier
                    .heightIn(min = 34.dp)
                    .clip(RoundedCornerShape(99.dp))
                    .background(if (actif) c.choisi else Color.Transparent)
                    .border(
                        1.5f.dp,
                        if (actif) c.or else c.ligne,
                        RoundedCornerShape(99.dp),
                    )
                    .clickable(onClickLabel = "Aperçu en $texte", role = Role.Button) { surChoisir(vise) }
                    .padding(horizontal = 14.dp),
                contentAlignment = Alignment.Center,
            ) { Text(texte, color = c.encre, fontSize = 13.sp, fontWeight = FontWeight.Bold) }
        }
    }
}

// ── Géométrie ─────────────────────────────────────────────────────────────

/**
 * Largeurs de colonnes : les colonnes chiffrées prennent la largeur de leur contenu (sur les 40 premières
 * rangées), la première colonne et les colonnes de texte se partagent le reste.
 */
private fun largeursDe(tab: TableauRapport, dispo: Dp): List<Dp> {
    // Only the first 40 rows are measured, so longer values further down do not widen the column.
    val lignes = tab.rangees.take(40)
    val larges = tab.colonnes.mapIndexed { k, col ->
        if (k == 0 || col.nature == NatureColonne.TEXTE) {
            // These are only weights. The final width comes from the rescaling below.
            val meilleure = if (k == 0) 116f else 90f
            meilleure.dp
        } else {
            // Widest of the sampled cells, the total and the title, at 6.4dp per character plus
            // 10dp, clamped to 40–170dp. For example, 12 characters give 86.8dp.
            val plusLong = (lignes.map { l -> l.getOrNull(k)?.let { texteCellule(it, col.nature, tab.devise) }.orEmpty().length } +
                totalDe(tab, k).length + col.titre.length).maxOrNull() ?: 0
            (plusLong * 6.4f + 10f).coerceIn(40f, 170f).dp
        }
    }
    // Must use the same test as the width branch above, or a column would be counted in neither
    // group.
    val flex = tab.colonnes.indices.filter { it == 0 || tab.colonnes[it].nature == NatureColonne.TEXTE }
    val fixe = larges.filterIndexed { k, _ -> k !in flex }.fold(0.dp) { somme, w -> somme + w }
    val flexTotal = flex.fold(0.dp) { somme, i -> somme + larges[i] }
    // Can be negative when the numeric columns alone exceed dispo; every flexible column then gets
    // 60dp.
    val restant = dispo - fixe
    return larges.mapIndexed { k, w ->
        if (k in flex) {
            // When the flexible columns fit, they grow in proportion to fill the space left.
            // Otherwise they shrink in proportion but never below 60dp, so the table can end up
            // wider than dispo.
            if (flexTotal <= restant) w * (restant / flexTotal)
            else (w * (restant / flexTotal)).coerceAtLeast(60.dp)
        } else w
    }
}

/** Alignement d'une colonne : les colonnes chiffrées se calent à droite, le reste à gauche. */
private fun alignDe(tab: TableauRapport, k: Int): TextAlign =
    if (k > 0 && tab.colonnes[k].nature != NatureColonne.TEXTE) TextAlign.End else TextAlign.Start

private fun totalDe(tab: TableauRapport, k: Int): String {
    val total = tab.totaux.getOrNull(k)
    return when {
        // The first column's footer always shows the label, whatever totaux holds.
        k == 0 -> "Total"
        total == null -> ""
        // NOMBRE totals stay plain; other numeric columns are formatted as amounts in the report's
        // currency.
        tab.colonnes[k].nature == NatureColonne.NOMBRE -> total.toString()
        else -> formatMontant(total, deviseDe(tab.devise))
    }
}
