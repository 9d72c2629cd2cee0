/*
 * Draws a row of large filter buttons and fills the one whose value equals the current choice,
 * with an optional trailing plus button that holds extra options in a popup panel. GrandSelecteur
 * lays out one weighted box per pair and hands the overflow list to BoutonPlus. Both report a pick
 * only through surChoisir, so the caller owns the selection and must pass the new value back as
 * choisi for the highlight to move. BoutonPlus keeps its own saveable open flag, shows the chosen
 * overflow label in place of the plus sign, and closes the popup after a pick or a dismiss.
 */
package tg.milawe.geze.ui.composants

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material3.LocalTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import tg.milawe.geze.ui.theme.GezeTheme

/**
 * Sélecteur de filtres à gros boutons : chaque option est une touche
 * entière qui se colore quand elle est choisie.
 *
 * Des options supplémentaires peuvent être groupées dans un bouton `+`
 * affiché à droite, qui ouvre un panneau juste en dessous.
 */
@Composable
fun <T> GrandSelecteur(
    boutons: List<Pair<T, String>>,
    choisi: T,
    surChoisir: (T) -> Unit,
    modifier: Modifier = Modifier,
    plus: List<OptionDeroulante<T>> = emptyList(),
    libellePlus: String = "Plus de filtres",
) {
    val couleurs = GezeTheme.couleurs
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(couleurs.fond2)
            .padding(4.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Each value is compared with choisi using ==, so two pairs with equal values would both
        // light up. When choisi belongs to the plus list, no main button is active.
        boutons.forEach { (valeur, libelle) ->
            val actif = valeur == choisi
            // The weight is the label length plus 6, so "Tous" gets 10 and "Favoris" gets 13.
            // Width grows with the label, and the constant keeps short or empty labels from
            // shrinking to nothing while the weight stays positive.
            Box(
                modifier = Modifier
                    .weight(libelle.length + 6f)
                    .heightIn(min = 46.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(if (actif) couleurs.encre else Color.Transparent)
                    .selectable(
                        selected = actif,
                        role = Role.Tab,
                        onClick = { surChoisir(valeur) },
                    )
                    .padding(horizontal = 8.dp),
                contentAlignment = Alignment.Center,
            ) {
                // The text colour is inverted against the filled background so the active label
                // stays readable.
                TexteQuiTient(
                    texte = libelle,
                    couleur = if (actif) {
                        couleurs.boutonTexte
                    } else {
                        couleurs.encre
                    },
                )
            }
        }
        // The plus button exists only when there are overflow options. It takes its own minimum
        // width after the weighted boxes, which share the rest of the row.
        if (plus.isNotEmpty()) {
            BoutonPlus(plus, choisi, surChoisir, libellePlus)
        }
    }
}

@Composable
private fun <T> BoutonPlus(
    plus: List<OptionDeroulante<T>>,
    choisi: T,
    surChoisir: (T) -> Unit,
    libelle: String,
) {
    val couleurs = GezeTheme.couleurs
    // Saveable state keeps the panel open or closed across activity recreation, not just
    // recomposition.
    var ouvert by rememberSaveable { mutableStateOf(false) }
    val densite = LocalDensity.current
    // This is null when the choice is one of the main buttons or matches nothing. It then drives
    // the fill, the content and the spoken description of the button. If values repeat, the first
    // match wins.
    val optionChoisie = plus.firstOrNull { it.valeur == choisi }

    Box(contentAlignment = Alignment.TopStart) {
        Row(
            modifier = Modifier
                .widthIn(min = 46.dp)
                .heightIn(min = 46.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(
                    if (optionChoisie != null) couleurs.encre else Color.Transparent,
                )
                .clickable(
                    onClickLabel = libelle,
                    role = Role.Button,
                    onClick = { ouvert = !ouvert },
                )
                .semantics {
                    // The description is the label, plus the selected option when there is one,
                    // for example "Plus de filtres : Récents".
                    contentDescription = buildString {
                        append(libelle)
                        optionChoisie?.let {
                            append(" : ")
                            append(it.libelle)
                        }
                    }
                    // Screen readers get the open or closed state separately from the label, since
                    // the plus sign shows nothing visual for it.
                    stateDescription = if (ouvert) {
                        "liste ouverte"
                    } else {
                        "liste fermée"
                    }
                }
                .padding(horizontal = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(
                4.dp,
                Alignment.CenterHorizontally,
            ),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // With no overflow option chosen, only the plus sign shows. Otherwise the chosen label
            // and a chevron replace it, so the selection stays visible while the panel is closed.
            if (optionChoisie == null) {
                SignePlus(couleurs.encre, Modifier.size(20.dp))
            } else {
                TexteQuiTient(
                    texte = optionChoisie.libelle,
                    couleur = couleurs.boutonTexte,
                    tailleMax = 14.sp,
                )
                ChevronBas(
                    couleur = couleurs.boutonTexte,
                    modifier = Modifier.size(20.dp),
                )
            }
        }

        if (ouvert) {
            // The popup positioning works in pixels, so the 4 dp gap is converted with the current
            // density, for example 11 px at a density of 2.75.
            val decalage = with(densite) { 4.dp.roundToPx() }
            // This is keyed on the pixel gap so the placement object is rebuilt only when the
            // density changes, not on every recomposition.
            val placement = remember(decalage) {
                SousLeBoutonADroite(decalage)
            }
            Popup(
                popupPositionProvider = placement,
                onDismissRequest = { ouvert = false },
                properties = PopupProperties(focusable = true),
            ) {
                Column(
                    modifier = Modifier
                        .width(270.dp)
                        .shadow(
                            elevation = 18.dp,
                            shape = RoundedCornerShape(16.dp),
                            ambientColor = OMBRE_PANNEAU,
                            spotColor = OMBRE_PANNEAU,
                        )
                        .clip(RoundedCornerShape(16.dp))
                        .background(couleurs.surface)
                        .border(
                            width = 1.dp,
                            color = couleurs.ligne,
                            shape = RoundedCornerShape(16.dp),
                        )
                        .padding(6.dp),
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Each row is marked active by the same == comparison used for the main
                    // buttons.
                    plus.forEach { option ->
                        val active = option.valeur == choisi
                        LigneOptionDeroulante(
                            o = option,
                            actif = active,
                            dessin = null,
                        ) {
                            // The choice is reported before the panel closes, so the parent
                            // receives the value even though the popup leaves the composition
                            // right after.
                            surChoisir(option.valeur)
                            ouvert = false
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun TexteQuiTient(
    texte: String,
    couleur: Color,
    tailleMax: TextUnit = 14.5.sp,
) {
    // The merge keeps the theme's text style and overrides only colour, size, weight and
    // alignment.
    BasicText(
        text = texte,
        style = LocalTextStyle.current.merge(
            TextStyle(
                color = couleur,
                fontSize = tailleMax,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            ),
        ),
        maxLines = 1,
        autoSize = TextAutoSize.StepBased(
            minFontSize = 10.sp,
            maxFontSize = tailleMax,
            stepSize = 0.5.sp,
        ),
    )
}

@Composable
private fun SignePlus(
    couleur: Color,
    modifier: Modifier = Modifier,
) {
    // Coordonnées exprimées sur une grille de 24 unités de large.
    Canvas(modifier) {
        // All values scale from the width alone, so the drawing assumes a square canvas. At 48 px
        // wide, the centre is 24, the ends are 10 and 38, and the stroke is 4.8 px.
        val centre = 12f * size.width / 24f
        val marge = 5f * size.width / 24f
        val fin = 19f * size.width / 24f
        val trait = 2.4f * size.width / 24f
        drawLine(
            color = couleur,
            start = Offset(centre, marge),
            end = Offset(centre, fin),
            strokeWidth = trait,
            cap = StrokeCap.Round,
        )
        // This horizontal bar reuses the same numbers with the axes swapped, so both bars cross at
        // the centre only when height equals width, as the 20 dp size ensures.
        drawLine(
            color = couleur,
            start = Offset(marge, centre),
            end = Offset(fin, centre),
            strokeWidth = trait,
            cap = StrokeCap.Round,
        )
    }
}
