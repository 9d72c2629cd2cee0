package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.shape.CircleShape
import tg.milawe.geze.ui.EpargneEtat
import tg.milawe.geze.ui.FicheObjectif
import tg.milawe.geze.ui.TextesEpargne
import tg.milawe.geze.ui.formatMontant
import tg.milawe.geze.ui.composants.IcChevron
import tg.milawe.geze.ui.composants.VisageObjectif
import tg.milawe.geze.ui.composants.clicNomme
import tg.milawe.geze.ui.composants.fondDeDessin
import tg.milawe.geze.ui.theme.GezeTheme

// One savings line for a goal: its picture, name, next due date, amount and a chevron.
// A divider follows unless it is the last line; nothing is shown when there is no next payment.
@Composable
private fun LigneAMettre(
    objectif: FicheObjectif, bitmap: ImageBitmap?, etat: EpargneEtat,
    dernier: Boolean, onOuvrir: () -> Unit,
) {
    val couleurs = GezeTheme.couleurs
    val objet = objectif.objectif
    // Returning here also skips the divider, so a goal with no next payment leaves no empty row or
    // stray rule.
    val suivante = objectif.situation.prochain ?: return
    Column {
        Row(Modifier.fillMaxWidth()
            .clicNomme("Épargner pour " + objet.nom, onClick = { onOuvrir() })
            .padding(vertical = 11.dp),
            verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.size(40.dp).clip(CircleShape).background(fondDeDessin()),
                contentAlignment = Alignment.Center) {
                VisageObjectif(objet.dessin, bitmap, 28.dp, 40.dp)
            }
            Spacer(Modifier.width(12.dp))
            // The weight gives this column all leftover width, which pushes the amount and chevron
            // to the right edge whatever the name's length.
            Column(Modifier.weight(1f)) {
                Text(objet.nom, color = couleurs.encre, fontSize = 14.5.sp, fontWeight = FontWeight.Bold)
                // The due date is worded relative to etat.aujourdhui, so it must follow that field
                // rather than the device clock.
                Text(TextesEpargne.quand(suivante.jour, etat.aujourdhui) + " · " +
                    TextesEpargne.rangSur(suivante.rang, suivante.sur),
                    color = couleurs.attenue, fontSize = 12.5.sp)
            }
            Spacer(Modifier.width(8.dp))
            // The "tnum" font feature gives every digit the same width, so amounts on stacked
            // lines line up, and maxLines keeps a long amount on one line.
            Text(formatMontant(suivante.montant, etat.devise), color = couleurs.encre,
                fontSize = 15.sp, fontWeight = FontWeight.ExtraBold, maxLines = 1,
                style = TextStyle(fontFeatureSettings = "tnum"))
            Spacer(Modifier.width(6.dp))
            IcChevron(Modifier.size(16.dp), couleurs.attenue)
        }
        if (!dernier) FiletEpargne()
    }
}
