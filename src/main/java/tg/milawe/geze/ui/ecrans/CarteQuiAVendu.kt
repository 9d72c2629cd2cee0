/*
 * Draws the sales-by-seller part of a sales screen: an expanded card and a collapsed card showing
 * who sold in a period, plus a list of the items sold. Both cards take the same
 * `VendeurDeLaPeriode` list, the currently chosen name `personne` and a `surPersonne` callback, so
 * selection state lives with the caller. A tap passes a seller's name up, a reset passes null, and
 * the caller recomposes the cards with the new `personne`. `couleursDe` turns each seller's
 * `TeinteEquipe` into one palette, which the share bar, rows, chips and initials badges all read.
 * Share-bar widths are weighted by amount sold, while article bars are scaled against the
 * best-selling item.
 */
package tg.milawe.geze.ui.ecrans

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import tg.milawe.geze.domain.TeinteEquipe
import tg.milawe.geze.ui.theme.GezeTheme
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.Alignment
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.VendeurDeLaPeriode
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.getValue
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.foundation.layout.size
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.LineHeightStyle
import tg.milawe.geze.ui.composants.IcChevron
import tg.milawe.geze.ui.formatMontant
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.shape.CircleShape
import tg.milawe.geze.ui.initiales
import androidx.compose.foundation.layout.widthIn
import androidx.compose.ui.text.style.TextAlign
import java.util.Locale
import tg.milawe.geze.domain.ArticleVendu

/** Couleurs d'écriture de la carte et or de mise en avant. */
private val ECRIT = Color.White

/**
 * Secondary white at 0.76 alpha over the tinted seller backgrounds, used for ticket counts, credit
 * lines, share percentages and chip names, so they read as less important than the `ECRIT`
 * figures.
 */
private val ECRIT_DOUX = Color.White.copy(alpha = 0.76f)

/**
 * Marks the chosen seller, as both the border of a row or chip and the chevron colour. The 2.5 dp
 * border is drawn either way and is only transparent when not chosen, so selection changes a
 * colour and nothing else.
 */
private val OR_CHOISI = Color(0xFFD8B45E)

/** L'identité de TEINTE d'une équipe : la palette d'une personne vient de
 *  la clé [TeinteEquipe], toutes partageant le même voile blanc translucide
 *  et une écriture blanche. */
fun couleursDe(t: TeinteEquipe): CouleursPersonne {
    // The same translucent white veil is passed as the second argument of every palette, so the
    // tints differ only in their first and fourth colours.
    val voile = Color.White.copy(alpha = 0.2f)
    // The `when` is used as an expression with no `else`, so each `TeinteEquipe` constant needs
    // its own branch here; a new constant stops compilation until it gets one.
    return when (t) {
        TeinteEquipe.BLEU -> CouleursPersonne(Color(0xFF5B8FD0), voile, Color.White, Color(0xFF2F5F9E))
        TeinteEquipe.VERT -> CouleursPersonne(Color(0xFF3FA877), voile, Color.White, Color(0xFF1F7A50))
        TeinteEquipe.TERRE -> CouleursPersonne(Color(0xFFC8694B), voile, Color.White, Color(0xFFA5482F))
        TeinteEquipe.VIOLET -> CouleursPersonne(Color(0xFF8E6CC8), voile, Color.White, Color(0xFF6B4FA6))
        TeinteEquipe.GRIS -> CouleursPersonne(Color(0xFF8C8577), voile, Color.White, Color(0xFF5E584D))
    }
}

/** L'EN-TÊTE d'une sous-section — organise, ne gêne pas. */
@Composable
fun TitreSectionVentes(texte: String, modifier: Modifier = Modifier) = Text(
    text = texte,
    modifier = modifier,
    color = GezeTheme.couleurs.attenue,
    fontSize = 12.sp,
    fontWeight = FontWeight.Bold,
    letterSpacing = 1.44.sp,
    lineHeight = 15.sp,
    maxLines = 1,
)

/**
 * Carte « qui a vendu » : en-tête avec la période, barre des parts, une ligne
 * par vendeur, puis les boutons « Toute l'équipe » et « Replier ».
 */
@Composable
fun CarteQuiAVendu(
    lignes: List<VendeurDeLaPeriode>,
    personne: String?,
    motPeriode: String,
    devise: Devise,
    nouvelles: (String) -> Int,
    surPersonne: (String?) -> Unit,
    actualiser: (@Composable () -> Unit)?,
    surReplier: (() -> Unit)?,
) {
    // Theme colours are read once and reused for the card surface, its border, muted text and the
    // gold "Replier" link.
    val couleurs = GezeTheme.couleurs
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(20.dp))
            .background(couleurs.surface)
            .border(1.dp, couleurs.ligne, RoundedCornerShape(20.dp))
            .padding(start = 8.dp, top = 14.dp, end = 8.dp, bottom = 8.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // The title column takes weight 1, which pushes the optional `actualiser` slot to the
        // right edge and lets a long period word ellipsize instead of crowding it.
        Row(
            modifier = Modifier.padding(horizontal = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(2.dp),
            ) {
                TitreSectionVentes("QUI A VENDU")
                Text(
                    text = motPeriode,
                    color = couleurs.attenue,
                    fontSize = 13.sp,
                    lineHeight = 16.5.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
            // `actualiser` is a composable slot supplied by the caller; when it is null, the
            // header has only the title and period.
            actualiser?.invoke()
        }
        // An empty list replaces both the share bar and the seller rows with one message. The
        // "Toute l'équipe" and "Replier" controls below still depend only on `personne` and
        // `surReplier`.
        if (lignes.isEmpty()) {
            Text(
                text = "Personne n'a encore vendu sur cette période.",
                modifier = Modifier.padding(horizontal = 6.dp, vertical = 6.dp),
                color = couleurs.attenue,
                fontSize = 13.5.sp,
                lineHeight = 17.sp,
            )
        } else {
            // The expanded card gives the bar a 30 dp row, leaving room around the 20 dp
            // highlighted segment; the collapsed card uses 22 dp.
            BarreDesParts(lignes, personne, 30.dp, surPersonne, Modifier.padding(horizontal = 6.dp))
            Column(
                modifier = Modifier.padding(horizontal = 2.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // Every row derives its state from `personne`: the matching name is `choisie`, and
                // all others are pale only while someone is chosen. With sellers A, B and C and
                // `personne` = B, B gets the gold border and A and C drop to 0.55 alpha; with
                // `personne` null, all three are fully opaque. `nouvelles` is called once per row
                // with that seller's name.
                for (periode in lignes) {
                    // Quand une personne est choisie, les autres lignes sont atténuées.
                    LigneVendeur(
                        periode,
                        periode.nom == personne,
                        personne != null && periode.nom != personne,
                        nouvelles(periode.nom),
                        devise,
                    ) { surPersonne(periode.nom) }
                }
            }
        }
        // The reset button appears only while a seller is chosen and sends null, which the caller
        // treats as "whole team".
        if (personne != null) {
            BoutonCarte("Toute l'équipe", Modifier.padding(start = 6.dp, bottom = 4.dp)) {
                surPersonne(null)
            }
        }
        // The collapse link exists only when the caller gives `surReplier`. It is clipped before
        // `clickable` so the ripple keeps the rounded shape, and `heightIn(min = 40.dp)` comes
        // before the inner padding so the touch target is at least 40 dp tall.
        if (surReplier != null) {
            Text(
                text = "Replier ▴",
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(bottom = 4.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .clickable(onClickLabel = "Replier la carte") { surReplier() }
                    .heightIn(min = 40.dp)
                    .padding(horizontal = 14.dp, vertical = 10.dp),
                color = couleurs.or,
                fontSize = 14.sp,
                lineHeight = 17.5.sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}

// Passes a vendor's name to a callback.
private fun invokeWithNom(onNomChoisi: (String) -> Unit, periode: VendeurDeLaPeriode) {
    onNomChoisi(periode.nom)
}

// The collapsed card that lists the sellers of the period, with its title, period word,
// expand button and the rows of seller chips (two per row).
@Composable
fun CarteQuiAVenduRepliee(
    lignes: List<VendeurDeLaPeriode>,
    personne: String?,
    motPeriode: String,
    devise: Devise,
    surPersonne: (String?) -> Unit,
    surDeplier: () -> Unit,
) {
    // Same theme lookup as the expanded card; this card is tighter, with 10 dp side padding and 22
    // dp bar height.
    val couleurs = GezeTheme.couleurs
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(20.dp))
            .background(couleurs.surface)
            .border(1.dp, couleurs.ligne, RoundedCornerShape(20.dp))
            .padding(start = 10.dp, top = 12.dp, end = 10.dp, bottom = 10.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // Header row: title and period on the left, then the optional "Tous" reset and the expand
        // link on the right.
        Row(
            modifier = Modifier.padding(horizontal = 4.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Title and period share this weighted inner row, so the period word is what
            // ellipsizes when space runs short, while the buttons keep their full width.
            Row(modifier = Modifier.weight(1f), verticalAlignment = Alignment.CenterVertically) {
                TitreSectionVentes("QUI A VENDU")
                Spacer(modifier = Modifier.width(8.dp))
                Text(
                    text = motPeriode,
                    color = couleurs.attenue,
                    fontSize = 12.5.sp,
                    lineHeight = 15.5.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
            // The reset is shown only while a seller is chosen. `hauteur = 36` sits below
            // `BoutonCarte`'s 40 threshold, so it gets the smaller 10 dp corners and 10 dp side
            // padding.
            if (personne != null) {
                BoutonCarte("Tous", taille = 12.5f, hauteur = 36) { surPersonne(null) }
                Spacer(modifier = Modifier.width(4.dp))
            }
            // The expand link is clipped to 10 dp corners before `clickable`, then held to at
            // least 36 dp tall, to match the compact "Tous" button beside it.
            Text(
                text = "D\u00e9plier \u25be",
                modifier = Modifier.clip(RoundedCornerShape(10.dp)).clickable(
                    onClickLabel = "D\u00e9plier la carte",
                    onClick = surDeplier
                ).heightIn(min = 36.dp).padding(horizontal = 6.dp, vertical = 9.dp),
                color = couleurs.or,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 16.5.sp,
                maxLines = 1
            )
        }
        // Unlike the expanded card, an empty list shows no message here; the collapsed card is
        // then just its header.
        if (lignes.isNotEmpty()) {
            BarreDesParts(lignes, personne, 22.dp, surPersonne, Modifier.padding(horizontal = 4.dp))
            // Sellers are laid out two per row. With 5 sellers, `chunked(2)` gives rows of 2, 2
            // and 1 chips.
            lignes.chunked(2).forEach { rangee ->
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                    rangee.forEach { ligne ->
                        val selected = ligne.nom == personne
                        // Pale means another seller is chosen, the same rule as in the expanded
                        // rows.
                        val estime = personne != null && ligne.nom != personne
                        PastilleVendeur(
                            ligne,
                            selected,
                            estime,
                            devise,
                            Modifier.weight(1f)
                        ) { surPersonne(ligne.nom) }
                    }
                    // A lone chip in the last row is paired with an equal-weight spacer, so it
                    // keeps half the width instead of stretching across the card.
                    if (rangee.size == 1) Spacer(modifier = Modifier.weight(1f))
                }
            }
        }
    }
}

/**
 * Thickness of the chosen seller's segment. It still fits inside the 22 dp bar of the collapsed
 * card.
 */
private val HAUTEUR_BARRE_LARGE = 20.dp

/**
 * Thickness of every segment when not chosen, and of all segments when nobody is chosen.
 */
private val HAUTEUR_BARRE_REPOS = 12.dp

/**
 * La part de chacun dessinée en un trait horizontal : sa largeur est son poids dans le
 * chiffre, sa couleur son équipe. On y tape pour voir ses tickets.
 */
@Composable
private fun BarreDesParts(
    lignes: List<VendeurDeLaPeriode>,
    personne: String?,
    hauteur: Dp,
    surPersonne: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Segments sit 2 dp apart in one row; each segment's share of the remaining width follows from
    // its weight.
    val couleurs = GezeTheme.couleurs
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(hauteur),
        horizontalArrangement = Arrangement.spacedBy(2.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Only sellers with sales above zero get a segment, because `RowScope.weight` rejects a
        // weight that is not positive. With sales of 300 and 100, the two segments take 3/4 and
        // 1/4 of the width left after the 2 dp gap.
        lignes.filter { it.vendu > 0 }.forEach { vendeuse ->
            val laEnEvidence = vendeuse.nom == personne
            // La part mise en évidence s'épaissit.
            val epaisseur by animateDpAsState(
                targetValue = if (laEnEvidence) HAUTEUR_BARRE_LARGE else HAUTEUR_BARRE_REPOS,
                label = "part",
            )
            // The outer box fills the full bar height and carries the semantics and click, so the
            // touch target stays as tall as the bar even though the coloured trait inside is
            // thinner.
            Box(
                modifier = Modifier
                    .weight(vendeuse.vendu.toFloat())
                    .fillMaxHeight()
                    .semantics {
                        // Screen readers hear "Vous" for the current user, otherwise the seller's
                        // name, followed by the same share text the rows show, including "< 1 %"
                        // for tiny non-zero shares.
                        contentDescription =
                            "${if (vendeuse.estMoi) "Vous" else vendeuse.nom} : ${partLue(vendeuse)}"
                    }
                    .clickable(onClickLabel = "Voir ses tickets") {
                        // Tapping a segment selects that seller through the same callback the rows
                        // and chips use.
                        surPersonne(vendeuse.nom)
                    },
                contentAlignment = Alignment.Center,
            ) {
                // The visible trait is centred in its slot and animates between the two heights.
                // Its colour is the `trait` of the seller's team palette, dimmed to 0.45 alpha
                // when someone else is chosen.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(epaisseur)
                        .clip(RoundedCornerShape(4.dp))
                        .background(
                            couleursDe(vendeuse.teinte).trait.copy(
                                // On désigne qui l'on met en évidence en éteignant les autres.
                                alpha = if (personne == null || laEnEvidence) 1f else 0.45f
                            )
                        ),
                )
            }
        }
    }
}

/** Ligne d'un vendeur : rond, nom, tickets, montants et chevron. */
@Composable
private fun LigneVendeur(
    periode: VendeurDeLaPeriode,
    choisie: Boolean,
    pale: Boolean,
    nouvelles: Int,
    devise: Devise,
    surClic: () -> Unit,
) {
    // `personne` here is the seller's palette, not the chosen name; the card parameter of the same
    // name does not reach this function.
    val couleurs = GezeTheme.couleurs
    val personne = couleursDe(periode.teinte)
    // The current user is labelled "Vous" rather than by name, both on screen and in the content
    // description.
    val libelle = if (periode.estMoi) "Vous" else periode.nom
    // Modifier order matters here. Alpha is applied before clipping, so the whole row (border
    // included) fades when pale. The background and gold border follow the clip shape. `selected`
    // tells accessibility services which row is chosen, and the final padding insets only the
    // content.
    Row(
        Modifier
            .fillMaxWidth()
            .heightIn(min = 64.dp)
            .alpha(if (pale) 0.55f else 1f)
            .clip(RoundedCornerShape(14.dp))
            .background(personne.cadre)
            .border(2.5.dp, if (choisie) OR_CHOISI else Color.Transparent, RoundedCornerShape(14.dp))
            .semantics {
                contentDescription = "Voir les tickets de $libelle"
                selected = choisie
            }
            .clickable(onClickLabel = "Voir ses tickets", onClick = { surClic() })
            .padding(start = 10.dp, top = 8.dp, end = 6.dp, bottom = 8.dp),
        Arrangement.Start,
        Alignment.CenterVertically,
    ) {
        // A 42 dp initials badge with the team dot, larger than the 28 dp dotless badge on
        // collapsed chips.
        RondPersonne(periode, personne, 42, true)
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(1.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // `fill = false` lets the name take only the width it needs, so the "nouvelles"
                // badge sits right after a short name while a long name ellipsizes instead of
                // pushing the badge out.
                Text(
                    libelle,
                    Modifier.weight(1f, fill = false),
                    color = ECRIT,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    lineHeight = 20.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // The badge appears only for a positive count and switches to the singular at
                // exactly 1, e.g. 1 gives "1 nouvelle" and 3 gives "3 nouvelles".
                if (nouvelles > 0) {
                    Spacer(Modifier.width(7.dp))
                    Text(
                        if (nouvelles == 1) "1 nouvelle" else "$nouvelles nouvelles",
                        Modifier
                            .clip(RoundedCornerShape(5.dp))
                            .background(couleurs.carteOr)
                            .padding(horizontal = 6.dp, vertical = 2.dp),
                        color = Color(0xFF17140F),
                        fontSize = 10.sp,
                        fontWeight = FontWeight.ExtraBold,
                        lineHeight = 12.5.sp,
                        maxLines = 1,
                        style = TextStyle(
                            // Texte centré dans la hauteur de ligne, rognée des deux côtés.
                            lineHeightStyle = LineHeightStyle(
                                LineHeightStyle.Alignment.Center,
                                LineHeightStyle.Trim.Both,
                            ),
                        ),
                    )
                }
            }
            // Singular only for exactly one ticket; 0 gives "0 tickets".
            Text(
                if (periode.nbTickets == 1) "1 ticket" else "${periode.nbTickets} tickets",
                color = ECRIT_DOUX,
                fontSize = 12.5.sp,
                lineHeight = 15.5.sp,
                maxLines = 1,
            )
            // The credit line is added only when some of the seller's sales were on credit.
            if (periode.credit > 0) {
                Text(
                    "dont ${formatMontant(periode.credit, devise)} à crédit",
                    color = ECRIT_DOUX,
                    fontSize = 12.5.sp,
                    lineHeight = 15.5.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        Spacer(Modifier.width(8.dp))
        // The right column holds the amount and share. Tabular figures ("tnum") give every digit
        // the same width, so amounts line up from row to row.
        Column(horizontalAlignment = Alignment.End, verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(
                formatMontant(periode.vendu, devise),
                color = ECRIT,
                fontSize = 16.5.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 20.5.sp,
                maxLines = 1,
                style = TextStyle(
                    fontFeatureSettings = "tnum",
                ),
            )
            // The share comes from `partLue`, so a seller with sales whose rounded share is 0
            // reads "< 1 %" instead of "0 %".
            Text(
                partLue(periode),
                color = ECRIT_DOUX,
                fontSize = 12.5.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 15.5.sp,
                maxLines = 1,
            )
        }
        Spacer(Modifier.width(4.dp))
        // The chevron turns gold with the border when the row is chosen, otherwise it is a
        // 0.7-alpha white.
        IcChevron(Modifier.size(18.dp), if (choisie) OR_CHOISI else Color.White.copy(alpha = 0.7f))
    }
}

// Round badge with the person's initials; `point` adds a small dot at the bottom-end corner.
@Composable
private fun RondPersonne(
    periode: VendeurDeLaPeriode,
    personne: CouleursPersonne,
    taille: Int,
    point: Boolean,
) {
    // The outer box takes the circle's size. The dot is aligned bottom-end inside it and then
    // offset by 2 dp, so it overlaps the circle's edge.
    Box(contentAlignment = Alignment.TopStart) {
        Box(
            modifier = Modifier
                .size(taille.dp)
                .clip(CircleShape)
                .background(personne.rond),
            contentAlignment = Alignment.Center,
        ) {
            // Initials scale with the badge: the 42 dp row badge gets 15.12 sp and the 28 dp chip
            // badge 10.08 sp.
            Text(
                text = initiales(periode.nom),
                color = personne.texte,
                fontSize = (taille * 0.36f).sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
            )
        }
        // The dot is a 14 dp disc in the row's `cadre` colour. After 2.5 dp of inner padding it is
        // clipped again and filled with `trait`, leaving a 9 dp team-colour disc inside a ring
        // that matches the row background.
        if (point) {
            Box(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .offset(x = 2.dp, y = 2.dp)
                    .size(14.dp)
                    .clip(CircleShape)
                    .background(personne.cadre)
                    .padding(2.5.dp)
                    .clip(CircleShape)
                    .background(personne.trait),
            )
        }
    }
}

/** Bouton à bordure. */
@Composable
private fun BoutonCarte(
    texte: String,
    modifier: Modifier = Modifier,
    taille: Float = 14f,
    hauteur: Int = 40,
    surClic: () -> Unit,
) {
    val couleurs = GezeTheme.couleurs
    // `hauteur` drives the whole shape: the default 40 gives 12 dp corners and 14 dp side padding,
    // and any value below 40 (such as the 36 of "Tous") gives 10 dp corners and 10 dp padding. The
    // clip and the border use the same radius, so they stay aligned.
    Box(
        modifier = modifier
            .heightIn(min = hauteur.dp)
            .clip(RoundedCornerShape(if (hauteur < 40) 10.dp else 12.dp))
            .border(
                1.5.dp, couleurs.ligne,
                RoundedCornerShape(if (hauteur < 40) 10.dp else 12.dp),
            )
            .clickable(onClick = surClic)
            .padding(horizontal = if (hauteur < 40) 10.dp else 14.dp),
        contentAlignment = Alignment.Center,
    ) {
        // The label is one bold line at the caller's size, 14 sp by default.
        Text(texte, color = couleurs.encre2, fontSize = taille.sp, fontWeight = FontWeight.Bold, maxLines = 1)
    }
}

// Liste « ce qui est parti » de la carte des ventes : en-tête, message si vide,
// puis une ligne par article vendu.
@Composable
fun ListeCeQuiEstParti(articles: List<ArticleVendu>, qui: String?, devise: Devise) {
    val c = GezeTheme.couleurs
    // Largeur des barres : relative au top article, qui sert de référence.
    val top = (articles.maxOfOrNull { it.quantite } ?: 1).coerceAtLeast(1)
    // `top` above is the largest quantity, raised to at least 1, so the bar fractions below never
    // divide by zero, even for an empty list.
    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
        // En-tête de la liste et bilan du mouvement total.
        Row(
            Modifier.padding(start = 2.dp, end = 2.dp, top = 4.dp, bottom = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The optional seller name follows the title in gold, prefixed with " · ".
            TitreSectionVentes("CE QUI EST PARTI")
            // Le « qui », s'il est donné, en doré.
            qui?.let {
                Text(
                    " · $it", color = c.or, fontSize = 12.sp, lineHeight = 15.sp,
                    fontWeight = FontWeight.Bold, letterSpacing = 0.96.sp,
                    maxLines = 1,
                )
            }
            // The spacer pushes the total summary to the right end of the header.
            Spacer(Modifier.weight(1f))
            // Le bilan du mouvement sur la période : total sorti, petit et discret.
            if (articles.isNotEmpty()) {
                // `total` adds the quantities and `sortes` counts entries. Quantities 1203 and 3
                // give "1 206 articles · 2 sortes", with `nombre` grouping the digits; a total of
                // 1 gives the singular form.
                val total = articles.sumOf { it.quantite }
                val sortes = articles.size
                Text(
                    "${if (total == 1) "1 article" else "${nombre(total)} articles"} · " +
                        if (sortes == 1) "1 sorte" else "$sortes sortes",
                    color = c.attenue, fontSize = 12.5.sp, lineHeight = 15.5.sp,
                    maxLines = 1,
                )
            }
        }
        // Liste vide : rien n'est parti dans cette période.
        if (articles.isEmpty()) Text(
            "Rien n'est parti sur cette période.",
            color = c.attenue, fontSize = 14.5.sp, lineHeight = 18.sp,
            modifier = Modifier.padding(vertical = 16.dp, horizontal = 2.dp),
        )
        // One row per article, in the order given; no sorting happens here, so the caller decides
        // the order.
        articles.forEach { a ->
            Row(
                Modifier.fillMaxWidth().heightIn(min = 64.dp).padding(vertical = 6.dp, horizontal = 2.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // L'initiale de l'article : son repère, lue d'un coup d'œil.
                Box(
                    Modifier.size(42.dp).clip(RoundedCornerShape(12.dp))
                        .background(c.or.copy(alpha = 0.14f)),
                    contentAlignment = Alignment.Center,
                ) {
                    // The first two characters of the trimmed designation are uppercased with
                    // `Locale.ROOT`, so the result does not change with the device language. A
                    // blank designation leaves the box empty.
                    Text(
                        a.designation.trim().take(2).uppercase(Locale.ROOT),
                        color = c.or, fontSize = 14.sp, lineHeight = 17.5.sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                    )
                }
                // L'identité (nom, barre, contexte) est le bloc flexible : il
                // prend la place qui reste et se coupe proprement.
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    // The full designation is a single line and ellipsizes, because the weighted
                    // column only gets the space left after the badge and the quantity.
                    Text(
                        a.designation,
                        color = c.encre, fontSize = 16.sp, lineHeight = 20.sp, fontWeight = FontWeight.Bold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    // La barre : une piste qui dessine la part relative de ce qui est parti,
                    // garnie d'or.
                    Box(
                        Modifier.fillMaxWidth().height(6.dp).clip(RoundedCornerShape(3.dp)).background(c.fond2),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        // The filled width is `quantite / top`: with quantities 8, 4 and 2, the
                        // bars fill 100 %, 50 % and 25 % of the track, and a quantity of 0 draws
                        // an empty track.
                        Box(
                            Modifier.fillMaxWidth(fraction = a.quantite.toFloat() / top)
                                .height(6.dp)
                                .clip(RoundedCornerShape(3.dp))
                                .background(c.or),
                        )
                    }
                    // Le contexte : dans combien de tickets, et pour quel chiffre.
                    // Une ligne tronquée plutôt qu'un bloc qui se casse.
                    val contexte = if (a.nbTickets == 1) "1 ticket" else "${a.nbTickets} tickets"
                    // Ticket count with singular at exactly 1, then the article's sales figure
                    // formatted in the card's currency.
                    Text(
                        "dans $contexte · ${formatMontant(a.chiffre, devise)}",
                        color = c.attenue, fontSize = 12.5.sp, lineHeight = 15.5.sp,
                        maxLines = 1, overflow = TextOverflow.Ellipsis,
                    )
                }
                // La chiffre sortie : elle, ne rétrécit jamais (jamais tronquée) et
                // ancre le bord droit. min-width stricte : plus large, elle pousse
                // l'identité au lieu de la serrer.
                Text(
                    nombre(a.quantite), color = c.encre, fontSize = 22.sp, lineHeight = 27.5.sp,
                    textAlign = TextAlign.End,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    style = TextStyle(fontFeatureSettings = "tnum"),
                    modifier = Modifier.widthIn(min = 36.dp),
                )
            }
        }
    }
}

// Groups the digits in threes, separated by a narrow no-break space.
private fun nombre(n: Int): String = n.toString().reversed().chunked(3).joinToString("\u202F").reversed()

// A seller who sold something but whose share rounds to 0 is shown as "< 1 %".
private fun partLue(v: VendeurDeLaPeriode): String = if (v.part == 0 && v.vendu > 0) "< 1 %" else "${v.part} %"

// Draws a single seller's tile: a bordered, clickable card with the seller's name and the amount sold.
@Composable
private fun PastilleVendeur(
    periode: VendeurDeLaPeriode, choisie: Boolean, pale: Boolean, devise: Devise,
    modifier: Modifier = Modifier,
    surClic: () -> Unit
) {
    // The same palette lookup as the expanded row, so a seller keeps their team colours when the
    // card is collapsed.
    val p = couleursDe(periode.teinte)
    // The current user reads "Vous", as in the expanded row.
    val nom = if (periode.estMoi) "Vous" else periode.nom
    // The modifier chain mirrors `LigneVendeur`: fade, clip, tint, gold border when chosen, then
    // semantics and click. Here the accessibility text speaks of articles rather than tickets.
    Row(
        modifier = modifier
            .heightIn(min = 52.dp)
            .alpha(if (pale) 0.55f else 1f)
            .clip(RoundedCornerShape(12.dp))
            .background(p.cadre)
            .border(2.5.dp, if (choisie) OR_CHOISI else Color.Transparent, RoundedCornerShape(12.dp))
            .semantics(mergeDescendants = false) {
                contentDescription = "Voir les articles de $nom"
                selected = choisie
            }
            .clickable(onClickLabel = "Voir ses articles", onClick = surClic)
            .padding(6.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A smaller 28 dp badge without the team dot keeps the chip compact.
        RondPersonne(periode, p, 28, false)
        Spacer(Modifier.width(6.dp))
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // The name uses the softer white and ellipsizes when the half-width chip is narrow.
            Text(
                nom, color = ECRIT_DOUX, fontSize = 12.sp, fontWeight = FontWeight.Bold, lineHeight = 15.sp,
                maxLines = 1, overflow = TextOverflow.Ellipsis
            )
            // The amount is the brighter line and uses tabular figures, so chips side by side line
            // up.
            Text(
                formatMontant(periode.vendu, devise), color = ECRIT, fontSize = 13.5.sp, fontWeight = FontWeight.Bold,
                maxLines = 1, lineHeight = 17.sp, style = TextStyle(fontFeatureSettings = "tnum")
            )
        }
    }
}
