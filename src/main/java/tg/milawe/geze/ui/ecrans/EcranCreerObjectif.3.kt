package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.datetime.LocalDate
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.plusMois
import tg.milawe.geze.ui.BrouillonObjectif
import tg.milawe.geze.ui.QuandObjectif
import tg.milawe.geze.ui.TextesEpargne
import tg.milawe.geze.ui.finDuBrouillon
import tg.milawe.geze.ui.formatMontant
import tg.milawe.geze.ui.composants.ListeDeroulante
import tg.milawe.geze.ui.composants.OptionDeroulante
import tg.milawe.geze.ui.theme.GezeTheme

@Composable
private fun Apercu(
    objectif: BrouillonObjectif,
    bitmap: ImageBitmap?,
    aujourdhui: LocalDate,
    devise: Devise,
) {
    val c = GezeTheme.couleurs
    // This can be null, and then the deadline line is left out.
    val fin = objectif.finDuBrouillon(aujourdhui)

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(22.dp))
            .background(c.fond2)
            .padding(horizontal = 14.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Le cadre pointillé autour de l'objet
        Box(Modifier.size(60.dp), contentAlignment = Alignment.Center) {
            val ligne = c.ligne
            Canvas(Modifier.size(60.dp)) {
                // The radius subtracts the stroke width because a stroke is centred on the path.
                // At 60 dp with a 5 dp stroke the radius is 27.5 dp, so the ring's outer edge
                // stays inside the canvas.
                drawCircle(
                    color = ligne,
                    radius = (size.minDimension - 5.dp.toPx()) / 2f,
                    style = Stroke(
                        width = 5.dp.toPx(),
                        pathEffect = PathEffect.dashPathEffect(
                            floatArrayOf(3.dp.toPx(), 5.dp.toPx()),
                        ),
                    ),
                )
            }
            // The 44 dp disc reaches 22 dp from the centre and the ring's inner edge sits at 25
            // dp, leaving a 3 dp gap.
            RondObjet(dessin = objectif.dessin, bitmap = bitmap, taille = 44.dp)
        }

        Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
            // A name of only spaces is treated as empty and falls back to the default title.
            Text(
                text = objectif.nom.trim().ifEmpty { "Mon objectif" },
                color = c.encre,
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = FontFamily.Serif,
                lineHeight = 22.sp,
            )
            Text(
                formatMontant(objectif.cible, devise),
                color = c.encre2,
                fontSize = 13.5.sp,
                fontWeight = FontWeight.SemiBold,
            )
            if (fin != null) {
                Text(
                    "avant le ${TextesEpargne.jourMoisAnnee(fin)}",
                    color = c.attenue,
                    fontSize = 12.5.sp,
                )
            }
        }
    }
}

@Composable
private fun ListeDuree(
    objectif: BrouillonObjectif,
    aujourdhui: LocalDate,
    onSelect: (QuandObjectif) -> Unit,
) {
    // Every option other than DATE must get a date from fin(aujourdhui, null), or the !! throws
    // while the list is built.
    ListeDeroulante(
        titre = "Pour quand ?",
        options = QuandObjectif.entries.map { quand ->
            val sous = if (quand == QuandObjectif.DATE) {
                // With no date picked yet, DATE shows a sample date 18 months ahead.
                objectif.date?.let { "Le ${TextesEpargne.jourMoisAnnee(it)}" }
                    ?: "Par exemple le ${TextesEpargne.jourMoisAnnee(aujourdhui.plusMois(18))}"
            } else {
                "Avant le ${TextesEpargne.jourMoisAnnee(quand.fin(aujourdhui, null)!!)}"
            }
            OptionDeroulante(quand, quand.libelle, sous)
        },
        selection = objectif.quand,
        onSelect = onSelect,
    )
}
