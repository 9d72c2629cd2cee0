package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.ui.composants.IcCoche
import tg.milawe.geze.ui.composants.IcExport
import tg.milawe.geze.ui.theme.GezeTheme

// Footer of the report preview: the row of file choices with a check on the selected one,
// and the share button.
@Composable
fun PiedDuRapport(
    fichier: FichierRapport,
    actif: Boolean,
    surFichier: (FichierRapport) -> Unit,
    surPartager: () -> Unit,
) {
    val couleurs = GezeTheme.couleurs
    Column(
        Modifier
            .fillMaxWidth()
            .background(couleurs.surface)
            .padding(start = 14.dp, top = 10.dp, end = 14.dp, bottom = 16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("Fichier", color = couleurs.attenue, fontSize = 12.5.sp)
            // One chip per FichierRapport entry, in declaration order. The chips stay clickable
            // even when actif is false, and tapping the already chosen chip still calls
            // surFichier.
            FichierRapport.entries.forEach { choix ->
                val choisi = choix == fichier
                // The 99.dp radius is more than half of the 40.dp minimum height, so the ends are
                // fully round. Clipping before background and clickable keeps the fill and ripple
                // inside that shape.
                Row(
                    Modifier
                        .heightIn(min = 40.dp)
                        .clip(RoundedCornerShape(99.dp))
                        .background(if (choisi) couleurs.choisi else Color.Transparent)
                        .border(
                            1.5.dp,
                            if (choisi) couleurs.or else couleurs.ligne,
                            RoundedCornerShape(99.dp),
                        )
                        .clickable(role = Role.Button, onClickLabel = "Fichier ${choix.nom}") { surFichier(choix) }
                        .padding(horizontal = 15.dp),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Only the chosen chip shows the check, which makes it 20.dp wider (14.dp icon
                    // plus 6.dp gap).
                    if (choisi) IcCoche(Modifier.size(14.dp), couleurs.or)
                    Text(choix.nom, color = couleurs.encre, fontSize = 14.5.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
        // Taps are ignored while actif is false, and the button turns to the ligne and attenue
        // colours. The label still follows the chosen file.
        Row(
            Modifier
                .fillMaxWidth()
                .heightIn(min = 52.dp)
                .clip(RoundedCornerShape(16.dp))
                .background(if (actif) couleurs.encre else couleurs.ligne)
                .clickable(enabled = actif, role = Role.Button, onClick = surPartager),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IcExport(
                Modifier.size(20.dp),
                if (actif) couleurs.fond else couleurs.attenue,
            )
            Spacer(Modifier.width(10.dp))
            Text(
                "Partager ${fichier.article}",
                color = if (actif) couleurs.fond else couleurs.attenue,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}
