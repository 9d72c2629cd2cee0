package tg.milawe.geze.ui.ecrans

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
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.ui.FicheObjectif
import tg.milawe.geze.ui.TextesEpargne
import tg.milawe.geze.ui.composants.AnneauEpargne
import tg.milawe.geze.ui.composants.IcChevron
import tg.milawe.geze.ui.composants.TeintesEpargne
import tg.milawe.geze.ui.composants.VisageObjectif
import tg.milawe.geze.ui.composants.clicNomme
import tg.milawe.geze.ui.composants.teintesEpargne
import tg.milawe.geze.ui.formatMontant
import tg.milawe.geze.ui.theme.GezeTheme

/*
 * Part of the EcranMonEpargne screen: the thin divider under the savings
 * goals, and the row that shows one goal with its ring, name, amounts,
 * status line and chevron.
 */

@Composable
fun FiletEpargne() {
    Box(
        Modifier
            .fillMaxWidth()
            .height(1.dp)
            .background(GezeTheme.couleurs.fond2),
    )
}

@Composable
private fun LigneObjectif(
    objectif: FicheObjectif,
    bitmap: ImageBitmap?,
    devise: Devise,
    action: () -> Unit,
) {
    val c = GezeTheme.couleurs
    val te: TeintesEpargne = teintesEpargne()
    val o = objectif.objectif
    val pct = objectif.part
    val retard = objectif.retard
    // The branches are checked in order, so a reached goal shows its success text even when retard
    // is set. Otherwise listOfNotNull drops a null series label, leaving only the percentage.
    val etat =
        when {
            objectif.atteint -> "Atteint · tu as tenu !"
            retard != null -> "Il manque ${formatMontant(retard.manque, devise)} · ${TextesEpargne.pourcent(objectif.part)}"
            else -> listOfNotNull(TextesEpargne.serie(o.rythme, objectif.situation.serie), TextesEpargne.pourcent(objectif.part)).joinToString(" · ")
        }
    // Same order as etat, so the colour always matches the text that was chosen.
    val couleurEtat =
        when {
            objectif.atteint -> c.entree
            retard != null -> teintesEpargne().orTexte
            else -> c.attenue
        }
    Column {
        // Padding comes after the click modifier, so the 12 dp above and below the content is part
        // of the tap area too.
        Row(
            Modifier.fillMaxWidth().clicNomme(o.nom, onClick = { action() }).padding(vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // L'anneau autour du médaillon montre la progression de l'objectif.
            AnneauEpargne(
                fraction = pct,
                taille = 64.dp,
                epaisseur = 7.dp,
                couleurPiste = te.piste,
                marge = c.fondClair,
            ) {
                VisageObjectif(o.dessin, bitmap, 34.dp, 50.dp)
            }
            Spacer(Modifier.width(12.dp))
            // Weight 1 gives this column all width left after the ring and spacer, which keeps the
            // chevron at the right edge.
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(o.nom, color = c.encre, fontSize = 15.sp, fontWeight = FontWeight.ExtraBold, lineHeight = 19.5.sp)
                // The "tnum" feature selects tabular figures, so amounts keep equal digit widths
                // from row to row.
                Text(
                    "${formatMontant(objectif.situation.deCote, devise)} sur ${formatMontant(o.cible, devise)}",
                    color = c.encre2,
                    fontSize = 13.sp,
                    style = TextStyle(fontFeatureSettings = "tnum"),
                )
                // A late goal's line is drawn SemiBold, matching the branch that shows the missing
                // amount.
                Text(
                    etat,
                    color = couleurEtat,
                    fontSize = 12.5.sp,
                    fontWeight = if (retard != null) FontWeight.SemiBold else FontWeight.Normal,
                )
            }
            IcChevron(Modifier.size(16.dp), c.attenue)
        }
        // Mince filet entre les lignes.
        FiletEpargne()
    }
}
