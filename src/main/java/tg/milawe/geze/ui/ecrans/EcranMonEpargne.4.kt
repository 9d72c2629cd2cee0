package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.ui.EpargneEtat
import tg.milawe.geze.ui.TextesEpargne
import tg.milawe.geze.ui.composants.BoutonIcone
import tg.milawe.geze.ui.composants.IcRetour
import tg.milawe.geze.ui.theme.GezeTheme

@Composable
fun EnteteEpargne(
    titre: String,
    sous: String?,
    surRetour: () -> Unit,
) {
    val couleurs = GezeTheme.couleurs
    Row(
        modifier = Modifier.padding(start = 8.dp, end = 16.dp, top = 8.dp, bottom = 2.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        BoutonIcone(description = "Revenir", surClic = surRetour) {
            IcRetour(it, tint = couleurs.carteInk)
        }
        Spacer(Modifier.width(4.dp))
        Column(Modifier.weight(1f)) {
            Text(
                titre,
                color = couleurs.carteInk,
                fontFamily = FontFamily.Serif,
                fontWeight = FontWeight.Bold,
                fontSize = 22.sp,
                lineHeight = 26.sp,
            )
            // A null or blank subtitle is not shown.
            if (!sous.isNullOrBlank()) {
                Text(sous, color = couleurs.carteAttenue, fontSize = 12.5.sp)
            }
        }
    }
}

/** Carte arrondie et bordée qui regroupe un contenu d'épargne. */
@Composable
fun CarteEpargne(
    modifier: Modifier = Modifier,
    contenu: @Composable ColumnScope.() -> Unit,
) {
    val couleurs = GezeTheme.couleurs
    // The caller's modifier comes after clip, border and background, so its padding lands inside
    // the card.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .border(1.dp, couleurs.ligne, RoundedCornerShape(16.dp))
            .background(couleurs.surface)
            .then(modifier),
        content = contenu,
    )
}

/** Résumé des objectifs en cours : leur nombre, puis ceux encore sous cadenas. */
private fun resumeDesObjectifs(etat: EpargneEtat): String {
    val nb = etat.enCours.size
    // An empty list reads as everything reached, not "0 objectifs".
    val partAtteints = if (nb == 0) "Tout est atteint" else if (nb == 1) "1 objectif" else "$nb objectifs"
    // Only objectives not yet broken whose lock date is strictly after today count as locked; a
    // null lock date means no lock.
    val sousCadenas = etat.enCours.filter { it.casseLe == null && (it.objectif.cadenasJusquau?.let { d -> d > etat.aujourdhui } ?: false) }
    val partCadenas = when (sousCadenas.size) {
        0 -> null
        1 -> {
            // The filter above kept only objectives with a lock date, so the !! below cannot fail.
            // Non-breaking spaces keep the guillemets attached to the name.
            val unique = sousCadenas.first()
            "\u00ab\u00a0${unique.objectif.nom}\u00a0\u00bb sous cadenas jusqu'au ${TextesEpargne.jourMois(unique.objectif.cadenasJusquau!!)}"
        }
        else -> "${sousCadenas.size} sous cadenas"
    }
    // A null lock part is dropped, so 3 objectives with 2 locked give "3 objectifs · 2 sous
    // cadenas".
    return listOfNotNull(partAtteints, partCadenas).joinToString(" · ")
}
