package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.domain.GenreRangee
import tg.milawe.geze.domain.TableauRapport

/** Gris de la grille du « classeur ». */
private val GRIS_GRILLE_AP = Color(0xFF5F6368)
private val FOND_GRILLE_AP = Color(0xFFF1F3F4)
private val VERT_EXCEL_AP = Color(0xFF1E7145)

/**
 * L'APERÇU TABULAIRE d'un rapport, présenté en « CLASSEUR EXCEL » : grille aux colonnes
 * nommées A, B, C…, lignes numérotées (titre, période, en-tête, rangées, total, reste à
 * percevoir, note) et onglet vert en bas portant le titre du rapport.
 */
@Composable
private fun ApercuExcel(rapport: TableauRapport, periode: String) {
    val devise = rapport.devise
    Column(Modifier.fillMaxWidth()) {
        // weight(1f) gives the grid all the height left over after the 28 dp tab row, so the tab
        // stays visible at the bottom while the grid scrolls.
        BoxWithConstraints(Modifier.weight(1f).fillMaxWidth()) {
            // Largeurs des colonnes réparties sur la largeur disponible, moins une marge de 26 dp.
            val largeur = maxWidth - 26.dp
            val largeurs = largeursDe(rapport, largeur)
            // Défilement vertical et horizontal de la grille.
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()).horizontalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Rangée d'ENTÊTE du classeur : les LETTRES de colonne.
                val lettres = remember { { c: Int -> ('A' + c).toString() } }
                // The letter row has an empty row label, and the same lambda serves every column
                // index c.
                ligne(largeurs, rapport, "", FOND_GRILLE_AP, false, lettres, epais = true)
                ligneLibre(largeurs, "1", rapport.titre, gras = true)
                ligneLibre(largeurs, "2", periode, gras = false)
                ligneLibre(largeurs, "3", "", gras = false)
                // ENTÊTE : le TITRE de chaque colonne.
                val entete = remember(rapport) { { c: Int -> rapport.colonnes[c].titre } }
                ligne(largeurs, rapport, "4", Color(0xFFE8F0E3), true, entete, epais = false)
                // Au plus 40 rangées, numérotées à partir de 5 ; celles qui ne sont pas NORMALE sont
                // mises en valeur. `remember` garde le lambda tant que sa rangée, le rapport et la
                // devise ne changent pas.
                rapport.rangees.take(40).forEachIndexed { i, rangee ->
                    val indexEcran = i + 5
                    // i indexes the full rangees list, and take keeps the order, so genreDe(i)
                    // describes the row being shown.
                    val surligne = rapport.genreDe(i) != GenreRangee.NORMALE
                    // Texte de chaque cellule selon la nature de sa colonne ; vide hors de la rangée.
                    val texte = remember(rangee, rapport, devise) {
                        { c: Int ->
                            rangee.getOrNull(c)?.let { texteCellule(it, rapport.colonnes[c].nature, devise) }.orEmpty()
                        }
                    }
                    // Data rows are numbered from 5 because rows 1 to 4 are the title, period,
                    // blank line and column header.
                    ligne(largeurs, rapport, indexEcran.toString(), Color.White, surligne, texte, epais = false)
                }
                // Ligne de total, puis le reste à percevoir s'il existe.
                val indexTotal = rapport.rangees.size.coerceAtMost(40) + 5
                // The total follows the last shown row. With 3 rows, the rows are 5 to 7 and the
                // total is 8. With 50 rows, only rows 5 to 44 are shown and the total is 45.
                ligne(largeurs, rapport, indexTotal.toString(), Color(0xFFFFF7E0), true, remember(rapport) { { c: Int -> totalDe(rapport, c) } }, false)
                rapport.resteAPercevoir?.let { reste ->
                    ligne(
                        largeurs, rapport, (indexTotal + 1).toString(), Color(0xFFFFF7E0), true,
                        remember(rapport, reste, devise) { { c: Int -> texteReste(rapport, reste, devise, c) } }, false,
                    )
                }
                // La note, sous le total, précédée d'une ligne vide.
                rapport.note?.takeIf { it.isNotBlank() }?.let { note ->
                    val ligneNote = indexTotal + (if (rapport.resteAPercevoir == null) 1 else 2)
                    ligneLibre(largeurs, (ligneNote).toString(), "", gras = false)
                    ligneLibre(largeurs, (ligneNote + 1).toString(), note, gras = false)
                }
                // With 40 rows or fewer this is zero or negative, so no message appears.
                val restantes = rapport.rangees.size - 40
                if (restantes > 0) {
                    Text(
                        "… et $restantes autres lignes, toutes dans le fichier.",
                        modifier = Modifier.padding(8.dp),
                        fontSize = 9.5.sp,
                        color = GRIS_GRILLE_AP,
                    )
                }
            }
        }
        // Onglet vert en bas, au titre du rapport.
        Row(
            Modifier.fillMaxWidth().height(28.dp).background(FOND_GRILLE_AP).padding(horizontal = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Titles longer than the tab are cut to one line with an ellipsis.
            Text(
                rapport.titre, Modifier
                    .clip(RoundedCornerShape(topStart = 4.dp, topEnd = 4.dp))
                    .background(Color.White).padding(horizontal = 10.dp, vertical = 3.dp),
                fontSize = 10.5.sp, fontWeight = FontWeight.Bold, color = VERT_EXCEL_AP, maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}
