/*
 * Shows the sheet for a forgotten code on a poste: it tells the user to ask the holder for a fresh
 * QR, then offers a button to scan it. The caller owns all state. verificationEnCours switches the
 * middle section between a spinner with a wait notice and the scan button. A non-null
 * messageErreur appears above that button. Taps go out through onScanNouveau and onFermer, and the
 * sheet itself changes nothing.
 */
package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.ui.composants.clicNomme
import tg.milawe.geze.ui.theme.GezeColors

/** Feuille : code oublié — scan d'un QR fraîchement émis pour choisir un nouveau code. */
@Composable
private fun FeuilleCodeOubliePoste(
    colors: GezeColors,
    nomDetenteur: String,
    nomPoste: String,
    verificationEnCours: Boolean,
    messageErreur: String?,
    onScanNouveau: () -> Unit,
    onFermer: () -> Unit,
) {
    // Clip runs before background so the fill follows the 18 dp corners, and padding comes last so
    // the content sits inside the fill.
    Column(
        modifier = Modifier
            .clip(RoundedCornerShape(18.dp))
            .background(colors.surface)
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text("Code oublié", color = colors.encre, fontSize = 18.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Serif)
        // Both names are interpolated, so the instructions name the holder who must issue the QR
        // and the poste it must be for.
        Text(
            "Demandez à $nomDetenteur de vous refaire un QR « pour $nomPoste » (Accès → Ajouter un téléphone, " +
                "sur son téléphone), puis scannez-le ici : vous choisirez un nouveau code. Vos ventes et votre " +
                "caisse restent là.",
            color = colors.encre2,
            fontSize = 13.5.sp,
            lineHeight = 20.sp,
        )
        // While verification runs, the scan button is not composed, so no second scan can start
        // until the caller clears the flag.
        if (verificationEnCours) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 48.dp)
                    .clip(RoundedCornerShape(13.dp))
                    .background(colors.encre.copy(alpha = 0.06f))
                    .padding(horizontal = 14.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The spinner is sized to 20 dp to sit in line with the label inside the 48 dp
                // minimum row.
                CircularProgressIndicator(modifier = Modifier.size(20.dp), color = colors.or, strokeWidth = 2.5.dp)
                Text("Vérification du QR…", color = colors.encre, fontSize = 14.5.sp, fontWeight = FontWeight.Bold)
            }
            Text(
                "Gardez Gézé ouvert : la réponse arrive en quelques secondes.",
                color = colors.attenue,
                fontSize = 12.5.sp,
                lineHeight = 18.sp,
            )
        } else {
            // The error is shown only outside verification, and a null message renders nothing.
            messageErreur?.let { Text(it, color = colors.sortie, fontSize = 13.sp, lineHeight = 19.sp) }
            // Ink fill with background-coloured text reverses the card's colours to mark the main
            // action, and heightIn keeps it at least 48 dp tall.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 48.dp)
                    .clip(RoundedCornerShape(13.dp))
                    .background(colors.encre)
                    .clicNomme("Scanner le nouveau QR", surClic = onScanNouveau),
                contentAlignment = Alignment.Center,
            ) {
                Text("Scanner le nouveau QR", color = colors.fond, fontSize = 14.5.sp, fontWeight = FontWeight.ExtraBold)
            }
        }
        // Fermer is composed in both states and aligned to the column's end. clicNomme is applied
        // before padding, so it covers the padded area.
        Box(
            modifier = Modifier
                .align(Alignment.End)
                .clip(RoundedCornerShape(10.dp))
                .clicNomme("Fermer", surClic = onFermer)
                .padding(horizontal = 14.dp, vertical = 9.dp),
        ) {
            Text("Fermer", color = colors.attenue, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        }
    }
}
