/*
 * Renders the saving-goal screens in Compose: one goal's detail sheet, the screen that records
 * money set aside, and the celebration screen once the target is met. Small text, card, link and
 * illustration helpers give the three screens their shared look. Each screen draws from a
 * FicheObjectif whose situation, grid, late amount and payment list are already computed, and
 * sends every action back through callbacks. The screens hold only view state (dialog open,
 * details expanded, chosen amount, share done), most of it in rememberSaveable keyed by the goal
 * id. Private helpers turn Rythme, Ecart and Prochain values into French sentences.
 */
package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.ui.theme.GezeTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import java.math.BigDecimal
import java.math.RoundingMode
import tg.milawe.geze.ui.composants.Illustration
import tg.milawe.geze.ui.composants.IllustrationStoryset
import tg.milawe.geze.ui.composants.clicNomme
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.TextButton
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.text.TextStyle
import kotlinx.datetime.LocalDate
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.ui.FicheObjectif
import tg.milawe.geze.ui.TextesEpargne
import tg.milawe.geze.ui.formatMontant
import tg.milawe.geze.ui.composants.AnneauEpargne
import tg.milawe.geze.ui.composants.VisageObjectif
import tg.milawe.geze.ui.composants.teintesEpargne
import tg.milawe.geze.ui.composants.IcCadenas
import tg.milawe.geze.ui.composants.ChevronBas
import tg.milawe.geze.ui.composants.EnteteRetour
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import tg.milawe.geze.domain.Retard
import tg.milawe.geze.domain.Rythme
import tg.milawe.geze.ui.composants.IcAlerte
import tg.milawe.geze.ui.composants.IcChevron
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.shape.CircleShape
import tg.milawe.geze.domain.CasePeriode
import tg.milawe.geze.ui.composants.TeintesEpargne
import androidx.compose.foundation.layout.width
import kotlin.time.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import tg.milawe.geze.domain.SourceVersement
import tg.milawe.geze.domain.Versement
import tg.milawe.geze.ui.composants.IcFlecheSortie
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.foundation.layout.imePadding
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import tg.milawe.geze.domain.Epargne
import tg.milawe.geze.ui.ReponseVersement
import tg.milawe.geze.ui.montantsUnPeu
import tg.milawe.geze.ui.SeparerMilliers
import tg.milawe.geze.ui.composants.BasDePage
import tg.milawe.geze.ui.composants.BoutonEpargne
import tg.milawe.geze.ui.composants.BoutonPrincipal
import tg.milawe.geze.ui.composants.ChampSaisie
import tg.milawe.geze.ui.composants.ListeDeroulante
import tg.milawe.geze.ui.composants.OptionDeroulante
import androidx.compose.runtime.MutableState
import tg.milawe.geze.ui.theme.GezeColors
import tg.milawe.geze.domain.Ecart
import tg.milawe.geze.ui.composants.IcCoche
import tg.milawe.geze.domain.Objectif
import tg.milawe.geze.domain.Prochain

// Top-level objective composables: two text styles,
// a title style and a card container that lays out its content in a column.

@Composable
fun SurtitreEpargne(texte: String, centre: Boolean = false) {
    // fillMaxWidth is what makes centre meaningful: without it the Text would be only as wide as
    // its words, and TextAlign.Center would have nothing to centre within.
    Text(
        texte, color = GezeTheme.couleurs.or, fontSize = 12.sp, fontWeight = FontWeight.Bold,
        letterSpacing = 1.4.sp, textAlign = if (centre) TextAlign.Center else TextAlign.Start,
        modifier = Modifier.fillMaxWidth(),
    )
}

/**
 * Line height scales with the size as taille × 1.25, so the default 24 gives 30 sp and the 26 used
 * on the celebration screen gives 32.5 sp.
 */
@Composable
fun TitreEpargne(texte: String, taille: Int = 24, centre: Boolean = false) {
    Text(
        texte, color = GezeTheme.couleurs.encre, fontSize = taille.sp, fontWeight = FontWeight.Bold,
        fontFamily = FontFamily.Serif, textAlign = if (centre) TextAlign.Center else TextAlign.Start,
        lineHeight = (taille * 1.25f).sp, modifier = Modifier.fillMaxWidth(),
    )
}

@Composable
fun TexteEpargne(texte: String, centre: Boolean = false) {
    // Body text in the muted colour; like the other text helpers it fills the width so that centre
    // works.
    Text(
        texte, color = GezeTheme.couleurs.attenue, fontSize = 14.5.sp, lineHeight = 21.sp,
        textAlign = if (centre) TextAlign.Center else TextAlign.Start,
        modifier = Modifier.fillMaxWidth(),
    )
}

/**
 * clip comes before background, so the fond2 fill takes the 20 dp rounded corners. Padding comes
 * last, so the content sits inside the coloured area. Callers get a ColumnScope receiver whose
 * children are spaced 8 dp apart.
 */
@Composable
fun CarteDouce(modifier: Modifier = Modifier, contenu: @Composable ColumnScope.() -> Unit) {
    Column(
        modifier = modifier.fillMaxWidth().clip(RoundedCornerShape(20.dp))
            .background(GezeTheme.couleurs.fond2).padding(horizontal = 18.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start, content = contenu,
    )
}

/** Ligne libellé / valeur soulignée d'un filet en bas. */
@Composable
fun LigneInfo(gauche: String, droite: String) {
    // The colours are read here during composition and captured by the drawBehind lambda below.
    val couleurs = GezeTheme.couleurs
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .drawBehind {
                // drawBehind sits before padding in the chain, so it sees the full row size: y =
                // size.height is the bottom edge below the 10 dp padding, and the line runs the
                // whole width.
                drawLine(
                    color = couleurs.ligne,
                    start = Offset(0f, size.height),
                    end = Offset(size.width, size.height),
                    strokeWidth = 1.dp.toPx(),
                )
            }
            .padding(vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(gauche, color = couleurs.attenue, fontSize = 14.sp)
        // weight(1f) gives the value all the width left after the label and the 12 dp gap, so
        // TextAlign.End pins it to the right edge, and a long value wraps inside that space.
        Text(
            droite,
            modifier = Modifier.weight(1f),
            color = couleurs.encre,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.End,
        )
    }
}

/** Lien textuel cliquable, zone tactile d'au moins 44 dp. */
@Composable
fun LienEpargne(
    texte: String,
    couleur: Color = GezeTheme.couleurs.encre2,
    modifier: Modifier = Modifier,
    surClic: () -> Unit,
) {
    // The caller's modifier wraps everything. clip comes before clicNomme, so the tapped region is
    // rounded. The 12 dp horizontal padding comes after it, so those margins are part of the tap
    // area.
    Box(
        modifier = modifier
            .heightIn(min = 44.dp)
            .clip(RoundedCornerShape(10.dp))
            .clicNomme(texte) { surClic() }
            .padding(horizontal = 12.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(texte, color = couleur, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
    }
}

/** Illustration centrée, bornée à la largeur disponible. */
@Composable
fun SceneEpargne(ill: Illustration, taille: Dp) {
    BoxWithConstraints(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        // The size is capped at the available width: asking for 320 dp in a 300 dp-wide parent
        // draws at 300 dp, while a 400 dp-wide parent keeps 320 dp.
        IllustrationStoryset(ill, minOf(taille, maxWidth))
    }
}

/** Encre des sorties : couleur du thème en mode sombre, brun-rouge fixe sinon. */
@Composable
private fun sortieEncre(): Color {
    val couleurs = GezeTheme.couleurs
    return if (couleurs.sombre) couleurs.sortie else Color(0xFF8F3F2C)
}

/**
 * Detail sheet of one goal, laid out from top to bottom: a header with an optional padlock chip,
 * then a scrolling body (ring and amounts, either the achieved card or the next-step card with the
 * late link and grid, collapsible details, bottom links), and a delete confirmation dialog drawn
 * on top when requested.
 */
@Composable
fun EcranFicheObjectif(
    fiche: FicheObjectif,
    aujourdhui: LocalDate,
    devise: Devise,
    photo: ImageBitmap?,
    surRetour: () -> Unit,
    surMettreDeCote: () -> Unit,
    surReprendre: () -> Unit,
    surFete: () -> Unit,
    surSupprimer: () -> Unit,
    /** Tape sur le lien de retard. */
    surRetard: () -> Unit = {},
) {
    val couleurs = GezeTheme.couleurs
    val epargne = teintesEpargne()
    val objectif = fiche.objectif
    val situation = fiche.situation
    // Plain remember, so an open delete dialog is not restored after the activity is recreated,
    // unlike detailsDeplies just below.
    var afficheConfirmation by remember { mutableStateOf(false) }
    // Les détails (infos de la fiche + derniers versements) commencent repliés : on a
    // d'abord le visage, l'anneau et la prochaine action.
    var detailsDeplies by rememberSaveable(objectif.id) { mutableStateOf(false) }
    // Animates the chevron between 0° and 180° each time the details are toggled, so it points up
    // while they are open.
    val angleChevron by animateFloatAsState(
        targetValue = if (detailsDeplies) 180f else 0f,
        label = "details",
    )

    // background comes before the system-bar paddings, so the surface colour extends under the
    // status and navigation bars while the content stays clear of them.
    Column(
        Modifier
            .fillMaxSize()
            .background(couleurs.surface)
            .statusBarsPadding()
            .navigationBarsPadding(),
    ) {
        EnteteRetour(objectif.nom, surRetour) {
            // Pastille du cadenas dans l'en-tête, cassé ou non.
            val redescription = when {
                // A broken padlock takes priority: when casseLe is set the chip says so even if
                // the lock date is still ahead.
                fiche.casseLe != null -> "Cadenas cassé"
                // Only whether pastilleDuCadenas returns null matters here; it is null once the
                // lock date is reached or the goal is achieved, so the chip then disappears.
                pastilleDuCadenas(fiche, aujourdhui) != null -> "Cadenas"
                else -> null
            }
            if (redescription != null) Row(
                Modifier
                    .clip(RoundedCornerShape(99.dp))
                    .background(couleurs.fond2)
                    .padding(horizontal = 10.dp, vertical = 6.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A broken lock is tinted with the withdrawal ink, an intact one with encre2; the
                // icon and the label share that tint.
                val teinte = if (fiche.casseLe != null) sortieEncre() else couleurs.encre2
                IcCadenas(Modifier.size(15.dp), teinte)
                Text(
                    redescription,
                    color = teinte,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
        // weight(1f) gives this column all the height left below the header, and verticalScroll
        // lets the content run longer than that height.
        Column(
            Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(start = 20.dp, end = 20.dp, top = 6.dp, bottom = 16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Column(
                Modifier.fillMaxWidth().padding(top = 4.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // fiche.part drives both the ring arc and the percentage text below, so the two
                // always agree.
                AnneauEpargne(
                    part = fiche.part,
                    taille = 150.dp,
                    epaisseur = 9.dp,
                    piste = epargne.piste,
                    interieur = couleurs.fondClair,
                ) {
                    VisageObjectif(objectif.dessin, photo, tailleDessin = 82.dp, taillePhoto = 126.dp)
                }
                // The tnum feature makes every digit the same width, so the big amount does not
                // shift sideways when its digits change.
                Text(
                    text = formatMontant(situation.deCote, devise),
                    color = couleurs.encre,
                    fontSize = 30.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = FontFamily.Serif,
                    lineHeight = 33.sp,
                    style = TextStyle(fontFeatureSettings = "tnum"),
                )
                // Once the goal is reached, the percentage is replaced by "c'est atteint".
                Text(
                    text = "sur ${formatMontant(objectif.cible, devise)}" +
                        " · ${if (fiche.atteint) "c'est atteint" else TextesEpargne.pourcent(fiche.part)}",
                    color = couleurs.attenue,
                    fontSize = 14.sp,
                )
            }
            // For a reached goal, the celebration card replaces the next-step card, the late link
            // and the grid entirely.
            if (fiche.atteint) {
                CarteDouce {
                    Text("C'est atteint.", color = couleurs.encre,
                        fontSize = 16.sp, fontWeight = FontWeight.Medium)
                    Text(
                        "Les ${formatMontant(objectif.cible, devise)} sont là." +
                            " Vous pouvez célébrer, ou simplement le voir de vos propres yeux.",
                        color = couleurs.attenue, fontSize = 14.sp,
                    )
                    BoutonEpargne("Le fêter ✦", surClic = surFete)
                }
            } else {
                // The next-step card is drawn only when the situation has a next payment; the late
                // link and the grid below are drawn either way.
                situation.prochain?.let { versement ->
                    CarteDouce {
                        Text(
                            "PROCHAINE ÉTAPE",
                            color = couleurs.attenue,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.SemiBold,
                            letterSpacing = 0.8.sp,
                        )
                        Text(
                            "Mettre ${formatMontant(versement.montant, devise)} de côté",
                            color = couleurs.encre,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Medium,
                        )
                        // prochainEnPhrases yields a sentence such as "Ensuite · <when> : <rank>."
                        // followed by the fixed reminder that the user decides when.
                        Text(
                            prochainEnPhrases(fiche, aujourdhui, versement) + " Vous décidez quand.",
                            color = couleurs.attenue, fontSize = 14.sp,
                        )
                        BoutonEpargne("C'est fait, je l'ai mis de côté", surClic = surMettreDeCote)
                    }
                }
                // The late-payment link appears only when fiche.retard is set; surRetard defaults
                // to doing nothing.
                fiche.retard?.let { retard ->
                    LienRetard(objectif.rythme, retard, devise, surRetard)
                }
                // GrilleVersements draws nothing, not even its heading, when the grid is empty.
                GrilleVersements(fiche, devise)
            }
            Column {
                // The whole row is the toggle, at least 48 dp high; the same conditional label is
                // given to clicNomme and to the visible Text, so the two always match.
                Row(
                    Modifier
                        .fillMaxWidth()
                        .heightIn(min = 48.dp)
                        .clip(RoundedCornerShape(10.dp))
                        .clicNomme(
                            if (detailsDeplies) "Moins de détails" else "Plus de détails",
                        ) { detailsDeplies = !detailsDeplies },
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        if (detailsDeplies) "Moins de détails" else "Plus de détails",
                        color = couleurs.encre, fontSize = 15.sp, fontWeight = FontWeight.SemiBold,
                        modifier = Modifier.weight(1f),
                    )
                    ChevronBas(
                        couleurs.encre2,
                        Modifier
                            .size(20.dp)
                            .rotate(angleChevron),
                    )
                }
                // When expanded, the rows from detailsDeLaFiche come first, then up to ten
                // payments under their own heading.
                if (detailsDeplies) {
                    detailsDeLaFiche(fiche).forEach { (libelle, valeur) -> LigneInfo(libelle, valeur) }
                    if (fiche.versements.isNotEmpty()) {
                        Spacer(Modifier.heightIn(min = 14.dp))
                        SurtitreEpargne("LES DERNIERS VERSEMENTS")
                        // take(10) keeps the first ten entries in list order, or fewer if the list
                        // is shorter. Only the last one kept is flagged dernier, so no divider is
                        // drawn under the final row.
                        val recents = fiche.versements.take(10)
                        recents.forEachIndexed { index, versement ->
                            LigneVersement(versement, devise, dernier = index == recents.lastIndex)
                        }
                    }
                }
            }
            // Les actions en bas de la fiche : reprendre et supprimer.
            Row(
                Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Taking money back is offered only while the goal is not reached and something
                // has been set aside. A goal at 0 shows only Supprimer.
                if (!fiche.atteint && situation.deCote > 0L) {
                    LienEpargne("Reprendre de l'argent", surClic = surReprendre)
                }
                // The weighted spacer pushes Supprimer to the right edge whether or not the
                // Reprendre link is present.
                Spacer(Modifier.weight(1f))
                // Tapping Supprimer only opens the dialog. The delete callback runs from the
                // dialog's confirm button, never from this link.
                LienEpargne(
                    "Supprimer", if (couleurs.sombre) couleurs.sortie else Color(0xFFB0523B),
                ) { afficheConfirmation = true }
            }
        }
    }
    // Dismissing the dialog and tapping Garder both just clear the flag. Confirm clears the flag
    // first and then calls surSupprimer, so the dialog is closed whatever the callback does next.
    if (afficheConfirmation) AlertDialog(
        onDismissRequest = { afficheConfirmation = false },
        title = {
            Text("Supprimer ${objectif.nom} ?",
                color = couleurs.encre, fontWeight = FontWeight.SemiBold, fontSize = 17.sp)
        },
        text = {
            Text(
                "Les versements déjà faits disparaissent avec. À faire tout de suite" +
                    " peut-être, le temps de convaincre un parent.",
                color = couleurs.attenue, fontSize = 14.sp,
            )
        },
        confirmButton = {
            TextButton(onClick = {
                afficheConfirmation = false
                surSupprimer()
            }) {
                Text("Supprimer")
            }
        },
        dismissButton = {
            TextButton(onClick = { afficheConfirmation = false }) {
                Text("Garder", color = couleurs.encre)
            }
        },
        containerColor = couleurs.surface,
    )
}

// Late-payment link row: a dashed rounded box with an alert icon,
// the amount owed, and a chevron.
@Composable
private fun LienRetard(
    rythme: Rythme,
    retard: Retard,
    devise: Devise,
    onClick: () -> Unit,
) {
    // Late-payment link: the whole dashed box is one tap target that calls onClick. It shows
    // retard.manque, the amount owed.
    val c = GezeTheme.couleurs
    val ligne = c.ligne
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .drawBehind {
                // The radius is converted to pixels in the draw scope so the dashed outline
                // follows the same 16 dp corners as the clip. The 6f/6f dash intervals are raw
                // pixels, not dp.
                val r = 16.dp.toPx()
                drawRoundRect(
                    color = ligne,
                    cornerRadius = CornerRadius(r, r),
                    style = Stroke(
                        width = 1.dp.toPx(),
                        pathEffect = PathEffect.dashPathEffect(floatArrayOf(6f, 6f)),
                    ),
                )
            }
            .clicNomme("Choisir comment continuer", surClic = { onClick() })
            .padding(horizontal = 14.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IcAlerte(Modifier.size(18.dp), c.or)
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            Text(
                "Il manque ${formatMontant(retard.manque, devise)} — ça arrive.",
                color = c.encre, fontSize = 14.sp, fontWeight = FontWeight.SemiBold,
            )
            Text(
                "Rattraper ou repousser : choisis comment tu continues.",
                color = c.attenue, fontSize = 13.sp,
            )
        }
        IcChevron(Modifier.size(16.dp), c.attenue)
    }
}

/** La grille des versements, peinte à partir du découpage déjà calculé : ce qui a
 *  été tenu, ce qui est en cours, ce qui a été manqué et ce qui reste à venir. */
@Composable
private fun GrilleVersements(objectif: FicheObjectif, devise: Devise) {
    // The grid cells come ready-made from the fiche; this function only counts, chunks and paints
    // them.
    val couleurs = GezeTheme.couleurs
    val grille = objectif.grille
    // An empty grid returns before anything is emitted, including the heading.
    if (grille.isEmpty()) return
    val cible = objectif.objectif
    val rappel = objectif.situation.prochain
    // With a next payment, the remaining count includes it: rank 3 of 10 gives 10 − 3 + 1 = 8.
    // Without one, every cell that is not TENUE (in progress, missed or upcoming) counts.
    val aVenir = rappel?.let { it.sur - it.rang + 1 } ?: grille.count { it != CasePeriode.TENUE }
    // Up to 52 cells are laid out 13 per row, so 52 weekly cells make 4 full rows. Larger grids
    // use 26 per row: 365 daily cells make 14 full rows plus one row holding a single cell.
    val parLigne = if (grille.size <= 52) 13 else 26

    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(verticalAlignment = Alignment.Bottom) {
            Text(
                text = "Tes versements",
                modifier = Modifier.weight(1f),
                color = couleurs.encre2,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
            )
            // The plural "s" is added only above 1, so both 0 and 1 read as singular.
            Text(
                text = "il reste $aVenir versement${if (aVenir > 1) "s" else ""}",
                color = couleurs.attenue,
                fontSize = 13.sp,
            )
        }

        Column(verticalArrangement = Arrangement.spacedBy(5.dp)) {
            // chunked keeps the grid order, and only the last chunk can be shorter than parLigne.
            grille.chunked(parLigne).forEach { ligne ->
                Row(
                    horizontalArrangement = Arrangement.spacedBy(5.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Each cell takes an equal weight and a 1:1 aspect ratio, so its diameter is
                    // the row width minus the 5 dp gaps, divided by parLigne.
                    ligne.forEach { case ->
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .aspectRatio(1f)
                                .clip(CircleShape)
                                .then(
                                    when (case) {
                                        // Kept periods are filled with the ring gold.
                                        CasePeriode.TENUE -> Modifier.background(TeintesEpargne.orAnneau)
                                        // The period in progress is drawn hollow: surface fill
                                        // with a 2 dp gold ring.
                                        CasePeriode.EN_COURS -> Modifier.background(couleurs.surface)
                                            .border(2.dp, TeintesEpargne.orAnneau, CircleShape)
                                        // Missed periods use the withdrawal colour at 35 %
                                        // opacity.
                                        CasePeriode.MANQUEE -> Modifier.background(couleurs.sortie.copy(alpha = 0.35f))
                                        // Upcoming periods use the neutral line colour.
                                        CasePeriode.A_VENIR -> Modifier.background(couleurs.ligne)
                                    },
                                ),
                        )
                    }
                    // Une ligne plus courte garde ses cases de même taille.
                    repeat(parLigne - ligne.size) { Spacer(Modifier.weight(1f)) }
                }
            }
        }
        // The footer joins the remaining amount from the situation with the goal's end date.
        Text(
            text = "Il reste ${formatMontant(objectif.situation.reste, devise)}, avant le " +
                "${TextesEpargne.jourMoisAnnee(cible.fin)}.",
            color = couleurs.attenue,
            fontSize = 13.sp,
        )
    }
}

// Draws one versement row, with its icon, date, label, amount and divider.
@Composable
private fun LigneVersement(v: Versement, devise: Devise, dernier: Boolean) {
    // One row of the payment history: a round icon, the date and source, the signed amount, and a
    // divider unless this row is the last.
    val couleurs = GezeTheme.couleurs
    val or = teintesEpargne()
    // A negative amount marks money taken back. Zero and positive amounts are drawn as deposits.
    val sortie = v.montant < 0
    // The stored epoch milliseconds are converted in the device's current time zone, so a payment
    // made near midnight can show a different day if that zone changes.
    val date = Instant.fromEpochMilliseconds(v.dateMillis)
        .toLocalDateTime(TimeZone.currentSystemDefault()).date

    Column {
        Row(
            Modifier.padding(vertical = 9.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // une rentrée (cadenas) ou une reprise (flèche sortante), selon le signe.
            val fond = if (sortie) sortieEncre().copy(alpha = 0.12f) else or.orFond
            // The 34 dp disc is tinted by direction: the withdrawal ink at 12 % for money taken
            // back, the gold background for deposits.
            Box(
                Modifier.size(34.dp).clip(CircleShape).background(fond),
                contentAlignment = Alignment.Center,
            ) {
                if (sortie) {
                    IcFlecheSortie(Modifier.size(16.dp), sortieEncre())
                } else {
                    IcCadenas(Modifier.size(16.dp), or.orTexte)
                }
            }
            Spacer(Modifier.width(10.dp))
            Column(Modifier.weight(1f)) {
                Text(
                    text = TextesEpargne.jourEnLettres(date),
                    color = couleurs.encre,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                // A withdrawal is labelled "Repris" whatever its source. Deposits say whether they
                // were read from an SMS or entered by hand.
                Text(
                    text = when {
                        sortie -> "Repris"
                        v.source == SourceVersement.SMS -> "Lu dans le SMS"
                        else -> "Noté à la main"
                    },
                    color = couleurs.attenue,
                    fontSize = 12.sp,
                )
            }
            // formatMontant receives the signed amount, and the colour follows the same sign test
            // as the icon.
            Text(
                text = formatMontant(v.montant, devise),
                color = if (sortie) sortieEncre() else or.orTexte,
                fontSize = 14.sp,
                fontWeight = FontWeight.ExtraBold,
                style = androidx.compose.ui.text.TextStyle(fontFeatureSettings = "tnum"),
            )
        }
        // The divider is skipped under the last row so the list does not end with a line.
        if (!dernier) FiletEpargne()
    }
}

/**
 * Mettre de côté : l'utilisateur choisit d'abord combien il a épargné (montant du plan,
 * un peu plus, un peu moins, ou un autre montant tapé). Dès qu'un montant positif est
 * choisi, son effet s'affiche dans une carte douce. En bas, « J'ai épargné » enregistre
 * le versement ; une fois la réponse reçue, « C'est noté » ramène en arrière.
 */
@Composable
fun EcranMettreDeCote(
    fiche: FicheObjectif,
    aujourdhui: LocalDate,
    devise: Devise,
    photo: ImageBitmap?,
    reponse: ReponseVersement?,
    surVerser: (Long) -> Unit,
    surBaisser: (Long) -> Unit,
    surRetour: () -> Unit,
) {
    // Two phases driven by reponse: while it is null, the user picks an amount and sees a preview;
    // once it is set, CarteReponse shows the outcome and the bottom button only goes back.
    val couleurs = GezeTheme.couleurs
    val o = fiche.objectif
    // The plan amount is the next payment's amount when one exists, otherwise the goal's regular
    // amount.
    val montantPlan = fiche.situation.prochain?.montant ?: o.montant
    // nuance holds the "a bit more" amount first and an optional "a bit less" amount second. A
    // null result offers neither variant.
    val nuance = montantsUnPeu(montantPlan)
    // All three states are rememberSaveable keyed by o.id, so they survive recreation and start
    // over for a different goal.
    val choixMontant = rememberSaveable(o.id) { mutableStateOf(ChoixMontant.PLAN) }
    val montantDecompte = rememberSaveable(o.id) { mutableStateOf(0L) }
    val texteReponse = rememberSaveable(o.id) { mutableStateOf<String?>(null) }
    // PLUS and MOINS fall back to the plan amount when the matching nuance value is missing.
    val montantChoisi = when (choixMontant.value) {
        ChoixMontant.PLAN -> montantPlan
        ChoixMontant.PLUS -> nuance?.first ?: montantPlan
        ChoixMontant.MOINS -> nuance?.second ?: montantPlan
        // AUTRE uses the typed amount, which stays 0 while the field is empty.
        ChoixMontant.AUTRE -> montantDecompte.value
    }
    // The zone is read on every composition but is not one of the remember keys below.
    val zone = TimeZone.currentSystemDefault()
    // The preview is recomputed only when the goal, the payment list, the chosen amount or today
    // changes. It is null for 0, which hides the preview card.
    val apercu = remember(o, fiche.versements, montantChoisi, aujourdhui) {
        if (montantChoisi > 0L) Epargne.apresVersement(o, fiche.versements, montantChoisi, aujourdhui, zone) else null
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(couleurs.surface)
            .statusBarsPadding()
            .navigationBarsPadding()
            .imePadding(),
    ) {
        EnteteRetour("J'ai épargné", surRetour)
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(start = 20.dp, end = 20.dp, top = 6.dp, bottom = 16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            SceneEpargne(Illustration.EPARGNE, 210.dp)
            SurtitreEpargne(o.nom.uppercase())
            if (reponse == null) {
                TitreEpargne("Combien as-tu épargné ?")
                // listOfNotNull keeps the plan and "other amount" options always. "Un peu plus"
                // needs nuance, and "Un peu moins" also needs its second value.
                val choixOfferts = listOfNotNull(
                    OptionDeroulante(
                        ChoixMontant.PLAN, "Le montant du plan",
                        sous = formatMontant(montantPlan, devise),
                    ),
                    nuance?.let {
                        OptionDeroulante(
                            ChoixMontant.PLUS, "Un peu plus",
                            sous = formatMontant(it.first, devise),
                        )
                    },
                    nuance?.second?.let {
                        OptionDeroulante(
                            ChoixMontant.MOINS, "Un peu moins",
                            sous = formatMontant(it, devise),
                        )
                    },
                    OptionDeroulante(
                        ChoixMontant.AUTRE, "Un autre montant", sous = "Je le tape",
                    ),
                )
                // The selection lambda is remembered per state object, so it keeps the same
                // identity across recompositions.
                ListeDeroulante(
                    options = choixOfferts,
                    choisie = choixMontant.value,
                    surChoisir = remember(choixMontant) { { choix: ChoixMontant -> choixMontant.value = choix } },
                    etiquette = "Combien ?",
                )
                if (choixMontant.value == ChoixMontant.AUTRE) {
                    // Typed text is reduced to its digits ("12 5a0" becomes 1250) and capped at
                    // nine of them, so the largest value is 999 999 999. Text with no digits
                    // becomes 0, and 0 is shown as an empty field.
                    ChampSaisie(
                        etiquette = "Le montant",
                        valeur = if (montantDecompte.value == 0L) "" else montantDecompte.value.toString(),
                        surChange = remember(montantDecompte) {
                            { brut: String ->
                                // Seuls les chiffres comptent, au plus neuf.
                                montantDecompte.value = brut.filter { it.isDigit() }.take(9).toLongOrNull() ?: 0L
                            }
                        },
                        suffixe = devise.symbole,
                        numerique = true,
                        transformation = SeparerMilliers,
                    )
                }
                // La carte douce n'apparaît que pour un montant positif.
                if (apercu != null) {
                    // apercu is non-null exactly when the chosen amount is positive, so the card
                    // follows the bottom button's enabled state.
                    CarteDouce {
                        Text(
                            text = buildAnnotatedString {
                                append("Après ce versement, ton ${o.nom} est à ")
                                withStyle(SpanStyle(color = couleurs.or, fontWeight = FontWeight.Bold)) {
                                    // The ratio is (amount already set aside + this amount) /
                                    // target, with the target forced to at least 1 to avoid
                                    // dividing by zero. For example, 40 000 + 10 000 over 100 000
                                    // gives 0.5. An overshoot gives more than 1.
                                    append(TextesEpargne.pourcent((fiche.situation.deCote + montantChoisi).toFloat() / o.cible.coerceAtLeast(1L)))
                                }
                                append(".")
                            },
                            color = couleurs.encre, fontSize = 14.sp, lineHeight = 20.sp,
                        )
                        // The remaining amount after this payment never goes below 0: 5 000 left
                        // with 8 000 chosen shows 0.
                        Text(
                            text = "Reste ${formatMontant((fiche.situation.reste - montantChoisi).coerceAtLeast(0L), devise)}.",
                            color = couleurs.attenue, fontSize = 12.sp, lineHeight = 16.sp,
                        )
                        // Ce que Gézé dira de ce versement, avant qu'il soit noté.
                        Text(
                            ceQueGezeEnDira(apercu, o.rythme, devise),
                            color = couleurs.attenue, fontSize = 12.sp, lineHeight = 16.sp,
                        )
                    }
                }
            } else {
                // texteReponse holds the key of the option picked after an advance ("tot" or
                // "bas"). The callback stores it and calls surBaisser only for "bas", the only
                // option that passes an amount.
                CarteReponse(
                    reponse,
                    fiche,
                    devise,
                    texteReponse.value,
                    remember(texteReponse, surBaisser) {
                        { texte: String, montant: Long? ->
                            texteReponse.value = texte
                            if (montant != null) surBaisser(montant)
                        }
                    },
                )
            }
        }
        // The bottom bar mirrors the two phases: record the amount, or acknowledge and go back.
        BasDePage {
            // Le bouton reste inactif tant qu'aucun montant positif n'est choisi.
            if (reponse == null) {
                val libelleVerser = when {
                    montantChoisi > 0L -> "J'ai épargné ${formatMontant(montantChoisi, devise)}"
                    else -> "J'ai épargné"
                }
                // The button is disabled at 0. The click lambda repeats the check so surVerser
                // never receives a non-positive amount.
                BoutonPrincipal(
                    texte = libelleVerser,
                    actif = montantChoisi > 0L,
                    surClic = remember(montantChoisi, surVerser) { { if (montantChoisi > 0L) surVerser(montantChoisi) } },
                )
                Text(
                    text = "Gézé note ton épargne, c'est tout : tes comptes ne bougent pas.",
                    color = couleurs.attenue,
                    fontSize = 12.sp, textAlign = TextAlign.Center, lineHeight = 16.sp,
                    modifier = Modifier.fillMaxWidth(),
                )
            } else {
                // After the response, the single button returns through surRetour.
                BoutonPrincipal("C'est noté", surClic = surRetour)
            }
        }
    }
}

/**
 * Celebration for a reached goal. It sums up how many periods the grid holds, greets the user by
 * the first word of their name, and shows a padlock banner when the goal has a lock date.
 */
@Composable
fun EcranFeteObjectif(
    fiche: FicheObjectif,
    devise: Devise,
    prenom: String,
    surPartager: (String) -> Unit,
    surRetour: () -> Unit
) {
    val couleurs = GezeTheme.couleurs
    val obj = fiche.objectif
    // Saved per goal, so the "ready to share" line replaces the share button even after
    // recreation.
    var partageLance by rememberSaveable(obj.id) { mutableStateOf(false) }
    val grille = fiche.grille
    val total = grille.size
    val tenues = grille.count { it == CasePeriode.TENUE }
    // A run counts as perfect only if the grid is non-empty and every cell is TENUE. An empty grid
    // is never perfect.
    val parfait = total > 0 && tenues == total
    // Leading and trailing blanks are trimmed and the first space-separated word is kept. A blank
    // name yields null, and the greeting falls back to "Bravo !".
    val prenomNettoye = prenom.trim().split(' ').firstOrNull()?.takeIf { it.isNotBlank() }
    val accroche = if (prenomNettoye != null) "Bravo, $prenomNettoye." else "Bravo !"

    Column(
        modifier = Modifier.fillMaxSize().background(couleurs.surface).statusBarsPadding().navigationBarsPadding()
    ) {
        EnteteRetour(obj.nom, surRetour)
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(start = 20.dp, end = 20.dp, top = 16.dp, bottom = 16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            SceneEpargne(ill = Illustration.BIENVENUE, taille = 320.dp)
            SurtitreEpargne("TU AS TENU !")
            TitreEpargne(
                "${obj.nom} : ${formatMontant(obj.cible, devise)} " +
                    "${TextesEpargne.apresMontantEpargne(obj.cible)}.",
                taille = 26,
            )
            // With cells, the summary is the period count phrase followed by "sans lâcher." or
            // "pour y arriver."; with none it is empty and only the greeting shows.
            val resume = if (total > 0) "${TextesEpargne.fois(obj.rythme, total)}" +
                (if (parfait) " sans lâcher. " else " pour y arriver. ") else ""
            TexteEpargne(resume + accroche)
            // Bandeau affiché seulement pour un objectif sous cadenas
            if (obj.cadenasJusquau != null) {
                // The banner's border uses the gold at 50 % opacity, clipped and bordered with the
                // same 5 dp shape.
                Row(
                    modifier = Modifier
                        .clip(RoundedCornerShape(5.dp))
                        .border(1.dp, couleurs.or.copy(alpha = 0.5f), RoundedCornerShape(5.dp))
                        .padding(horizontal = 12.dp, vertical = 6.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    IcCadenas(
                        modifier = Modifier.size(16.dp),
                        couleur = couleurs.or
                    )
                    Text(
                        text = "Le cadenas s'ouvre : l'argent est libre",
                        color = couleurs.or,
                        fontSize = 13.5.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }
        BasDePage {
            // The wrapper calls surPartager first and then sets partageLance. BasDePage's receiver
            // is passed as scope so the footer can use ColumnScope alignment.
            ecranFeteObjectifBasDePage(surPartager = { message -> surPartager(message); partageLance = true }, obj = obj, devise = devise, partageLance = partageLance, surRetour = surRetour, couleurs = couleurs, scope = this)
        }
    }
}

/**
 * Pied de l'écran de fête : le bouton qui partage la réussite, remplacé une fois le partage
 * lancé par une ligne de confirmation, puis le lien de retour vers Mon épargne.
 */
@Composable
private fun ecranFeteObjectifBasDePage(
    surPartager: (String) -> Unit,
    obj: Objectif,
    devise: Devise,
    partageLance: Boolean,
    surRetour: () -> Unit,
    couleurs: GezeColors,
    scope: ColumnScope,
) = with(scope) {
    // with(scope) is what makes Modifier.align available for the centred link at the end.
    if (!partageLance) {
        // The shared message puts non-breaking spaces inside the guillemets so the goal name never
        // wraps away from them.
        BoutonPrincipal("Partager ma réussite", surClic = {
            surPartager(
                "J'ai tenu : ${formatMontant(obj.cible, devise)} " +
                    "${TextesEpargne.apresMontantEpargne(obj.cible)} pour «\u00a0${obj.nom}\u00a0» !",
            )
        })
    } else {
        // The confirmation row keeps at least 56 dp, so the footer height stays similar when it
        // replaces the button.
        Row(
            Modifier.fillMaxWidth().heightIn(min = 56.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
        ) {
            IcCoche(Modifier.size(20.dp), couleurs.entree)
            Text("Le message est prêt à partager", color = couleurs.entree, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        }
    }
    // The return link stays visible in both states.
    LienEpargne("Revenir à Mon épargne", modifier = Modifier.align(Alignment.CenterHorizontally), surClic = surRetour)
}

/** La prochaine échéance en une phrase : quand elle tombe, et son rang sur le total. */
private fun prochainEnPhrases(fiche: FicheObjectif, aujourdhui: LocalDate, prochain: Prochain): String =
    etiquetteDuProchain(fiche, aujourdhui).replaceFirstChar { it.uppercase() } +
        " : ${TextesEpargne.rangSur(prochain.rang, prochain.sur)}."

private fun ecranFicheObjectifSetState(state: MutableState<Boolean>, valeur: Boolean) {
    state.value = valeur
}

// Shown only while the padlock date is still ahead and the goal is not reached.
private fun pastilleDuCadenas(fiche: FicheObjectif, aujourdhui: LocalDate): String? {
    // No lock date means no chip.
    val jusquAu = fiche.objectif.cadenasJusquau ?: return null
    // The chip disappears on the lock date itself: locked until 10 June shows on 9 June, not on 10
    // June. It also disappears once the goal is reached.
    if (aujourdhui >= jusquAu || fiche.atteint) return null
    return "Fermé jusqu'au ${TextesEpargne.jourMois(jusquAu)}"
}

// A next payment beyond the current period gets the "Ensuite" prefix.
private fun etiquetteDuProchain(fiche: FicheObjectif, aujourdhui: LocalDate): String {
    // Without a next payment the label is empty.
    val prochain = fiche.situation.prochain ?: return ""
    // periodeDe gives the rhythm period that contains today. A next payment dated within it keeps
    // the bare label; a later one gets the "Ensuite · " prefix.
    val periode = Epargne.periodeDe(fiche.objectif.rythme, aujourdhui)
    val quand = TextesEpargne.quand(prochain.jour, aujourdhui)
    // The first letter is lowered so the label reads mid-sentence; prochainEnPhrases capitalises
    // the whole result again.
    val prefixe = quand.replaceFirstChar { it.lowercase() }
    if (prochain.jour <= periode.fin) return prefixe
    return "Ensuite · $prefixe"
}

/**
 * Builds the label/value rows for the details section in a fixed order. listOfNotNull drops the
 * rows whose condition fails.
 */
private fun detailsDeLaFiche(fiche: FicheObjectif): List<Pair<String, String>> {
    val objectif = fiche.objectif
    val prochain = fiche.situation.prochain
    val rappel = fiche.rappel
    val casseLe = fiche.casseLe
    val jusquAu = objectif.cadenasJusquau
    // The padlock row shows a break date in preference to a lock date, and is omitted when neither
    // exists. The series, "Encore" and witness rows each appear only when their value exists.
    return listOfNotNull(
            "Rythme" to "${TextesEpargne.nomRythme(objectif.rythme)} · ${TextesEpargne.detailRythme(objectif.rythme, objectif.creation, rappel.jour).replaceFirstChar { it.lowercase() }}",
            "Commencé le" to TextesEpargne.jourMoisAnnee(objectif.creation),
            "Le rappel" to if (!rappel.actif) "Pas de rappel"
            else "${TextesEpargne.detailRythme(objectif.rythme, objectif.creation, rappel.jour)}, à ${rappel.heure} h",
            if (casseLe != null) "Cadenas" to "Cassé le ${TextesEpargne.jourMois(casseLe)}"
            else if (jusquAu != null) "Cadenas" to "Jusqu'au ${TextesEpargne.jourMoisAnnee(jusquAu)}"
            else null,
            TextesEpargne.serie(objectif.rythme, fiche.situation.serie)?.let { "Ta série" to it },
            if (prochain != null && fiche.dernier != null) "Encore" to run {
                // Same count as in the grid, the next payment included: rank 9 of 10 gives 2, so
                // it reads "2 versements · le dernier le …". Rank 10 of 10 gives 1 and uses the
                // singular form.
                val reste = prochain.sur - prochain.rang + 1
                if (reste <= 1) "1 versement · le ${TextesEpargne.jourMois(fiche.dernier)}"
                else "$reste versements · le dernier le ${TextesEpargne.jourMois(fiche.dernier)}"
            } else null,
            objectif.temoinNom?.let { "Le témoin" to it },
    )
}

@Composable
private fun boutonConfirmer(function: () -> Unit, state: MutableState<Boolean>) {
    val onConfirmer = remember(function) { {
        ecranFicheObjectifSetState(state, false)
        function()
    } }
TextButton(onClick = onConfirmer) {
    Text("Modifier", color = GezeTheme.couleurs.or)
}
}

@Composable
private fun boutonGarder(state: MutableState<Boolean>, colors: GezeColors) {
    val onDismiss = remember { {
        ecranFicheObjectifSetState(state, false)
    } }
TextButton(onClick = onDismiss) {
Text("Garder", color = colors.encre)
}
}

// Aperçu de l'écart, affiché avant de mettre de côté.
private fun ceQueGezeEnDira(e: Ecart, r: Rythme, devise: Devise): String = when (e) {
    // The period-kept sentence is lowered at its first letter so it follows "C'est juste : ".
    Ecart.Juste -> "C'est juste : " + TextesEpargne.periodeTenue(r).replaceFirstChar { it.lowercase() }
    is Ecart.Moins -> "Il manque ${formatMontant(e.manque, devise)} ${cetteFoisCi(r)} : tu pourras les compléter ${dIci(r, e.jusquau)}. Rien ne change sans toi."
    is Ecart.Plus ->
        if (e.arriveeApres < e.arriveeAvant)
            "Tu peux finir plus tôt, le ${TextesEpargne.jourMoisAnnee(e.arriveeApres)} — ou garder la date et baisser les prochains."
        else
            "Ton dernier versement sera plus léger — ou tu baisses les prochains."
    // A payment that completes the goal gets its own closing line.
    Ecart.Atteint -> "C'est le dernier : ton objectif sera atteint !"
}

/**
 * Outcome card shown after the payment is recorded. A shortfall tints it with the withdrawal ink;
 * every other outcome uses the entry colour at 12 %.
 */
@Composable
private fun CarteReponse(
    reponse: ReponseVersement,
    fiche: FicheObjectif,
    devise: Devise,
    choix: String?,
    surChoix: (String, Long?) -> Unit,
) {
    val c = GezeTheme.couleurs
    val o = fiche.objectif
    val ecart = reponse.ecart
    // moins is non-null only for a shortfall and drives both the background and the title colour.
    val moins = ecart as? Ecart.Moins
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(20.dp))
            .background(if (moins != null) sortieEncre().copy(alpha = 0.10f) else c.entree.copy(alpha = 0.12f))
            .padding(horizontal = 18.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Each Ecart case yields a (title, text) pair destructured here.
        val (titre, texte) = when (ecart) {
            Ecart.Juste -> {
                // Without a series phrase, the title is just "C'est fait !".
                val serie = TextesEpargne.serie(o.rythme, fiche.situation.serie)
                // When a next payment exists, its day is appended in lower case; otherwise nothing
                // is added.
                val suite = fiche.situation.prochain
                    ?.let { " Prochain : ${TextesEpargne.jourEnLettres(it.jour).replaceFirstChar { ch -> ch.lowercase() }}." }
                    ?: ""
                (if (serie != null) "C'est fait : $serie !" else "C'est fait !") to
                    "${TextesEpargne.periodeTenue(o.rythme)}$suite"
            }
            // The completion text repeats the target amount and the goal name inside guillemets
            // with non-breaking spaces.
            Ecart.Atteint -> "Tu as tenu !" to
                "${formatMontant(o.cible, devise)} pour «\u00a0${o.nom}\u00a0»."
            is Ecart.Moins -> "Il te manque ${formatMontant(ecart.manque, devise)} ${cetteFoisCi(o.rythme)}." to
                "Tu peux compléter ${dIci(o.rythme, ecart.jusquau)}. La série compte dès que ${formatMontant(o.montant, devise)} sont atteints, en une ou plusieurs fois. Le plan ne bouge pas tout seul."
            is Ecart.Plus -> "${formatMontant(ecart.avance, devise)} d'avance !" to
                if (ecart.arriveeApres < ecart.arriveeAvant)
                    "Tu finiras le ${TextesEpargne.jourMois(ecart.arriveeApres)} au lieu du ${TextesEpargne.jourMois(ecart.arriveeAvant)}. Ou on baisse tes prochains versements ?"
                else
                    "Ton dernier versement sera plus léger. Ou on baisse tes prochains versements ?"
        }
        Text(
            titre,
            fontSize = 18.sp,
            fontWeight = FontWeight.ExtraBold,
            color = if (moins != null) sortieEncre() else c.entree,
            lineHeight = 23.sp,
        )
        Text(texte, fontSize = 14.5.sp, color = c.encre2, lineHeight = 21.sp)

        // L'écart positif propose : finir plus tôt, OU baisser le plan.
        if (ecart is Ecart.Plus) {
            // The "tot" option offers the earlier end date when there is one. Otherwise it offers
            // to keep the smaller of the amount paid and the plan amount: paying 15 000 on a 10
            // 000 plan shows 10 000.
            OptionApres(
                texte = if (ecart.arriveeApres < ecart.arriveeAvant)
                    "Finir plus tôt : le ${TextesEpargne.jourMois(ecart.arriveeApres)}"
                else
                    "Garder ${formatMontant(reponse.montant.coerceAtMost(o.montant), devise)} et finir plus léger",
                choisie = choix == "tot",
            ) { surChoix("tot", null) }
            // "bas" passes ecart.baisse up, so the parent can lower the coming payments to that
            // amount.
            OptionApres(
                texte = "Baisser à ${formatMontant(ecart.baisse, devise)} ${TextesEpargne.parRythme(o.rythme)}",
                choisie = choix == "bas",
            ) { surChoix("bas", ecart.baisse) }
        }
    }
}

/**
 * Lowers the first letter of the period phrase so it fits after an amount mid-sentence.
 */
private fun cetteFoisCi(r: Rythme): String = TextesEpargne.cettePeriode(r)
    .replaceFirstChar { it.lowercase() }

/** Libellé de l'échéance selon le rythme. */
private fun dIci(r: Rythme, jusquau: LocalDate): String = when (r) {
    // A daily rhythm must be completed by tonight, a weekly one by Sunday, and any other rhythm by
    // the given date.
    Rythme.JOUR -> "d'ici ce soir"
    Rythme.SEMAINE -> "d'ici dimanche"
    else -> "d'ici le ${TextesEpargne.jourMois(jusquau)}"
}

/**
 * Selectable option row at least 48 dp high. Selection switches the border to gold, the fill to
 * the chosen colour, and adds a check mark before the text.
 */
@Composable private fun OptionApres(texte: String, choisie: Boolean, surClic: () -> Unit) {
    val c = GezeTheme.couleurs
    Row(
        modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp).clip(RoundedCornerShape(14.dp))
            .border(1.5.dp, if (choisie) c.or else c.ligne, RoundedCornerShape(14.dp))
            .background(if (choisie) c.choisi else c.surface).clicNomme(texte, surClic = { surClic() })
            .padding(horizontal = 14.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The check icon and its 8 dp gap are emitted only when chosen, so the text shifts right
        // on selection.
        if (choisie) { IcCoche(Modifier.size(18.dp), c.encre); Spacer(Modifier.width(8.dp)) }
        Text(texte, color = c.encre, fontSize = 14.5.sp, fontWeight = FontWeight.Bold)
    }
}
