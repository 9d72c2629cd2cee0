/*
 * Draws a Compose drop-down field that shows the current choice and opens a floating, scrollable
 * list of options just below it, for single or multiple choice. A tap on the field goes through
 * basculer, which either closes the panel or opens it. If the soft keyboard is up, basculer first
 * hides it and sets attendClavier, and two effects open the panel later. The field's measured
 * pixel width is kept in largeurPx and reused as the panel width. Each option is drawn by
 * LigneOptionDeroulante, and the chevron and check mark are drawn on a 24-unit grid by ChevronBas
 * and CocheChoix.
 */
package tg.milawe.geze.ui.composants

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties

import kotlinx.coroutines.delay

import tg.milawe.geze.ui.theme.GezeTheme

/**
 * Liste déroulante : le champ rappelle l'option choisie et la liste s'ouvre dans un panneau
 * flottant juste en dessous.
 *
 * [invite] est le texte affiché tant que rien n'est choisi, [inviteSous] sa ligne secondaire.
 *
 * [dessinInvite], s'il est fourni, est dessiné devant l'invite tant qu'aucune option n'est choisie.
 *
 * [pied], s'il est fourni, dessine une rangée en bas du panneau ; il reçoit de quoi refermer
 * le panneau.
 *
 * [estCochee], s'il est fourni, rend la liste à choix multiples : chaque ligne est cochée selon
 * ce prédicat et un clic ne referme pas le panneau.
 */
@Composable
fun <T> ListeDeroulante(
    options: List<OptionDeroulante<T>>,
    choisie: T?,
    surChoisir: (T) -> Unit,
    modifier: Modifier = Modifier,
    etiquette: String? = null,
    /** Puce dessinée devant la valeur choisie et devant chaque ligne de la liste. */
    dessin: (@Composable (T) -> Unit)? = null,
    invite: String? = null,
    inviteSous: String? = null,
    couleurValeur: Color? = null,
    dessinInvite: (@Composable () -> Unit)? = null,
    pied: (@Composable (() -> Unit) -> Unit)? = null,
    estCochee: ((T) -> Boolean)? = null,
) {
    val t = GezeTheme.couleurs
    // The open state survives recreation because it uses rememberSaveable. The measured width uses
    // plain remember: it stays 0 until the field is first measured, and onSizeChanged fills it
    // again afterwards.
    var ouvert by rememberSaveable { mutableStateOf(false) }
    var largeurPx by remember { mutableStateOf(0) }
    val densite = LocalDensity.current
    // This takes the first option whose valeur equals choisie. It is null when choisie matches
    // nothing, and if two options share a value, the first one wins.
    val option = options.firstOrNull { it.valeur == choisie }

    // Si le clavier est visible, on le referme d'abord et le panneau ne s'ouvre qu'une fois
    // le clavier disparu, pour que la liste ne soit pas rognée.
    var attendClavier by remember { mutableStateOf(false) }
    // The chevron's angle animates between 0 and 180 degrees, so it turns upside down while the
    // panel is open.
    val mouvement by animateFloatAsState(
        targetValue = if (ouvert) 180f else 0f, label = "chevron",
    )
    val focus = LocalFocusManager.current
    val clavier = LocalSoftwareKeyboardController.current
    // This is the keyboard's bottom inset in pixels. It is read on every recomposition, so the
    // keyed effect below restarts each time the inset changes.
    val insetClavier = WindowInsets.ime.getBottom(densite)
    // The accessibility click label prefers etiquette and falls back to the chosen option's label.
    // It is null when neither exists.
    val libelleClic = etiquette ?: option?.libelle
    // There are three cases. An open panel closes. A closed panel with the keyboard showing only
    // clears focus, hides the keyboard and sets the waiting flag, without opening yet. Otherwise
    // the panel opens at once.
    val basculer: () -> Unit = {
        when {
            ouvert -> ouvert = false
            insetClavier > 0 -> {
                attendClavier = true
                focus.clearFocus()
                clavier?.hide()
            }
            else -> ouvert = true
        }
    }
    // This effect is keyed on both the flag and the inset, so it runs again on every inset change.
    // For example, if the inset steps from 800 to 300 to 0 while waiting, only the run that sees 0
    // opens the panel.
    LaunchedEffect(attendClavier, insetClavier) {
        if (attendClavier && insetClavier == 0) {
            attendClavier = false
            ouvert = true
        }
    }
    // Si l'encart du clavier ne retombe pas à zéro, le panneau s'ouvre quand même après 600 ms.
    LaunchedEffect(attendClavier) {
        if (!attendClavier) return@LaunchedEffect
        delay(600L)
        if (attendClavier) {
            attendClavier = false
            ouvert = true
        }
    }

    Column(modifier, verticalArrangement = Arrangement.spacedBy(6.dp)) {
        if (etiquette != null) {
            Text(
                etiquette, color = t.encre2, fontSize = 13.sp, fontWeight = FontWeight.SemiBold,
            )
        }
        Box {
            // onSizeChanged comes after fillMaxWidth and before padding, so largeurPx holds the
            // full outer width of the field, and the panel lines up with it.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 56.dp)
                    .onSizeChanged { largeurPx = it.width }
                    .clip(RoundedCornerShape(14.dp))
                    .background(t.surface)
                    .border(
                        1.5.dp,
                        if (ouvert) t.or else t.ligne,
                        RoundedCornerShape(14.dp),
                    )
                    .clickable(
                        onClickLabel = libelleClic,
                        role = Role.Button, onClick = basculer,
                    )
                    .semantics {
                        // Only the non-null parts are joined, so an etiquette "Pays" with a chosen
                        // label "Togo" and no sous line reads "Pays, Togo".
                        contentDescription = listOfNotNull(
                            etiquette, option?.libelle, option?.sous,
                        ).joinToString(", ")
                        stateDescription = if (ouvert) "liste ouverte" else "liste fermée"
                    }
                    .padding(start = 10.dp, end = 14.dp, top = 6.dp, bottom = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Row(
                    modifier = Modifier.weight(1f),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The leading drawing is the chosen value's own drawing when both exist. The
                    // invite drawing appears only when nothing is chosen. Otherwise nothing is
                    // drawn.
                    when {
                        dessin != null && option != null -> dessin(option.valeur)
                        option == null && dessinInvite != null -> dessinInvite()
                    }
                    Column(
                        Modifier.padding(start = 4.dp),
                        verticalArrangement = Arrangement.spacedBy(1.dp),
                    ) {
                        // The text falls back from the chosen label to the invite and then to an
                        // empty string. A non-null couleurValeur overrides both the muted and the
                        // normal colour.
                        Text(
                            option?.libelle ?: invite ?: "",
                            color = couleurValeur ?: if (option == null) t.attenue else t.encre,
                            fontSize = 16.sp, fontWeight = FontWeight.SemiBold,
                        )
                        val sous = if (option == null) inviteSous else option.sous
                        if (sous != null) {
                            Text(sous, color = t.attenue, fontSize = 12.5.sp)
                        }
                    }
                }
                ChevronBas(
                    couleur = t.encre2,
                    modifier = Modifier
                        .size(20.dp)
                        .rotate(mouvement),
                )
            }

            // The popup exists only while ouvert is true, so setting the flag to false from any
            // path removes it from composition.
            if (ouvert) {
                // This is the 6 dp gap converted to pixels. The position provider is rebuilt only
                // when that pixel value changes, for example when the density changes.
                val decalage = with(densite) { 6.dp.roundToPx() }
                val emplacement = remember(decalage) { SousLeChamp(decalage) }
                Popup(
                    popupPositionProvider = emplacement,
                    onDismissRequest = { ouvert = false },
                    // Fenêtre focalisable : le retour arrière referme le panneau.
                    properties = PopupProperties(focusable = true),
                ) {
                    val defilement = rememberScrollState()
                    // This is -1 when nothing is chosen.
                    val indexChoisi = options.indexOfFirst { it.valeur == choisie }
                    // Amène la ligne choisie en vue à l'ouverture du panneau.
                    LaunchedEffect(Unit) {
                        // The scroll offset assumes each row takes 54 dp, the 52 dp minimum row
                        // height plus 2 dp of spacing, so index 3 scrolls by 162 dp. Index 0 and
                        // -1 leave the list at the top. The Unit key makes this run once each time
                        // the panel opens.
                        if (indexChoisi > 0) {
                            defilement.scrollTo(with(densite) { (54.dp * indexChoisi).roundToPx() })
                        }
                    }
                    // The panel uses the field's width in dp and is capped at 330 dp high. Beyond
                    // that height the content scrolls. The shadow comes before clip so it is drawn
                    // outside the rounded shape.
                    Column(
                        Modifier
                            .width(with(densite) { largeurPx.toDp() })
                            .heightIn(max = 330.dp)
                            .shadow(
                                elevation = 18.dp,
                                shape = RoundedCornerShape(16.dp),
                                ambientColor = OMBRE_PANNEAU,
                                spotColor = OMBRE_PANNEAU,
                            )
                            .clip(RoundedCornerShape(16.dp))
                            .background(t.surface)
                            .border(1.dp, t.ligne, RoundedCornerShape(16.dp))
                            .verticalScroll(defilement)
                            .padding(6.dp),
                        verticalArrangement = Arrangement.spacedBy(2.dp),
                    ) {
                        for (ligne in options) {
                            // Le titre de groupe se pose avant la ligne qui l'ouvre.
                            ligne.titreAvant?.let { TitreDeGroupe(it) }
                            // In multiple-choice mode the predicate alone marks a row and choisie
                            // is ignored. In single-choice mode a row is marked when its value
                            // equals choisie.
                            val actif = estCochee?.invoke(ligne.valeur) ?: (ligne.valeur == choisie)
                            LigneOptionDeroulante(
                                o = ligne,
                                actif = actif,
                                dessin = dessin,
                                surClic = {
                                    surChoisir(ligne.valeur)
                                    // Une liste à cochettes reste ouverte : les choix se cumulent.
                                    if (estCochee == null) ouvert = false
                                },
                            )
                        }
                        // Le pied reçoit de quoi refermer le panneau.
                        pied?.invoke { ouvert = false }
                    }
                }
            }
        }
    }
}

/**
 * Draws a small bold group heading in the accent colour, with letter spacing and extra top padding
 * so it sets off the rows that follow.
 */
@Composable
fun TitreDeGroupe(texte: String) {
    Text(
        texte,
        modifier = Modifier.padding(start = 10.dp, top = 10.dp, bottom = 4.dp),
        color = GezeTheme.couleurs.or,
        fontSize = 11.5.sp,
        fontWeight = FontWeight.Bold,
        letterSpacing = 1.4.sp,
    )
}

/**
 * Draws one option row that is tappable as a radio-style selectable item. When actif is true, the
 * row gets the chosen-background colour, a darker sub-line and a trailing check mark. Otherwise
 * the background is transparent and the check is left out.
 */
@Composable
fun <T> LigneOptionDeroulante(
    o: OptionDeroulante<T>,
    actif: Boolean,
    dessin: (@Composable (T) -> Unit)?,
    surClic: () -> Unit,
) {
    val t = GezeTheme.couleurs
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 52.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(if (actif) t.choisi else Color.Transparent)
            .selectable(selected = actif, role = Role.RadioButton, onClick = surClic)
            .padding(horizontal = 10.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // When a drawing function is given, it draws the same leading mark as the one shown in the
        // field.
        dessin?.invoke(o.valeur)
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            Text(
                o.libelle, color = t.encre,
                fontSize = 15.5.sp, fontWeight = FontWeight.SemiBold,
            )
            o.sous?.let {
                Text(
                    it,
                    color = if (actif) t.encre2 else t.attenue,
                    fontSize = 12.5.sp, lineHeight = 17.sp,
                )
            }
        }
        // Coche du choix actif, tracée au trait.
        if (actif) CocheChoix(couleur = t.or, modifier = Modifier.size(20.dp))
    }
}

/** Teinte de l'ombre portée du panneau. */
val OMBRE_PANNEAU = Color(0x33241D12)

/** Chevron « ⌄ » au trait, extrémités rondes. */
@Composable
fun ChevronBas(couleur: Color, modifier: Modifier = Modifier) {
    // Coordinates are on a 24-unit grid scaled by width, and height is assumed equal to width. At
    // 48 px wide, r is 2, the stroke is 4.4 px, and the points are (12,18), (24,30) and (36,18).
    Canvas(modifier) {
        val r = size.width / 24f
        val trait = Stroke(width = 2.2f * r, cap = StrokeCap.Round, join = StrokeJoin.Round)
        drawPath(
            Path().apply {
                moveTo(6f * r, 9f * r); lineTo(12f * r, 15f * r); lineTo(18f * r, 9f * r)
            },
            couleur, style = trait,
        )
    }
}

/** Coche « ✓ » au trait, extrémités rondes. */
@Composable
fun CocheChoix(couleur: Color, modifier: Modifier = Modifier) {
    // This uses the same 24-unit grid as the chevron. A short stroke goes down from (5,12.5) to
    // (9.5,17), then a long stroke rises to (19,7.5), drawn 2.6 units thick with round ends.
    Canvas(modifier) {
        val r = size.width / 24f
        val trait = Stroke(width = 2.6f * r, cap = StrokeCap.Round, join = StrokeJoin.Round)
        drawPath(
            Path().apply {
                moveTo(5f * r, 12.5f * r); lineTo(9.5f * r, 17f * r); lineTo(19f * r, 7.5f * r)
            },
            couleur, style = trait,
        )
    }
}
