package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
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
import tg.milawe.geze.domain.GenreRangee
import tg.milawe.geze.domain.TableauRapport
import tg.milawe.geze.ui.formatMontant

// The PDF-style report preview: the header block, the scrollable table of rows
// and the signature footer. It relies on these members declared elsewhere:
//   private fun largeursDe(tab: TableauRapport, dispo: Dp): List<Dp>
//   private fun totalDe(tab: TableauRapport, k: Int): String
//   private fun ligne(largeur: Dp, rapport: TableauRapport, list: List<Dp>, fond: Color, avecFond: Boolean, taille: Float, texte: (Int) -> String)

private val ENCRE_PDF = Color(0xFF1A1612)   // encre sombre du PDF
private val GRIS_PDF = Color(0xFF787068)
private val OR_PDF = Color(0xFFB08942)
private val GRILLE_PDF = Color(0xFFCEC7BE)
private val BANDEAU_PDF = Color(0xFFF3F0E9)
private val SECTION_PDF = Color(0xFFE6D9BA)

// ---------------------------------- L'APERÇU PDF façon papier -------------------------

/**
 * L'aperçu PDF tel qu'il sortira sur papier : bandeau RAPPORT, boutique alignée à droite,
 * titre, période, lignes denses et signature. Lecture seule.
 */
@Composable
private fun ApercuPdf(rapport: TableauRapport, apercu: EnTeteApercu, s: String) {
    val devise = rapport.devise
    Column(
        Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // Bandeau RAPPORT.
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(
                "RAPPORT", Modifier.weight(1f), color = OR_PDF, fontSize = 8.5.sp,
                fontWeight = FontWeight.Bold, letterSpacing = 1.5.sp,
            )
            if (apercu.editeLe.isNotBlank())
                Text("Édité le ${apercu.editeLe}", color = GRIS_PDF, fontSize = 8.5.sp)
        }
        // Entreprise — alignée à droite, comme le PDF.
        if (apercu.boutique.isNotBlank()) {
            Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.End) {
                Text(
                    apercu.boutique, color = ENCRE_PDF, fontSize = 10.5.sp,
                    fontWeight = FontWeight.Bold, maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // Address and contact appear only when the shop name is set, because the whole
                // block sits under that check.
                if (apercu.adresse.isNotBlank()) Text(
                    apercu.adresse, color = GRIS_PDF, fontSize = 8.5.sp,
                    textAlign = TextAlign.End, maxLines = 2, overflow = TextOverflow.Ellipsis,
                )
                if (apercu.contact.isNotBlank()) Text(
                    apercu.contact, color = GRIS_PDF, fontSize = 8.5.sp,
                    textAlign = TextAlign.End, maxLines = 2, overflow = TextOverflow.Ellipsis,
                )
            }
        }
        // Titre et phrase de période.
        Text(
            rapport.titre, color = ENCRE_PDF, fontSize = 16.sp, fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(top = 2.dp),
        )
        if (s.isNotBlank()) Text(s, color = GRIS_PDF, fontSize = 10.sp)
        // Note — en une ligne.
        rapport.note?.takeIf { it.isNotBlank() }?.let {
            Text(
                it, color = GRIS_PDF, fontSize = 8.5.sp, maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        Box(Modifier.padding(top = 4.dp, bottom = 6.dp).fillMaxWidth().height(1.dp).background(OR_PDF))

        // Le tableau : largeurs dérivées de la largeur disponible.
        BoxWithConstraints(Modifier.fillMaxWidth()) {
            // Column widths come from the space actually available, so the table is laid out
            // against the screen width and not a fixed page size.
            val largeurs = largeursDe(rapport, maxWidth)
            // Every row and both grid rules are drawn at this summed width, which keeps borders
            // and cells aligned. If the sum is wider than the screen, the horizontal scroll below
            // lets the user reach the last columns.
            val largeurTotale: Dp = largeurs.fold(0.dp) { acc, l -> acc + l }

            Column(Modifier.horizontalScroll(rememberScrollState())) {
                Box(Modifier.width(largeurTotale).height(1.dp).background(GRILLE_PDF))
                // Ligne d'en-tête : libellés en majuscules.
                ligne(largeurTotale, rapport, largeurs, BANDEAU_PDF, true, 8f) {
                    rapport.colonnes[it].titre.uppercase()
                }
                // Only the first 40 rows are drawn; the count in the note below also uses 40, so
                // both numbers must change together. With 55 rows, 40 are shown and the note reads
                // "… et 15 autres lignes".
                rapport.rangees.take(40).forEachIndexed { i, cellules ->
                    when (rapport.genreDe(i)) {
                        GenreRangee.SECTION -> ligne(largeurTotale, rapport, largeurs, SECTION_PDF, true, 9.5f) {
                            // A section row shows only its first cell's text, in column 0. An
                            // empty row gives a blank label instead of failing.
                            if (it == 0) cellules.firstOrNull()?.texte ?: "" else ""
                        }
                        GenreRangee.SOUS_TOTAL -> ligne(largeurTotale, rapport, largeurs, BANDEAU_PDF, true, 9.5f) {
                            // getOrNull leaves a cell blank when a row has fewer cells than there
                            // are columns.
                            cellules.getOrNull(it)?.let { c -> texteCellule(c, rapport.colonnes[it].nature, devise) } ?: ""
                        }
                        else -> ligne(largeurTotale, rapport, largeurs, Color.Transparent, false, 9.5f) {
                            cellules.getOrNull(it)?.let { c -> texteCellule(c, rapport.colonnes[it].nature, devise) } ?: ""
                        }
                    }
                }
                // Total général.
                ligne(largeurTotale, rapport, largeurs, BANDEAU_PDF, true, 9.5f) {
                    // Column 0 holds the label; every other column gets its own total.
                    if (it == 0) "TOTAL" else totalDe(rapport, it)
                }
                Box(Modifier.width(largeurTotale).height(1.dp).background(GRILLE_PDF))
            }
        }

        // With 40 rows or fewer this is zero or negative, and no note is shown.
        val restants = rapport.rangees.size - 40
        if (restants > 0) Text("… et $restants autres lignes, toutes dans le fichier.", color = GRIS_PDF, fontSize = 9.sp)

        // Reste à percevoir en pied.
        rapport.resteAPercevoir?.let {
            Text(
                "Reste à percevoir · tous les projets : ${formatMontant(it, deviseDe(devise))}",
                color = ENCRE_PDF, fontSize = 9.5.sp, fontWeight = FontWeight.Bold,
            )
        }
        // Zone de signature.
        if (apercu.signataire.isNotBlank()) {
            // The signature block is drawn only when a signer name is given. The closing line
            // below is always shown.
            Column(Modifier.padding(top = 14.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(
                    "ÉTABLI PAR", color = GRIS_PDF, fontSize = 7.5.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.3.sp,
                )
                Text(apercu.signataire, color = ENCRE_PDF, fontSize = 10.5.sp, fontWeight = FontWeight.Bold)
                Box(Modifier.padding(top = 4.dp).width(140.dp).height(1.dp).background(Color(0xFFBEB6AC)))
            }
        }
        Text("Fait avec Gézé", Modifier.padding(top = 10.dp), color = GRIS_PDF, fontSize = 7.5.sp)
    }
}
