package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.datetime.LocalDate
import tg.milawe.geze.domain.Rythme
import tg.milawe.geze.ui.TextesEpargne
import tg.milawe.geze.ui.composants.clicNomme
import tg.milawe.geze.ui.composants.IcCoche
import tg.milawe.geze.ui.theme.GezeTheme

/** Libellé de l'échéance selon le rythme. */
private fun dIci(r: Rythme, jusquau: LocalDate): String = when (r) {
    // JOUR and SEMAINE give a fixed label and ignore jusquau; every other rhythm shows the date
    // through TextesEpargne.jourMois.
    Rythme.JOUR -> "d'ici ce soir"
    Rythme.SEMAINE -> "d'ici dimanche"
    else -> "d'ici le ${TextesEpargne.jourMois(jusquau)}"
}

/**
 * The whole row is clickable, named by texte, and at least 48 dp tall; choisie switches both the
 * border colour (or vs ligne) and the background (choisi vs surface).
 */
@Composable private fun OptionApres(texte: String, choisie: Boolean, surClic: () -> Unit) {
    val c = GezeTheme.couleurs
    Row(
        modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp).clip(RoundedCornerShape(14.dp))
            .border(1.5.dp, if (choisie) c.or else c.ligne, RoundedCornerShape(14.dp))
            .background(if (choisie) c.choisi else c.surface).clicNomme(texte, surClic = { surClic() })
            .padding(horizontal = 14.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Only a chosen option shows the tick, so its text sits 26 dp further right (18 dp icon
        // plus 8 dp gap).
        if (choisie) { IcCoche(Modifier.size(18.dp), c.encre); Spacer(Modifier.width(8.dp)) }
        Text(texte, color = c.encre, fontSize = 14.5.sp, fontWeight = FontWeight.Bold)
    }
}
