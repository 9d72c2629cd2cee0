/*
 * Shared Compose building blocks for the app's screens: a section title, two button styles, a back
 * header, a text field, a switch, a footer, a progress bar and spacers. Every component except the
 * progress bar and the spacers reads its colours from GezeTheme.couleurs while composing. None of
 * them stores the value it shows. The caller passes in text, values and on/off flags and gets
 * changes back through callbacks, then recomposes with the new values. Only Interrupteur keeps
 * internal state, and that is just the animation of its track colour and thumb position.
 */
package tg.milawe.geze.ui.composants

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.ui.theme.GezeTheme

/**
 * Composants graphiques communs.
 */

/** Titre de partie, avec une zone optionnelle à droite */
@Composable
fun TitrePartie(texte: String, modifier: Modifier = Modifier,
                droite: (@Composable RowScope.() -> Unit)? = null) {
    val cols = GezeTheme.couleurs
    Row(modifier.fillMaxWidth().heightIn(min = 28.dp),
        verticalAlignment = Alignment.CenterVertically) {
        // The weight of 1f gives the title all the width the optional right-hand content leaves
        // free, which pushes that content to the far end of the row.
        Text(texte, Modifier.weight(1f), color = cols.or,
            fontSize = 12.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.4.sp)
        // Calling droite with this RowScope lets the caller's content use row modifiers such as
        // weight or align.
        droite?.invoke(this)
    }
}

/** Bouton principal, pleine largeur, fond sombre */
@Composable
fun BoutonPrincipal(texte: String, modifier: Modifier = Modifier,
                    actif: Boolean = true, surClic: () -> Unit) {
    val cols = GezeTheme.couleurs
    // Order matters here. Alpha comes first so a disabled button dims as a whole, background
    // included. Clip comes before background and clickable so both the fill and the ripple follow
    // the rounded corners. Padding comes last so the whole box, padding included, stays the touch
    // target. When actif is false the button shows at 0.40 opacity and surClic is never called.
    Box(modifier
        .fillMaxWidth()
        .heightIn(min = 56.dp)
        .alpha(if (actif) 1f else 0.40f)
        .clip(RoundedCornerShape(16.dp))
        .background(cols.encre)
        .clickable(enabled = actif, role = Role.Button, onClick = surClic)
        .padding(horizontal = 16.dp, vertical = 14.dp),
        contentAlignment = Alignment.Center) {
        Text(texte, color = cols.boutonTexte, fontSize = 17.sp,
            fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
    }
}

/** Bouton clair, liseré or, texte sombre */
@Composable
fun BoutonClair(texte: String, modifier: Modifier = Modifier,
                actif: Boolean = true, icone: (@Composable () -> Unit)? = null,
                surClic: () -> Unit) {
    val cols = GezeTheme.couleurs
    // The border uses the same 14dp shape as the clip. The button has no background of its own, so
    // whatever lies behind it shows through.
    Row(modifier
        .fillMaxWidth()
        .heightIn(min = 50.dp)
        .alpha(if (actif) 1f else 0.50f)
        .clip(RoundedCornerShape(14.dp))
        .border(1.5.dp, cols.or, RoundedCornerShape(14.dp))
        .clickable(enabled = actif, role = Role.Button, onClick = surClic)
        .padding(horizontal = 14.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically) {
        icone?.invoke()
        Text(texte, color = cols.encre, fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center)
    }
}

/**
 * Barre d'en-tête : flèche retour, titre serif et zone d'actions à droite.
 */
@Composable
fun EnteteRetour(titre: String, surRetour: () -> Unit,
                 droite: (@Composable RowScope.() -> Unit)? = null) {
    val cols = GezeTheme.couleurs
    Row(Modifier.fillMaxWidth().height(56.dp).padding(start = 6.dp, end = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically) {
        // The circular 44dp box around the 22dp arrow makes the touch area much larger than the
        // icon itself.
        Box(Modifier.size(44.dp).clip(CircleShape).clicNomme("Revenir") { surRetour() },
            contentAlignment = Alignment.Center) {
            IcRetour(Modifier.size(22.dp), cols.encre)
        }
        // The weighted title takes the free space, which keeps any droite actions pinned to the
        // right edge.
        Text(titre, Modifier.weight(1f), color = cols.encre, fontSize = 18.sp,
            fontWeight = FontWeight.Bold, fontFamily = FontFamily.Serif)
        droite?.invoke(this)
    }
}

/**
 * Champ de saisie : petite étiquette dessus, valeur et suffixe sur une rangée,
 * texte d'aide dessous, exemple affiché tant que le champ est vide.
 * Accepte une transformation visuelle et un fond adapté.
 */
@Composable
fun ChampSaisie(etiquette: String, valeur: String, surChange: (String) -> Unit,
                modifier: Modifier = Modifier, suffixe: String? = null,
                numerique: Boolean = false, aide: String? = null,
                exemple: String? = null, erreur: Boolean = false,
                transformation: VisualTransformation = VisualTransformation.None,
                fond: Color? = null) {
    val cols = GezeTheme.couleurs
    Column(modifier, verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(etiquette, color = cols.encre2, fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold)
        Row(Modifier.fillMaxWidth().heightIn(min = 54.dp)
            .clip(RoundedCornerShape(14.dp))
            .background(fond ?: cols.surface)
            .border(1.5.dp, if (erreur) cols.sortie else cols.ligne,
                RoundedCornerShape(14.dp))
            .padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically) {
            Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.CenterStart) {
                // The field only ever displays valeur. Each edit is sent to surChange, and the new
                // text appears only when the caller passes it back in as valeur.
                BasicTextField(
                    value = valeur, onValueChange = surChange,
                    textStyle = TextStyle(color = cols.encre, fontSize = 17.sp,
                        fontWeight = FontWeight.SemiBold,
                        fontFeatureSettings = if (numerique) "tnum" else null),
                    keyboardOptions = KeyboardOptions(keyboardType =
                        if (numerique) KeyboardType.Number else KeyboardType.Text),
                    singleLine = true,
                    visualTransformation = transformation,
                    cursorBrush = SolidColor(cols.or),
                    modifier = Modifier.fillMaxWidth())
                // The example is drawn in the same Box, after the field, so it sits over the empty
                // field at the start position. It tests the raw valeur, not the transformed text.
                if (valeur.isEmpty() && exemple != null)
                    Text(exemple, color = cols.attenue, fontSize = 17.sp)
            }
            // The suffix lies outside the weighted Box, so it keeps its natural width at the right
            // while the input area absorbs the remaining space.
            if (suffixe != null)
                Text(suffixe, color = cols.attenue, fontSize = 16.sp,
                    fontWeight = FontWeight.Bold)
        }
        if (aide != null)
            Text(aide, color = cols.attenue, fontSize = 12.5.sp, lineHeight = 17.sp)
    }
}

/** Petit commutateur sur mesure, or quand il est actif */
@Composable
fun Interrupteur(actif: Boolean, libelle: String, surBasculer: (Boolean) -> Unit) {
    val cols = GezeTheme.couleurs
    // Each time actif changes, the track animates from its current colour to the new target rather
    // than jumping to it.
    val couleurPiste by animateColorAsState(if (actif) cols.or else cols.ligne, label = "piste")
    // The 20dp travel fits the thumb exactly to the track. The track is 52dp wide, minus 4dp
    // padding on each side, giving 44dp. 44dp minus the 24dp thumb leaves 20dp, so the thumb moves
    // from flush left to flush right.
    val decalage by animateDpAsState(if (actif) 20.dp else 0.dp, label = "bouton")
    Box(
        modifier = Modifier.size(52.dp, 32.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(couleurPiste)
            .toggleable(value = actif, role = Role.Switch, onValueChange = surBasculer)
            .padding(4.dp),
        contentAlignment = Alignment.TopStart) {
        // The thumb colour is a fixed literal instead of a theme colour, so it stays the same in
        // every theme.
        Box(
            modifier = Modifier.offset(x = decalage)
                .size(24.dp)
                .shadow(2.dp, CircleShape)
                .clip(CircleShape)
                .background(Color(0xFFFFFDF6)))
    }
}

/** Bas de page sur fond de surface */
@Composable
fun BasDePage(contenu: @Composable ColumnScope.() -> Unit) {
    val cols = GezeTheme.couleurs
    // Content is laid out in a column with 8dp between items, inside asymmetric padding that
    // leaves more room at the bottom than the top.
    Column(Modifier.fillMaxWidth().background(cols.surface)
        .padding(start = 20.dp, top = 10.dp, end = 20.dp, bottom = 18.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)) { contenu() }
}

/** Barre de progression linéaire simple (remplit la largeur, sans curseur) */
@Composable
fun BarreProgression(part: Float, couleur: Color, fond: Color,
                     modifier: Modifier = Modifier, hauteur: androidx.compose.ui.unit.Dp = 8.dp) {
    // A corner radius of half the height gives pill-shaped ends; for example, the default 8dp
    // height gives a 4dp radius.
    Box(modifier.fillMaxWidth().height(hauteur)
        .clip(RoundedCornerShape(hauteur / 2))
        .background(fond), contentAlignment = Alignment.TopStart) {
        // For zero, negative or NaN values of part this test fails and no fill is drawn. Values
        // above 1 are clamped, so 1.3 fills the full width and 0.5 fills half.
        if (part > 0f)
            Box(Modifier.fillMaxWidth(part.coerceIn(0f, 1f)).height(hauteur)
                .clip(RoundedCornerShape(hauteur / 2))
                .background(couleur))
    }
}

/** Espaces vertical et horizontal */
@Composable fun Ecart(h: androidx.compose.ui.unit.Dp) = Spacer(Modifier.height(h))
/**
 * A horizontal spacer for use inside rows, alongside the vertical Ecart above.
 */
@Composable fun EcartH(w: androidx.compose.ui.unit.Dp) = Spacer(Modifier.width(w))
