package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.domain.Passage
import tg.milawe.geze.domain.TypeEngin
import tg.milawe.geze.ui.composants.IlEngin
import tg.milawe.geze.ui.composants.surbrillanceNouveaute
import tg.milawe.geze.ui.theme.GezeTheme

/** Une ligne de passage. [badge] — étiquette affichée à côté de la plaque. */
@Composable
fun LignePassagePk(
    passage: Passage,
    engin: TypeEngin?,
    sousTitre: String,
    droite: String,
    droiteOr: Boolean,
    droiteEntree: Boolean = false,
    badge: String? = null,
    lignesNeuves: Set<String> = emptySet(),
    surClic: (() -> Unit)?,
) {
    val c = GezeTheme.couleurs
    // Padding comes after clickable, so the touch area includes the vertical padding. Rows with no
    // handler get no click behaviour at all.
    Row(
        modifier = Modifier
            .surbrillanceNouveaute(passage.id, lignesNeuves)
            .fillMaxWidth()
            .then(if (surClic != null) Modifier.clickable { surClic() } else Modifier)
            .padding(vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            Modifier.size(36.dp).clip(RoundedCornerShape(10.dp)).background(c.fond2),
            contentAlignment = Alignment.Center,
        ) {
            // A null engine type falls back to the "voiture" icon.
            IlEngin(engin?.icone ?: "voiture", 28.dp)
        }
        Spacer(Modifier.width(10.dp))
        Column(Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // A null trailer or colour adds nothing and leaves no stray separator: plate
                // "AB-1", trailer "CD-2", colour "Rouge" gives "AB-1 + CD-2 · rouge". The weight
                // lets the plate shrink so the badge stays visible.
                Text(
                    listOfNotNull(
                        passage.plaque + (passage.plaqueRemorque?.let { " + $it" } ?: ""),
                        passage.couleur?.lowercase(),
                    ).joinToString(" · "),
                    color = c.encre, fontSize = 14.sp, fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    modifier = Modifier.weight(1f),
                )
                if (badge != null) {
                    Spacer(Modifier.width(6.dp))
                    Text(
                        badge,
                        color = c.or, fontSize = 10.5.sp, fontWeight = FontWeight.Bold,
                        modifier = Modifier
                            .clip(RoundedCornerShape(5.dp))
                            .background(c.or.copy(alpha = 0.16f))
                            .padding(horizontal = 6.dp, vertical = 2.dp),
                    )
                }
            }
            Text(sousTitre, color = c.attenue, fontSize = 12.sp, maxLines = 1)
        }
        // droiteOr takes precedence over droiteEntree when both are true.
        Text(
            droite,
            color = when { droiteOr -> c.or; droiteEntree -> c.entree; else -> c.attenue },
            fontSize = 13.sp, fontWeight = FontWeight.SemiBold,
        )
    }
}

@Composable
private fun MpmStat(label: String, valeur: String, or: Boolean, modifier: Modifier) {
    val c = GezeTheme.couleurs
    // The horizontal padding sits before clip and background, so it spaces the tiles apart. The
    // vertical padding sits after them, so it pads inside the tile.
    Column(
        modifier.padding(horizontal = 4.dp).clip(RoundedCornerShape(10.dp)).background(c.fond2).padding(vertical = 8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(label, color = c.attenue, fontSize = 10.sp)
        // When or is true, only the value is drawn in the gold colour; the label keeps the muted
        // colour.
        Text(valeur, color = if (or) c.or else c.encre, fontSize = 14.sp, fontWeight = FontWeight.Bold)
    }
}
