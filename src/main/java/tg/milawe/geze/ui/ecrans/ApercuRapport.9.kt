package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.domain.TableauRapport
import tg.milawe.geze.ui.formatMontant

// Couleurs façon Excel.
private val GRILLE_AP = Color(0xFFDADCE0)
private val GRIS_GRILLE_AP = Color(0xFF5F6368)
private val FOND_GRILLE_AP = Color(0xFFF1F3F4)

/**
 * Une ligne de la grille : la cellule de numérotation à gauche, puis une cellule par
 * colonne précédée d'un trait de grille, et un trait horizontal sous la ligne.
 * [entete] peint le texte des cellules en gris et l'aligne au centre.
 */
@Composable
private fun ligne(
    largeurs: List<Dp>,
    rapport: TableauRapport,
    texte: String,
    fond: Color,
    gras: Boolean,
    libelle: (Int) -> String,
    entete: Boolean = false,
) {
    Row(
        modifier = Modifier.height(24.dp).background(fond),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier.width(26.dp).height(24.dp).background(FOND_GRILLE_AP),
            contentAlignment = Alignment.Center,
        ) {
            Text(text = texte, color = GRIS_GRILLE_AP, fontSize = 9.5.sp)
        }
        // largeurs is read by column index, so it needs at least one entry per column of rapport,
        // or the row throws.
        rapport.colonnes.indices.forEach { k ->
            Box(modifier = Modifier.width(1.dp).height(24.dp).background(GRILLE_AP))
            // Text width is the column width minus the 1dp grid line before it, so each column
            // takes exactly largeurs[k]. An 80dp column gives 1dp of line and 79dp of text.
            Text(
                text = libelle(k),
                modifier = Modifier.width(largeurs[k] - 1.dp)
                    .padding(horizontal = 5.dp),
                color = if (entete) GRIS_GRILLE_AP else Color(0xFF202124),
                fontSize = 10.sp,
                fontWeight = if (gras) FontWeight.Bold else FontWeight.Normal,
                textAlign = if (entete) TextAlign.Center else alignDe(rapport, k),
                overflow = TextOverflow.Ellipsis,
                // Une cellule du tableur = une seule ligne : sur petit écran le libellé
                // s'abrège au lieu de passer à la ligne dans la case étroite.
                maxLines = 1,
            )
        }
    }
    // The rule under the row spans the numbering cell plus every width. With widths 80dp and 60dp
    // it is 26 + 140 = 166dp, the full row width.
    val total = 26.dp + largeurs.fold(0.dp) { a, b -> a + b }
    Box(modifier = Modifier.height(1.dp).width(total).background(GRILLE_AP))
}

/** Ligne de la grille réservée à un texte libre : la cellule de numérotation, puis le
 * texte sur toute la largeur des colonnes. */
@Composable
private fun ligneLibre(
    largeurs: List<Dp>,
    texte: String,
    libelle: String,
    gras: Boolean,
) {
    Row(
        modifier = Modifier.height(24.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier.width(26.dp).height(24.dp).background(FOND_GRILLE_AP),
            contentAlignment = Alignment.Center,
        ) {
            Text(text = texte, color = GRIS_GRILLE_AP, fontSize = 9.5.sp)
        }
        Box(modifier = Modifier.width(1.dp).height(24.dp).background(GRILLE_AP))
        val largeurTotale = largeurs.fold(0.dp) { a, b -> a + b }
        // Taking the single 1dp line off keeps this row as wide as a ligne row with the same
        // widths, so the grid lines stay aligned.
        Text(
            text = libelle,
            modifier = Modifier.width(largeurTotale - 1.dp)
                .padding(horizontal = 5.dp),
            color = Color(0xFF202124),
            fontSize = 10.sp,
            fontWeight = if (gras) FontWeight.Bold else FontWeight.Normal,
            overflow = TextOverflow.Ellipsis,
            // Une seule ligne comme le reste du tableur ; s'abrège au lieu d'envahir l'écran.
            maxLines = 1,
        )
    }
    val total = 26.dp + largeurs.fold(0.dp) { a, b -> a + b }
    Box(modifier = Modifier.height(1.dp).width(total).background(GRILLE_AP))
}

// Libellé dans la première colonne, montant restant dans la dernière, cellules vides ailleurs.
private fun libelleTotal(rapport: TableauRapport, montant: Long, devise: String, i: Int): String = when (i) {
    // With a single column, index 0 is also lastIndex and the first branch wins, so only the label
    // shows, not the amount.
    0 -> "Reste à percevoir"
    rapport.colonnes.lastIndex -> formatMontant(montant, deviseDe(devise))
    else -> ""
}
