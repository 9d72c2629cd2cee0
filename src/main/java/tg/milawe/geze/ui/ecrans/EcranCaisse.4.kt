package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Locale
import kotlin.math.absoluteValue
import tg.milawe.geze.domain.Caisse
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.EtatEcart
import tg.milawe.geze.ui.formatMontant
import tg.milawe.geze.ui.theme.GezeTheme

@Composable
private fun PiluleEcart(montant: Long, devise: Devise) {
    val couleurs = GezeTheme.couleurs
    val etat = Caisse.etatEcart(montant)
    // The when is exhaustive over EtatEcart, so a new state will not compile until it gets a label
    // and colour. Only MANQUE uses the outflow colour.
    val (libelle, couleur) = when (etat) {
        EtatEcart.AUCUN -> "AUCUN ÉCART" to couleurs.entree
        EtatEcart.MANQUE -> "MANQUE" to couleurs.sortie
        EtatEcart.EXCEDENT -> "EXCÉDENT" to couleurs.entree
    }
    // The label carries the direction, so the amount is shown unsigned. With no gap, no amount is
    // shown.
    val texte = if (etat == EtatEcart.AUCUN) {
        libelle
    } else {
        "$libelle ${formatMontant(montant.absoluteValue, devise)}"
    }
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(5.dp))
            .background(couleur.copy(alpha = 0.15f))
            .padding(horizontal = 10.dp, vertical = 5.dp)
            // Description vocale : le libellé et le montant, en minuscules.
            .semantics {
                // Locale.ROOT keeps the spoken lowercase the same on every device locale, since
                // case mapping can differ by locale.
                contentDescription = "Écart : ${texte.lowercase(Locale.ROOT)}"
            },
    ) {
        Text(
            text = texte,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
            color = couleur,
        )
    }
}

@Composable
private fun BoutonOr(
    texte: String,
    onClick: () -> Unit,
) {
    val couleurs = GezeTheme.couleurs
    // Background and text colours switch together with the theme, so change them as a pair.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(if (couleurs.sombre) couleurs.or else couleurs.encre)
            .clickable(onClick = onClick)
            .padding(vertical = 15.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = texte,
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold,
            color = if (couleurs.sombre) couleurs.fond else Color.White,
        )
    }
}
