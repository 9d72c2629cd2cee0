/*
 * Builds a rounded, gold-tinted card for one ResumePassage: a header row with the vehicle icon
 * tile, title and ticket number, then key-value rows drawn by the private LignePassageInfo. Which
 * rows appear depends on sortieMillis, sansPayer, encaisse and montant. Both functions read their
 * colours from GezeTheme.couleurs.
 */
package tg.milawe.geze.ui.composants

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.ui.ResumePassage
import tg.milawe.geze.ui.libelleDateHeure
import tg.milawe.geze.ui.formatMontant
import tg.milawe.geze.ui.theme.GezeTheme

/**
 * Détail d'un passage : icône de l'engin dans un carré arrondi, titre et
 * numéro de ticket, puis les lignes clé→valeur (Entré / Sorti /
 * "Dedans depuis"·"Resté" / Payé·À payer).
 *
 * @param p passage à afficher.
 * @param devise devise utilisée pour formater le montant.
 */
@Composable
fun EncartPassage(
    p: ResumePassage,
    devise: Devise,
    modifier: Modifier = Modifier
) {
    val c = GezeTheme.couleurs
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(13.dp))
            .background(c.or.copy(alpha = 0.09f))
            .padding(horizontal = 13.dp, vertical = 12.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(c.fond2),
                contentAlignment = Alignment.Center
            ) {
                // The 30 dp icon sits centred inside the 40 dp tile, leaving a 5 dp margin on each
                // side.
                IlEngin(p.icone, 30.dp)
            }
            Spacer(Modifier.width(10.dp))
            // weight(1f) gives the title column all remaining width, so the icon tile keeps its
            // fixed 40 dp.
            Column(Modifier.weight(1f)) {
                Text(
                    p.titre,
                    color = c.encre,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold
                )
                Text(
                    "Ticket ${p.numeroTexte}",
                    color = c.attenue,
                    fontSize = 12.sp
                )
            }
        }
        Spacer(Modifier.height(8.dp))

        LignePassageInfo("Entré", libelleDateHeure(p.entreeMillis))
        // The exit row appears only when sortieMillis is non-null; a passage still in progress
        // shows no exit time.
        p.sortieMillis?.let { sortie ->
            LignePassageInfo("Sorti", libelleDateHeure(sortie))
        }
        // The same null check picks the duration label: "Dedans depuis" while still inside,
        // "Resté" once exited. p.duree is shown as supplied, not computed here.
        LignePassageInfo(
            if (p.sortieMillis == null) "Dedans depuis" else "Resté",
            p.duree
        )

        val libellePaiement = when {
            p.encaisse -> "Payé"
            else -> "À payer"
        }
        when {
            // Branch order matters: sansPayer wins even when montant is positive or encaisse is
            // true. Otherwise a null or non-positive montant adds no row. A montant of 500 with
            // encaisse false shows "À payer" with 500 formatted in the given devise.
            p.sansPayer -> LignePassageInfo("Payé", "sorti sans payer")
            // Sans montant positif, la ligne de paiement n'est pas affichée.
            p.montant == null || p.montant <= 0L -> Unit
            else -> LignePassageInfo(
                libellePaiement,
                formatMontant(p.montant, devise)
            )
        }
    }
}

@Composable
private fun LignePassageInfo(label: String, valeur: String) {
    val c = GezeTheme.couleurs
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 3.dp),
        verticalAlignment = Alignment.Top
    ) {
        // weight(1f) on the label pushes the value to the right edge. Alignment.Top keeps the
        // first lines level if either text wraps.
        Text(
            label,
            color = c.attenue,
            fontSize = 12.5.sp,
            modifier = Modifier.weight(1f)
        )
        Text(
            valeur,
            color = c.encre,
            fontSize = 12.5.sp,
            fontWeight = FontWeight.SemiBold
        )
    }
}
