package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import tg.milawe.geze.domain.Caisse
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.ServiceCaisse
import tg.milawe.geze.ui.formatMontant
import tg.milawe.geze.ui.heureDe
import tg.milawe.geze.ui.theme.GezeColors
import tg.milawe.geze.ui.theme.GezeTheme

/**
 * The taille flag decides whether the opening amount can be corrected.
 */
@Composable
private fun ContenuCaisse(
    caisse: ServiceCaisse,
    taille: Boolean,
    couleurs: GezeColors,
    mouvements: Caisse.MouvementsCaisse?,
    devise: Devise,
    _state: MutableState<FeuilleCaisse>,
) {
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        LigneMouvement(
            "Fond d'ouverture",
            if (taille) "Reçu à l'ouverture · ${heureDe(caisse.ouvertLe)} · Corriger" else "Reçu à l'ouverture · ${heureDe(caisse.ouvertLe)}",
            formatMontant(caisse.fondOuverture, devise),
            couleurs.encre,
            // Only a correctable opening amount opens the correction sheet when tapped.
            if (taille) remember { { _state.value = FeuilleCaisse.CORRECTION } } else null,
        )
        // When no movements are loaded, the row still shows a zero count and a zero amount instead
        // of being hidden.
        LigneMouvement(
            "Entré dans le tiroir",
            pluriel(mouvements?.nbEntrees ?: 0, "encaissement"),
            formatMontant(mouvements?.entrees ?: 0L, devise),
            couleurs.entree,
        )
        // The minus sign is added here so money leaving the drawer reads as a deduction next to
        // the entries.
        LigneMouvement(
            "Sorti du tiroir",
            pluriel(mouvements?.nbSorties ?: 0, "sortie"),
            "−" + formatMontant(mouvements?.sorties ?: 0L, devise),
            couleurs.sortie,
        )
    }
}

@Composable
private fun Carte(
    padding: Dp = 14.dp,
    contenu: @Composable () -> Unit,
) {
    val couleurs = GezeTheme.couleurs
    // Clip and border use the same 14.dp shape so the border follows the rounded corners. Padding
    // comes last, so the content sits inside the border.
    Box(
        Modifier.fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(couleurs.surface)
            .border(1.dp, couleurs.ligne, RoundedCornerShape(14.dp))
            .padding(padding),
    ) { contenu() }
}
