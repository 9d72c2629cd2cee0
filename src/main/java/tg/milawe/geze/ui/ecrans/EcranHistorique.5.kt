package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.Pair
import tg.milawe.geze.ui.composants.IcCalendrier
import tg.milawe.geze.ui.theme.GezeTheme

/** Chip de filtre : fond de couleur quand actif.
 *  [surBandeau] = vrai quand le chip est posé sur le bandeau : fond transparent,
 *  contour et texte pris dans les couleurs de carte. */
@Composable
private fun ChipFiltre(
    texte: String,
    actif: Boolean,
    couleur: Color,
    calendrier: Boolean = false,
    surBandeau: Boolean = false,
    surClic: () -> Unit,
) {
    val couleurs = GezeTheme.couleurs
    val fond = if (surBandeau) Color.Transparent else couleurs.surface
    // Sur le bandeau en thème sombre : bord et texte dorés ; sinon couleurs de carte
    // sur le bandeau, couleurs classiques ailleurs.
    val sombreBandeau = surBandeau && couleurs.sombre
    // The dark-banner case must come first: sombreBandeau implies surBandeau, so swapping the
    // branches would never pick the gold border.
    val bordure = when {
        sombreBandeau -> couleurs.carteOr.copy(alpha = 0.4f)
        surBandeau -> couleurs.carteLigne
        else -> couleurs.ligne
    }
    val attenue = when {
        sombreBandeau -> couleurs.carteOr
        surBandeau -> couleurs.carteAttenue
        else -> couleurs.attenue
    }
    // Active text and icon use blocPlein over the filled chip colour; inactive ones follow the
    // same three-way choice as the border.
    val contenu = if (actif) couleurs.blocPlein else attenue
    // The 99.dp radius turns any chip height into a pill. Clip and border use the same shape so
    // the outline follows the background.
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(99.dp))
            // Actif : plein ; inactif : fond du bandeau (transparent) ou surface classique.
            .background(if (actif) couleur else fond)
            .border(1.dp, if (actif) couleur else bordure, RoundedCornerShape(99.dp))
            .clickable(onClickLabel = "Choisir la date") { surClic() }
            .padding(horizontal = 13.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (calendrier) {
            // Icône calendrier, teintée comme le texte du chip.
            IcCalendrier(
                modifier = Modifier.size(14.dp),
                couleur = contenu,
            )
            // The gap exists only with the icon, so plain chips keep their text flush with the
            // padding.
            Spacer(Modifier.width(6.dp))
        }
        Text(texte, color = contenu, fontSize = 13.sp, fontWeight = if (actif) FontWeight.Bold else FontWeight.SemiBold)
    }
}

/**
 * Bottom sheet de sélection parmi [options] ; [surFermer] est appelé à la fermeture.
 */
@Composable
private fun SheetChoix(
    titre: String,
    options: List<Pair<String, String>>,
    selection: String,
    libelleTous: String,
    puce: Puce,
    surChoix: (String) -> Unit,
    surFermer: () -> Unit,
    icones: Map<String, String> = emptyMap(),  // valeur -> code d'icône
) {
    val couleurs = GezeTheme.couleurs
    // skipPartiallyExpanded makes the sheet open fully, with no half-height stop.
    val etat = androidx.compose.material3.rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // Swiping the sheet away or tapping outside it calls surFermer through onDismissRequest.
    androidx.compose.material3.ModalBottomSheet(
        onDismissRequest = surFermer,
        sheetState = etat,
        containerColor = couleurs.surface,
    ) {
        sheetChoixContenu(couleurs, titre, surChoix, options, selection, libelleTous, icones, puce)
    }
}
