package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.ui.FenetreVentes
import tg.milawe.geze.ui.composants.IcEchange
import tg.milawe.geze.ui.composants.TAILLE_ENTREE
import tg.milawe.geze.ui.theme.GezeTheme

@Composable
private fun EntreeRonde(
    description: String,
    surClic: () -> Unit,
    icone: @Composable (androidx.compose.ui.graphics.Color) -> Unit,
) {
    val c = GezeTheme.couleurs
    // Clipping comes before background and clickable so both the fill and the press ripple stay
    // inside the circle.
    Box(
        modifier = Modifier
            .size(TAILLE_ENTREE)
            .clip(CircleShape)
            .background(c.surface)
            .border(1.dp, c.ligne, CircleShape)
            .semantics {
                // The round entry shows only an icon, so this label is what accessibility services
                // announce for it.
                contentDescription = description
            }
            .clickable(onClick = surClic),
        contentAlignment = Alignment.Center,
    ) { icone(c.encre) }
}

/** Locution « … que la période d'avant » adaptée à la période choisie. */
private fun repereAvant(fenetre: FenetreVentes, plagePersonnalisee: Boolean): String = when {
    // A custom range is checked first, so it wins over any window value; windows not listed here
    // give an empty phrase.
    plagePersonnalisee -> "que la période d'avant"
    fenetre == FenetreVentes.JOUR -> "par rapport à hier"
    fenetre == FenetreVentes.SEMAINE -> "que la semaine passée"
    fenetre == FenetreVentes.MOIS -> "que le mois passé"
    else -> ""
}

@Composable
private fun PuceCredits(nb: Int, surClic: () -> Unit) {
    val c = GezeTheme.couleurs
    // Gold border, icon and text appear only when at least one sale is on credit.
    val auCredit = nb > 0
    Row(
        Modifier
            .clip(RoundedCornerShape(99.dp))
            .border(
                1.dp,
                if (auCredit) c.carteOr.copy(alpha = 0.55f) else c.carteLigne,
                RoundedCornerShape(99.dp),
            )
            .clickable(
                onClickLabel = "Voir les crédits en cours",
                onClick = surClic,
            )
            .padding(horizontal = 11.dp, vertical = 7.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IcEchange(
            Modifier.size(13.dp),
            if (auCredit) c.carteOr else c.carteAttenue,
        )
        Spacer(Modifier.width(6.dp))
        Text(
            text = when {
                // Zero and one get their own wording; any other count is inserted as is, for
                // example 4 gives "4 à crédit".
                nb == 0 -> "Aucun crédit"
                nb == 1 -> "1 à crédit"
                else -> "$nb à crédit"
            },
            color = if (auCredit) c.carteOr else c.carteInk,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}
