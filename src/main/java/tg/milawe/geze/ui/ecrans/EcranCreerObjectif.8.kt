package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.datetime.LocalDate
import tg.milawe.geze.ui.BrouillonObjectif
import tg.milawe.geze.ui.TextesEpargne
import tg.milawe.geze.ui.finDuBrouillon
import tg.milawe.geze.ui.composants.IcCadenas
import tg.milawe.geze.ui.composants.Interrupteur
import tg.milawe.geze.ui.composants.TitrePartie
import tg.milawe.geze.ui.theme.GezeTheme

// Bloc du cadenas : la promesse de ne rien reprendre avant la date de fin, l'interrupteur qui la pose,
// et l'explication qui se déplie sous le bouton info.
@Composable
private fun BlocCadenas(
    b: BrouillonObjectif,
    aujourdhui: LocalDate,
    surModifier: ((BrouillonObjectif) -> BrouillonObjectif) -> Unit,
) {
    val couleurs = GezeTheme.couleurs
    // Whether the explanation is open is kept in this block, not in the draft, and
    // rememberSaveable keeps it through recreation of the screen.
    var expliquer by rememberSaveable { mutableStateOf(false) }
    // fin can be null, and the promise text then falls back to « jour J ».
    val fin = finDuBrouillon(b, aujourdhui)
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        TitrePartie("LE CADENAS") {
            BoutonInfo("Expliquer le cadenas", expliquer, { expliquer = !expliquer })
        }
        Row(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(16.dp))
                .background(if (b.cadenas) couleurs.choisi else Color.Transparent)
                .border(1.5.dp, couleurs.ligne, RoundedCornerShape(16.dp))
                .padding(horizontal = 14.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                Modifier.size(38.dp).clip(CircleShape).background(Color(0xFFEFE7D3)),
                contentAlignment = Alignment.Center,
            ) {
                IcCadenas(Modifier.size(18.dp), Color(0xFF3A3226))
            }
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                // Sans date de fin connue, la promesse porte sur le « jour J ».
                val jour = fin?.let { TextesEpargne.jourMoisAnnee(it) } ?: "jour J"
                Text(
                    "Je promets de ne rien reprendre avant le $jour",
                    color = couleurs.encre,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold,
                    lineHeight = 20.sp,
                )
                Text(
                    "C'est toi qui choisis. Rien n'est bloqu\u00e9.",
                    color = if (b.cadenas) couleurs.encre2 else couleurs.attenue,
                    fontSize = 12.5.sp,
                    lineHeight = 17.sp,
                )
            }
            // The switch passes a transformation rather than a finished draft, and it changes only
            // cadenas, so the caller decides which draft it applies to and the other fields are
            // left alone.
            Interrupteur(b.cadenas, "Poser le cadenas") { actif ->
                surModifier { it.copy(cadenas = actif) }
            }
        }
        // The explanation is only composed while the info button is active, and the same button
        // closes it again.
        if (expliquer) {
            Bulle(
                arrayOf(
                    gras("Ton argent reste \u00e0 toi : G\u00e9z\u00e9 ne le garde pas et ne bloque rien. Le cadenas est une **promesse que tu te fais**."),
                    gras("Si tu reprends quand m\u00eame avant la date, G\u00e9z\u00e9 te demande de garder le doigt appuy\u00e9 2 secondes, pour \u00eatre s\u00fbr que c'est voulu \u2014 et ta **s\u00e9rie** (les versements tenus d'affil\u00e9e) repart \u00e0 z\u00e9ro."),
                )
            )
        }
    }
}
