package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.ui.AnalyseEtat
import tg.milawe.geze.ui.LigneEngin
import tg.milawe.geze.ui.composants.IlEngin
import tg.milawe.geze.ui.formatMontant
import tg.milawe.geze.ui.theme.GezeTheme

/**
 * The "tnum" font feature gives every digit the same width, so amounts line up from row to row.
 */
private val chiffresTab = TextStyle(fontFeatureSettings = "tnum")

@Composable
internal fun LigneEnginAnalyse(engin: LigneEngin, etat: AnalyseEtat) {
    val couleurs = GezeTheme.couleurs
    // Modifier order matters: the first padding is the outer margin, outside the rounded
    // background, and the last padding is inner spacing, inside it.
    Row(
        modifier = Modifier
            .padding(horizontal = 16.dp, vertical = 3.dp)
            .fillMaxWidth()
            .clip(RoundedCornerShape(13.dp))
            .background(couleurs.fond)
            .padding(horizontal = 12.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(34.dp)
                .clip(RoundedCornerShape(11.dp))
                .background(couleurs.fond),
            contentAlignment = Alignment.Center,
        ) { IlEngin(engin.icone, 20.dp) }
        Spacer(Modifier.width(11.dp))
        // The weight lets the name column take the leftover width, leaving the amount at its
        // natural size on one line.
        Column(modifier = Modifier.weight(1f)) {
            Text(engin.nom, color = couleurs.encre, fontSize = 12.5.sp)
            // Zero and one both take the singular form, so 0 shows as "0 sorti".
            Text(
                if (engin.sortis <= 1) "${engin.sortis} sorti" else "${engin.sortis} sortis",
                color = couleurs.attenue, fontSize = 11.sp,
            )
        }
        Spacer(Modifier.width(8.dp))
        Text(
            formatMontant(engin.encaisse, etat.devise), color = couleurs.encre, fontSize = 12.5.sp,
            fontWeight = FontWeight.SemiBold, maxLines = 1, style = chiffresTab,
        )
    }
}
