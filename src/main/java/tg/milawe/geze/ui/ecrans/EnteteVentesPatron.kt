/*
 * Draws the owner's sales header: a card with the displayed total, the ticket count, a search
 * toggle, the period selector and the credits chip, followed by an animated search field. Every
 * value shown comes from `VentesEtat` and the parameters, and every user action goes back out
 * through a callback. The caller owns `chercheVisible` and `cumulCache` and must update the state
 * for anything to change on screen. The header measures the width of its bottom row and passes it
 * to `ChoixDeLaPeriode`, so the dropdown popup is at least as wide as that row. `ChoixDeLaPeriode`
 * keeps only its own open/closed flag, which it clears around each callback it fires.
 */
package tg.milawe.geze.ui.ecrans

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material3.LocalTextStyle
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
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import tg.milawe.geze.ui.FenetreVentes
import tg.milawe.geze.ui.VentesEtat
import tg.milawe.geze.ui.formatMontant
import tg.milawe.geze.ui.libellePeriodeVentes
import tg.milawe.geze.ui.composants.Bandeau
import tg.milawe.geze.ui.composants.ChampRecherche
import tg.milawe.geze.ui.composants.ChevronBas
import tg.milawe.geze.ui.composants.IcCalendrier
import tg.milawe.geze.ui.composants.IcEchange
import tg.milawe.geze.ui.composants.IcLoupe
import tg.milawe.geze.ui.composants.LigneOptionDeroulante
import tg.milawe.geze.ui.composants.MasqueFentes
import tg.milawe.geze.ui.composants.OMBRE_PANNEAU
import tg.milawe.geze.ui.composants.OptionDeroulante
import tg.milawe.geze.ui.composants.SousLeChamp
import tg.milawe.geze.ui.composants.masquerAuxLecteurs
import tg.milawe.geze.ui.theme.GezeTheme

/**
 * Base cream tone used at several alphas for text, borders, dividers and the card gradient on the
 * dark banner.
 */
private val CREME = Color(0xFFF6F0E2)

/**
 * `totalAffiche` is passed separately from `etat`, so the caller decides which amount the card
 * shows. `cumulCache` replaces that amount with a mask. `surLoupe` toggles search, but the new
 * visibility only appears once the caller flips `chercheVisible`.
 */
@Composable
fun EnteteVentesPatron(
    etat: VentesEtat,
    totalAffiche: Long,
    cumulCache: Boolean,
    chercheVisible: Boolean,
    surLoupe: () -> Unit,
    surFenetre: (FenetreVentes) -> Unit,
    surChoisirDates: () -> Unit,
    surCredits: () -> Unit,
    surRecherche: (String) -> Unit
) {
    Bandeau {
        Column(Modifier.padding(horizontal = 14.dp)) {
            Spacer(Modifier.height(6.dp))
            // Carte du total : coins 26.dp, marges 14.dp en haut et sur les côtés, 12.dp en bas.
            Column(
                Modifier.fillMaxWidth()
                    .clip(RoundedCornerShape(26.dp))
                    .background(
                        Brush.verticalGradient(
                            listOf(CREME.copy(alpha = 0.07f), CREME.copy(alpha = 0.03f))
                        )
                    )
                    .border(1.dp, CREME.copy(alpha = 0.14f), RoundedCornerShape(26.dp))
                    .padding(start = 14.dp, top = 14.dp, end = 14.dp, bottom = 12.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                Row(verticalAlignment = Alignment.Top) {
                    Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                        // While hidden, the amount is not composed at all, and the slot mask drawn
                        // in its place is flagged with `masquerAuxLecteurs(true)`.
                        if (cumulCache) {
                            MasqueFentes(
                                GezeTheme.couleurs.carteOr, 26.dp, 5,
                                Modifier.padding(vertical = 6.dp).masquerAuxLecteurs(true)
                            )
                        } else {
                            // The text shrinks in 1sp steps from 32sp down to 20sp to stay on one
                            // line. Tabular digits ("tnum") keep every digit the same width as the
                            // total changes.
                            BasicText(
                                formatMontant(totalAffiche, etat.devise),
                                style = LocalTextStyle.current.merge(
                                    TextStyle(
                                        color = GezeTheme.couleurs.carteOr, fontSize = 32.sp,
                                        fontWeight = FontWeight.Bold,
                                        fontFeatureSettings = "tnum", lineHeight = 40.sp
                                    )
                                ),
                                maxLines = 1,
                                autoSize = TextAutoSize.StepBased(20.sp, 32.sp, 1.sp)
                            )
                        }
                        // Portée des ventes + nombre de tickets.
                        val n = etat.chiffres.nbVentes
                        Text(
                            buildAnnotatedString {
                                // The scope label is a fixed highlighted span; only the ticket
                                // count after the separator varies.
                                withStyle(SpanStyle(color = CREME.copy(alpha = 0.62f), fontWeight = FontWeight.Bold)) {
                                    append("toute l'équipe")
                                }
                                append(" · ")
                                // Singular and plural are chosen by count, for example 0 gives
                                // "aucun ticket", 1 gives "1 ticket" and 7 gives "7 tickets".
                                append(if (n == 0) "aucun ticket" else if (n == 1) "1 ticket" else "$n tickets")
                            },
                            color = CREME.copy(alpha = 0.72f), fontSize = 13.5.sp,
                            fontWeight = FontWeight.SemiBold, lineHeight = 17.sp, maxLines = 1
                        )
                    }
                    // Fixed gap that keeps the 44dp search button from touching the amount column,
                    // which takes all the remaining width through `weight(1f)`.
                    Spacer(Modifier.width(8.dp))
                    // Bouton loupe (recherche tickets).
                    Box(
                        Modifier.size(44.dp).clip(RoundedCornerShape(12.dp))
                            .background(if (chercheVisible) GezeTheme.couleurs.carteOr else Color.Transparent)
                            .border(
                                1.5.dp,
                                if (chercheVisible) GezeTheme.couleurs.carteOr else CREME.copy(alpha = 0.28f),
                                RoundedCornerShape(12.dp)
                            )
                            .semantics {
                                // The spoken label follows the toggle state, announcing the action
                                // the next tap will perform.
                                contentDescription =
                                    if (chercheVisible) "Fermer la recherche" else "Chercher un ticket"
                            }
                            .clickable(onClick = surLoupe),
                        contentAlignment = Alignment.Center
                    ) {
                        // The icon switches to `blocPlein` when the button is filled gold, so it
                        // stays visible against the filled background.
                        IcLoupe(
                            Modifier.size(19.dp),
                            if (chercheVisible) GezeTheme.couleurs.blocPlein else CREME
                        )
                    }
                }
                // 1dp divider separating the total from the period and credits row.
                Box(Modifier.fillMaxWidth().height(1.dp).background(CREME.copy(alpha = 0.14f)))
                // Largeur de la rangée du dessous : le panneau des périodes s'y aligne au minimum.
                var largeurPanneau by remember { mutableIntStateOf(0) }
                // Dessous : la période — panneau combiné — et la puce des crédits.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier.onSizeChanged { largeurPanneau = it.width }
                ) {
                    // `largeurPanneau` is in pixels and is 0 until the row's first measurement.
                    // Until then the popup falls back to its 280dp minimum. The measured width
                    // includes the credits chip, because `onSizeChanged` sits on the whole row.
                    ChoixDeLaPeriode(etat, surFenetre, surChoisirDates, largeurPanneau, Modifier.weight(1f))
                    // The chip keeps its natural width; the period selector takes whatever space
                    // it leaves.
                    PuceDesCredits(etat.chiffres.nbCredits, surCredits)
                }
            }
            // Champ de recherche tickets.
            AnimatedVisibility(visible = chercheVisible) {
                // The spacer lives inside the animated block, so the gap appears and disappears
                // together with the field instead of staying when search is closed.
                Column {
                    Spacer(Modifier.height(8.dp))
                    // The field shows `etat.recherche` and only reports edits. Typed text is
                    // displayed only after the caller writes it back into the state.
                    ChampRecherche(
                        valeur = etat.recherche,
                        placeholder = "N° de ticket ou nom du client…",
                        surValeur = surRecherche,
                        surBandeau = true
                    )
                }
            }
            // Bottom padding of the banner, matching the 6dp at the top.
            Spacer(Modifier.height(6.dp))
        }
    }
}

/** La période réglée en une pilule : un panneau fléché qui déroule les voies rapides et la voie
 *  par dates. Une seule ligne quoi qu'il arrive — le texte s'ellipse, la hauteur ne bouge pas. */
@Composable
fun ChoixDeLaPeriode(
    etat: VentesEtat,
    surFenetre: (FenetreVentes) -> Unit,
    surChoisirDates: () -> Unit,
    largeurPanneau: Int,
    modifier: Modifier = Modifier
) {
    // `rememberSaveable` keeps the dropdown open or closed across activity recreation, not just
    // recomposition.
    var ouvert by rememberSaveable { mutableStateOf(false) }
    val densite = LocalDensity.current
    // The chevron turns smoothly between 0° and 180° as the dropdown opens and closes.
    val rotation by animateFloatAsState(
        targetValue = if (ouvert) 180f else 0f,
        label = "chevron"
    )

    // This `Box` is the anchor for the popup: `SousLeChamp` places the panel relative to the box's
    // bounds.
    Box(modifier, contentAlignment = Alignment.TopStart) {
        // The whole pill is one button that toggles the dropdown. Its minimum height is 44dp, and
        // because the label is limited to one line, a long period name is ellipsized rather than
        // making the pill taller.
        Row(
            Modifier.fillMaxWidth().heightIn(min = 44.dp)
                .clip(RoundedCornerShape(14.dp))
                .border(
                    1.5.dp,
                    if (ouvert) GezeTheme.couleurs.carteOr else CREME.copy(alpha = 0.32f),
                    RoundedCornerShape(14.dp)
                )
                .clickable(
                    onClickLabel = "Choisir la période",
                    role = Role.Button
                ) { ouvert = !ouvert }
                .semantics {
                    // The spoken description carries the current period label, and the state
                    // description carries open or closed, so both are read without the visual
                    // chevron.
                    contentDescription = "Période : " + etat.libellePeriode
                    stateDescription = if (ouvert) "liste ouverte" else "liste fermée"
                }
                .padding(horizontal = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            IcCalendrier(Modifier.size(18.dp), GezeTheme.couleurs.carteOr)
            Text(
                etat.libellePeriode, Modifier.weight(1f),
                color = CREME, fontSize = 15.sp, fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis, maxLines = 1,
                lineHeight = 19.sp
            )
            ChevronBas(CREME, Modifier.size(18.dp).rotate(rotation))
        }

        // The popup is composed only while open; closing it removes it from composition.
        if (ouvert) {
            // The 6dp vertical gap is converted to pixels. `remember` keyed on that value rebuilds
            // the position provider only if density changes the pixel count.
            val margeV = with(densite) { 6.dp.roundToPx() }
            val alignement = remember(margeV) { SousLeChamp(margeV) }
            // For example, at density 2.0, 280dp is 560px. A 640px row gives 640px, while an
            // unmeasured row (0) gives 560px. The result is converted back to dp for the panel's
            // width.
            val largeurMini = with(densite) { maxOf(largeurPanneau, 280.dp.roundToPx()) }
            // With `focusable = true`, the popup takes focus, so back presses and outside taps
            // reach `onDismissRequest`, which closes it.
            Popup(
                popupPositionProvider = alignement,
                onDismissRequest = { ouvert = false },
                properties = PopupProperties(focusable = true)
            ) {
                Column(
                    modifier = Modifier.width(with(densite) { largeurMini.toDp() })
                        .shadow(
                            18.dp, RoundedCornerShape(18.dp),
                            ambientColor = OMBRE_PANNEAU, spotColor = OMBRE_PANNEAU
                        )
                        .clip(RoundedCornerShape(18.dp))
                        .background(GezeTheme.couleurs.surface)
                        .border(1.dp, GezeTheme.couleurs.ligne, RoundedCornerShape(18.dp))
                        .padding(6.dp),
                    verticalArrangement = Arrangement.spacedBy(2.dp)
                ) {
                    // One row for each `FenetreVentes` entry, in declaration order. Its subtitle
                    // comes from `etat.sousPeriodes` and is null when the map has no entry for
                    // that window.
                    FenetreVentes.entries.forEach { f ->
                        val option = OptionDeroulante(
                            valeur = f,
                            libelle = libellePeriodeVentes(f),
                            sous = etat.sousPeriodes[f]
                        )
                        // A quick option is shown as selected only when no custom date range is
                        // set and it matches `etat.fenetre`. While a range is active, none of them
                        // is highlighted. Choosing one reports it, then closes the panel.
                        LigneOptionDeroulante(option, etat.plage == null && etat.fenetre == f, null) {
                            surFenetre(f)
                            ouvert = false
                        }
                    }
                    // 1dp rule separating the quick windows from the date-range entry.
                    Box(
                        Modifier.fillMaxWidth().height(1.dp)
                            .background(GezeTheme.couleurs.ligne)
                    )
                    // La voie par dates : ouvre le calendrier.
                    Row(
                        Modifier.fillMaxWidth().heightIn(min = 52.dp)
                            .clip(RoundedCornerShape(12.dp))
                            .background(
                                if (etat.plage != null) GezeTheme.couleurs.choisi
                                else Color.Transparent
                            )
                            .clickable(role = Role.Button) {
                                // The panel is closed before the calendar is requested, so it is
                                // not still showing when the date picker opens.
                                ouvert = false
                                surChoisirDates()
                            }
                            .padding(horizontal = 10.dp, vertical = 8.dp),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Uses `or` rather than the header's `carteOr` because this row sits on
                        // the popup's `surface`, not on the dark banner.
                        IcCalendrier(Modifier.size(20.dp), GezeTheme.couleurs.or)
                        Column(
                            Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)
                        ) {
                            // Fixed title; only the subtitle below it reflects whether a range is
                            // chosen.
                            Text(
                                "Choisir des dates…", color = GezeTheme.couleurs.encre,
                                fontSize = 15.5.sp, fontWeight = FontWeight.SemiBold,
                                lineHeight = 19.5.sp
                            )
                            // With a custom range set, the subtitle repeats the current period
                            // label; otherwise it hints that a calendar will open.
                            Text(
                                if (etat.plage != null) etat.libellePeriode else "le calendrier s'ouvre",
                                color = GezeTheme.couleurs.attenue,
                                fontSize = 12.5.sp, lineHeight = 15.5.sp
                            )
                        }
                    }
                }
            }
        }
    }
}

/** Puce des crédits : « Aucun crédit », « 1 à crédit » ou « N à crédit » ; un clic ouvre les crédits en cours. */
@Composable
fun PuceDesCredits(nb: Int, surClic: () -> Unit) {
    // `actif` drives the gold border, icon and text; it is true only for a positive count, so zero
    // renders in muted cream.
    val actif = nb > 0
    Row(
        Modifier.heightIn(min = 44.dp)
            .clip(RoundedCornerShape(99.dp))
            .border(
                1.5.dp,
                if (actif) GezeTheme.couleurs.carteOr else CREME.copy(alpha = 0.32f),
                RoundedCornerShape(99.dp)
            )
            .clickable(onClickLabel = "Voir les crédits en cours", onClick = surClic)
            .padding(horizontal = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon is dimmed cream when there are no credits and gold otherwise, matching the
        // border.
        IcEchange(
            Modifier.size(16.dp),
            if (actif) GezeTheme.couleurs.carteOr else CREME.copy(alpha = 0.72f)
        )
        // The label depends on the count, for example 0 gives "Aucun crédit", 1 gives "1 à crédit"
        // and 4 gives "4 à crédit".
        Text(
            when {
                nb == 0 -> "Aucun crédit"
                nb == 1 -> "1 à crédit"
                else -> "$nb à crédit"
            },
            color = if (actif) GezeTheme.couleurs.carteOr else CREME,
            fontSize = 14.5.sp, fontWeight = FontWeight.Bold, lineHeight = 18.sp,
            maxLines = 1
        )
    }
}
