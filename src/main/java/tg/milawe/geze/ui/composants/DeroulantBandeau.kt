/*
 * Composables for a dark banner, built around a generic dropdown. The dropdown measures its
 * trigger, toggles a saved open flag and, while open, shows a focusable Popup below the trigger
 * that lists the options, any group titles and an optional footer. The trigger is supplied by the
 * caller and receives the open flag and the chevron angle, so the capsule and two-line title
 * triggers here just draw from those two values. The file also provides a list/grid toggle and a
 * square icon button, plus two wrappers: a filter and an action row whose extra actions become
 * indexed options. Text and frames use CREME on the dark background, and active states use the
 * theme's gold.
 */
package tg.milawe.geze.ui.composants

import androidx.compose.animation.core.animateFloatAsState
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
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
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import tg.milawe.geze.ui.theme.GezeTheme

/** Crème des textes et des cadres sur les bandeaux à fond foncé. */
private val CREME = Color(0xFFF6F0E2)

/**
 * Liste déroulante sur fond foncé. Tout le cadre (icône, texte, double ligne,
 * bascule) est rendu par le déclencheur ; le panneau d'options suit sa forme.
 */
@Composable
fun <T> DeroulantBandeau(
    options: List<OptionDeroulante<T>>,
    choisie: T,
    surChoisir: (T) -> Unit,
    description: String,
    modifier: Modifier = Modifier,
    largeurPanneau: Int? = null,
    gauchePanneau: Int? = null,
    pied: (@Composable (fermer: () -> Unit) -> Unit)? = null,
    declencheur: @Composable (ouvert: Boolean, tour: Float) -> Unit,
) {
    val couleurs = GezeTheme.couleurs
    // rememberSaveable keeps the list open or closed across activity recreation, while the trigger
    // width below only needs remember because it is measured again on every layout.
    var ouvert by rememberSaveable { mutableStateOf(false) }
    // The trigger width is in pixels and is 0 until the first measure; the 280 dp floor on the
    // panel covers that first frame.
    var largeurDeclencheur by remember { mutableIntStateOf(0) }
    val densite = LocalDensity.current
    // Animates between 0 and 180 degrees; the trigger uses this angle to turn its chevron, so it
    // flips smoothly on each toggle.
    val tour by animateFloatAsState(if (ouvert) 180f else 0f, label = "chevron")

    // onSizeChanged sits after the caller's modifier, so it reports the size left inside any
    // padding the caller added. The clip comes before clickable so the ripple follows the 14 dp
    // corners.
    Box(
        modifier =
            modifier
                .onSizeChanged { largeurDeclencheur = it.width }
                .clip(RoundedCornerShape(14.dp))
                .clickable(role = Role.Button, onClickLabel = description) { ouvert = !ouvert }
                .semantics {
                    // Screen readers get the description plus an open or closed state, which
                    // changes with each toggle.
                    contentDescription = description
                    stateDescription = if (ouvert) "liste ouverte" else "liste fermée"
                },
        contentAlignment = Alignment.TopStart,
    ) {
        // The trigger is always drawn; the popup exists only while the list is open.
        declencheur(ouvert, tour)
        if (ouvert) {
            // The 6 dp offset is converted to pixels here because the position provider works in
            // pixels.
            val decalage = with(densite) { 6.dp.roundToPx() }
            // Keyed on the offset and the left position, so a new position provider is built only
            // when one of them changes.
            val depart = remember(decalage, gauchePanneau) { SousLeBandeau(decalage, gauchePanneau) }
            // A focusable popup takes input focus, and a back press or a tap outside reaches
            // onDismissRequest, which closes the list.
            Popup(popupPositionProvider = depart, onDismissRequest = { ouvert = false }, properties = PopupProperties(focusable = true)) {
                // Le panneau fait au moins 280 dp, sinon la largeur demandée ou celle du déclencheur.
                val largeur = with(densite) { maxOf(largeurPanneau ?: largeurDeclencheur, 280.dp.roundToPx()).toDp() }
                // Panneau ancré sous le bandeau.
                Column(
                    modifier =
                        Modifier
                            .width(largeur)
                            .heightIn(max = 460.dp)
                            .shadow(18.dp, RoundedCornerShape(18.dp), ambientColor = OMBRE_PANNEAU, spotColor = OMBRE_PANNEAU)
                            .clip(RoundedCornerShape(18.dp))
                            .background(couleurs.surface)
                            .border(1.dp, couleurs.ligne, RoundedCornerShape(18.dp))
                            .verticalScroll(rememberScrollState())
                            .padding(6.dp),
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                ) {
                    // Options keep their list order; a group title is drawn just before any option
                    // that carries titreAvant.
                    options.forEach { option ->
                        option.titreAvant?.let { TitreDeGroupe(it) }
                        // Selection is decided by equality, so T needs a meaningful equals for the
                        // chosen row to be marked.
                        val famille = option.valeur == choisie
                        LigneOptionDeroulante(option, famille, null) {
                            // The choice is reported before the list closes, so the callback runs
                            // while the popup is still composed.
                            surChoisir(option.valeur)
                            ouvert = false
                        }
                    }
                    // Le pied repose sous les options.
                    pied?.let { rendre -> rendre { ouvert = false } }
                }
            }
        }
    }
}

/**
 * Déclencheur en capsule : icône de famille, libellé, flèche. Cadre doré quand la
 * liste est ouverte.
 */
@Composable
fun BoutonDeroulantBandeau(
    libelle: String,
    ouvert: Boolean,
    tour: Float,
    modifier: Modifier = Modifier,
    icone: (@Composable (Modifier, Color) -> Unit)? = null,
) {
    // The frame turns gold while open and is otherwise cream at 32 % opacity.
    val couleurs = GezeTheme.couleurs
    Row(
        modifier =
            modifier
                .fillMaxWidth()
                .heightIn(min = 44.dp)
                .border(1.5.dp, if (ouvert) couleurs.carteOr else CREME.copy(alpha = 0.32f), RoundedCornerShape(14.dp))
                .padding(horizontal = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon is optional; when given, it gets a 17 dp size and the gold tint.
        icone?.invoke(Modifier.size(17.dp), couleurs.carteOr)
        // weight(1f) gives the label all the remaining width, which keeps the chevron at the right
        // edge and ends a long label with an ellipsis.
        Text(
            text = libelle,
            color = CREME,
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold,
            lineHeight = 19.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f),
        )
        // The chevron turns by the animated angle from DeroulantBandeau, pointing up when the list
        // is open.
        ChevronBas(CREME, Modifier.size(17.dp).rotate(tour))
    }
}

/**
 * Déclencheur en titre double ligne : titre serif sur une ligne, précision dessous,
 * tous deux tronqués sur une ligne.
 */
@Composable
fun TitreDeroulantBandeau(
    titre: String,
    sous: String,
    tour: Float,
) {
    val couleurs = GezeTheme.couleurs
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = Modifier.padding(vertical = 2.dp),
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The serif title takes the remaining row width and is cut to one line, so the chevron
            // stays beside it.
            Text(
                text = titre,
                color = CREME,
                fontFamily = FontFamily.Serif,
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 27.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f),
            )
            // Here the chevron is gold and 20 dp, unlike the cream 17 dp one in the capsule.
            ChevronBas(couleurs.carteOr, Modifier.size(20.dp).rotate(tour))
        }
        // The subtitle is cream at 72 % opacity and truncated to one line, like the title.
        Text(
            text = sous,
            color = CREME.copy(alpha = 0.72f),
            fontSize = 13.sp,
            lineHeight = 17.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * Bascule vue liste / vignettes des bandeaux sombres : cadre crème, case active
 * remplie d'or.
 */
@Composable
fun BasculeVueBandeau(
    enGrille: Boolean,
    surChoisir: (Boolean) -> Unit,
) {
    val couleurs = GezeTheme.couleurs
    Row(
        modifier =
            Modifier
                .clip(RoundedCornerShape(12.dp))
                .border(1.5.dp, CREME.copy(alpha = 0.28f), RoundedCornerShape(12.dp)),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // There are two cells, list (false) first and grid (true) second; a cell is active when
        // its value equals enGrille.
        listOf(false, true).forEach { grille ->
            val actif = enGrille == grille
            Box(
                modifier =
                    Modifier
                        .size(width = 42.dp, height = 41.dp)
                        .background(if (actif) couleurs.carteOr else Color.Transparent)
                        .semantics { contentDescription = if (grille) "En vignettes" else "En liste" }
                        .clickable { surChoisir(grille) },
                contentAlignment = Alignment.Center,
            ) {
                // Le pictogramme suit le statut de sa case : couleur pleine sur la
                // case dorée de l'active, crème sur l'autre.
                val encre = if (actif) couleurs.blocPlein else CREME
                // The grid icon is drawn at 16 dp and the list icon at 17 dp.
                if (grille) {
                    IcGrille(Modifier.size(16.dp), encre)
                } else {
                    IcListe(Modifier.size(17.dp), encre)
                }
            }
        }
    }
}

/** Pastille à cadre du bandeau sombre, dorée quand elle est active ou pleine. */
@Composable
fun BoutonBandeau(
    libelle: String,
    actif: Boolean = false,
    plein: Boolean = false,
    surClic: () -> Unit,
    icone: @Composable (Modifier, Color) -> Unit,
) {
    val couleurs = GezeTheme.couleurs
    // Active and full share one look, so either flag alone turns the background, frame and icon
    // colours on.
    val on = actif || plein
    Box(
        modifier =
            Modifier
                .size(44.dp)
                .clip(RoundedCornerShape(14.dp))
                .background(if (on) couleurs.carteOr else Color.Transparent)
                .border(1.5.dp, if (on) couleurs.carteOr else CREME.copy(alpha = 0.28f), RoundedCornerShape(14.dp))
                .semantics { contentDescription = libelle }
                .clickable { surClic() },
        contentAlignment = Alignment.Center,
    ) {
        // The icon switches to the full colour on the gold background, and to cream otherwise.
        icone(Modifier.size(19.dp), if (on) couleurs.blocPlein else CREME)
    }
}

/** Filtre du bandeau : la capsule dit [titre] et l'option choisie, la liste s'ouvre dessous. */
@Composable
fun <T> FiltreDeroulant(
    options: List<OptionDeroulante<T>>,
    choisi: T,
    surChoisir: (T) -> Unit,
    titre: String,
    modifier: Modifier = Modifier,
) = DeroulantBandeau(options, choisi, surChoisir, titre, modifier.padding(horizontal = 12.dp, vertical = 6.dp)) { ouvert, tour ->
    val libelle = options.firstOrNull { it.valeur == choisi }?.libelle
    // If no option equals choisi, the capsule shows only the title; for example, titre "Tri" with
    // a chosen libelle "Nom" gives "Tri · Nom".
    BoutonDeroulantBandeau(if (libelle == null) titre else "$titre · $libelle", ouvert, tour)
}

/**
 * Les actions du bandeau : l'action [defaut] en capsule, et les autres ([plus]) dans une liste
 * qui s'ouvre sur le bouton « ⋯ ».
 */
@Composable
fun BandeauActiones(
    defaut: String,
    surDefaut: () -> Unit,
    plus: List<Pair<String, () -> Unit>>,
) {
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The default action takes all the width the ⋯ button leaves free and is cut to one line.
        Box(
            Modifier
                .weight(1f)
                .heightIn(min = 44.dp)
                .clip(RoundedCornerShape(14.dp))
                .border(1.5.dp, CREME.copy(alpha = 0.32f), RoundedCornerShape(14.dp))
                .clicNomme(defaut) { surDefaut() }
                .padding(horizontal = 12.dp),
            contentAlignment = Alignment.CenterStart,
        ) {
            Text(defaut, color = CREME, fontSize = 15.sp, fontWeight = FontWeight.Bold, maxLines = 1)
        }
        // The ⋯ menu is only composed when there are extra actions.
        if (plus.isNotEmpty()) {
            // Each extra action becomes an option whose value is its index, and surChoisir runs
            // the action at that index. choisie is -1, which matches no index, so no row shows as
            // chosen. The trigger is 44 dp wide, so the panel uses its 280 dp minimum. The chevron
            // angle is ignored because this trigger has no chevron.
            DeroulantBandeau(
                options = plus.mapIndexed { i, (libelle, _) -> OptionDeroulante(i, libelle) },
                choisie = -1,
                surChoisir = { plus[it].second() },
                description = "Plus d'actions",
                modifier = Modifier.width(44.dp),
            ) { ouvert, _ ->
                Box(
                    Modifier.size(44.dp).border(1.5.dp, if (ouvert) GezeTheme.couleurs.carteOr else CREME.copy(alpha = 0.28f), RoundedCornerShape(14.dp)),
                    contentAlignment = Alignment.Center,
                ) { Text("⋯", color = CREME, fontSize = 19.sp, fontWeight = FontWeight.Bold) }
            }
        }
    }
}
