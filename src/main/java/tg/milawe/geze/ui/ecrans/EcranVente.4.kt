package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import tg.milawe.geze.domain.Rayon
import tg.milawe.geze.ui.composants.clicNomme
import tg.milawe.geze.ui.theme.GezeTheme

/** Un bouton − ou + (cible tactile confortable). */
@Composable
private fun BoutonStepper(signe: String, libelle: String, surClic: () -> Unit) {
    val c = GezeTheme.couleurs
    // The 40dp square keeps the tap target larger than the sign itself.
    Box(
        Modifier
            .size(40.dp)
            .clicNomme(libelle, surClic = surClic),
        contentAlignment = Alignment.Center,
    ) {
        Text(signe, color = c.encre, fontSize = 17.sp, fontWeight = FontWeight.Bold)
    }
}

/** Mot doux invitant à taper un nom, affiché quand la liste est plafonnée. */
@Composable
private fun MotDuPlafond(enPlus: Int, dansUnRayon: Boolean) {
    // Zero or a negative count means the list was not capped, so no hint is drawn.
    if (enPlus <= 0) return
    val c = GezeTheme.couleurs
    val ou = if (dansUnRayon) " dans ce rayon" else ""
    // Exactly 1 gets the singular wording; every other count gets the plural.
    val texte = if (enPlus == 1) {
        "… et 1 autre$ou — tapez son nom."
    } else {
        "… et $enPlus autres$ou — tapez le nom de celui que vous cherchez."
    }
    Text(
        texte,
        color = c.attenue,
        fontSize = 11.sp,
        lineHeight = 16.sp,
        modifier = Modifier.padding(horizontal = 20.dp, vertical = 6.dp),
    )
}

// -------- Feuille rayon --------

@Composable
private fun FeuilleRayonsVente(
    rayons: List<Rayon>,
    choisi: String?,
    surChoisir: (String?) -> Unit,
    surFermer: () -> Unit,
) {
    val c = GezeTheme.couleurs
    Dialog(onDismissRequest = surFermer) {
        Column(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(20.dp))
                .background(c.fond)
                .padding(18.dp),
        ) {
            Text("Rayon", color = c.encre, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(10.dp))
            // Scrolls so a long rayon list stays reachable inside the dialog.
            Column(Modifier.verticalScroll(rememberScrollState())) {
                // Null stands for "all rayons", so this row is marked only when no rayon id is
                // chosen and choosing it clears the filter.
                LigneChoixRayon("Tous les rayons", choisi == null) { surChoisir(null) }
                // Selection matches and reports the rayon id, not its name, so two rayons with the
                // same name stay distinct.
                rayons.forEach { r -> LigneChoixRayon(r.nom, choisi == r.id) { surChoisir(r.id) } }
            }
        }
    }
}
