package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import tg.milawe.geze.ui.composants.clicNomme
import tg.milawe.geze.ui.theme.GezeTheme

/** Écran d'attente du poste : soit la boutique arrive sur ce téléphone, soit l'attente dure et il
 * faut demander au patron un nouveau QR, puis le scanner.
 */
@Composable
fun EcranArriveePoste(patron: String, enCours: Boolean, refus: String? = null, surScanner: () -> Unit = {}) {
    val c = GezeTheme.couleurs
    /* D'abord, un court temps de chargement. */
    var montre by remember { mutableStateOf(false) }
    // Keyed on Unit, this delay runs once each time the screen enters composition, not when
    // enCours or refus change. So the 1.2 s wait is never repeated while the screen stays shown,
    // and starts over if it leaves and comes back.
    LaunchedEffect(Unit) { delay(1200); montre = true }

    Column(
        Modifier.fillMaxSize().background(c.fond).statusBarsPadding().navigationBarsPadding().padding(28.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Until the delay ends, only the filled background shows, whatever enCours says. Leaving
        // the Column body early keeps the padding and background in place.
        if (!montre) return@Column

        // The spinner and its spacer exist only while enCours is true, so the title moves up once
        // loading stops.
        if (enCours) {
            /* La boutique descend sur ce téléphone : un indicateur montre que ça avance. */
            CircularProgressIndicator(Modifier.size(34.dp), color = c.or, strokeWidth = 3.dp)
            Spacer(Modifier.height(18.dp))
        }
        Text(
            if (enCours) "La boutique arrive sur ce téléphone" else "Votre place n'est pas encore là",
            color = c.encre, fontSize = 21.sp, fontFamily = FontFamily.Serif, fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(10.dp))
        Text(
            if (enCours) "Les articles, les prix et votre place dans l'équipe descendent. Ça prend quelques secondes."
            else "Si rien ne vient d'ici quelques minutes, demandez à $patron de vous refaire un QR, et scannez-le : ce téléphone s'ouvrira.",
            color = c.attenue, fontSize = 13.5.sp, textAlign = TextAlign.Center, lineHeight = 20.sp,
        )
        // The refusal text and the scan button are shown only when nothing is arriving. A refus
        // passed while enCours is true is never displayed.
        if (!enCours) {
            /* Un refus éventuel est affiché sous le message. */
            if (refus != null) {
                Spacer(Modifier.height(12.dp))
                Text(refus, color = c.sortie, fontSize = 13.sp, textAlign = TextAlign.Center, lineHeight = 19.sp)
            }
            Spacer(Modifier.height(22.dp))
            /* Et il peut relancer lui-même le scan. */
            Box(
                Modifier.fillMaxWidth().heightIn(min = 48.dp).clip(RoundedCornerShape(13.dp))
                    .background(c.encre).clicNomme("Scanner le nouveau QR", onClick = { surScanner() }),
                contentAlignment = Alignment.Center,
            ) { Text("Scanner le nouveau QR", color = c.fond, fontSize = 14.5.sp, fontWeight = FontWeight.ExtraBold) }
        }
    }
}
