/*
 * Draws a full-width dark card with a gold gradient, a header row with the linked state, an
 * identity row (round initial badge, name, e-mail), and a wrapping row of seal chips followed by
 * an optional place counter. CarteGeze builds the layout and drives an infinite shine animation
 * whose horizontal position, as a fraction of the card width, is read inside a draw modifier.
 * Sceau maps each chip's tone to border, text and background colours. Places turns the list of
 * places into filled or dashed tokens and an "X SUR N" tally. All colours come from the shared
 * TeintesCarte palette.
 */
package tg.milawe.geze.ui.composants

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.keyframes
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.domain.Place
import tg.milawe.geze.ui.theme.Marque

/**
 * La carte numérique GÉZÉ, pleine largeur : en-tête, état de liaison, identité
 * (nom, e-mail), sceaux et places. Un éclat balaie la carte quand `brille` est
 * vrai et que la carte n'est pas `vide`.
 */
@Composable
fun CarteGeze(
    nom: String,
    email: String,
    relie: Boolean,
    sceaux: List<SceauCarte>,
    modifier: Modifier = Modifier,
    vide: Boolean = false,
    entete: String = "CARTE GÉZÉ",
    brille: Boolean = true,
    hauteur: androidx.compose.ui.unit.Dp = 206.dp,
    places: List<Place>? = null,
) {
    val forme = RoundedCornerShape(18.dp)
    // eclatX is null when the shine is off or the card is empty; the draw block checks for null,
    // so no band is drawn in that case. Otherwise the keyframes hold -0.6 for the first 4000 ms,
    // then sweep linearly to 1.6 over the last 3000 ms. Restart then jumps back to -0.6, so the 4
    // s hold is the pause between sweeps. Example: at 5500 ms the value is -0.6 + 0.5 × 2.2 = 0.5,
    // which puts the band mid-card.
    val eclatX = if (!brille || vide) null else rememberInfiniteTransition(label = "eclat").animateFloat(
        initialValue = -0.6f,
        targetValue = -0.6f,
        animationSpec = infiniteRepeatable(
            animation = keyframes {
                durationMillis = 7000
                // Départ en retrait (hors champ) → balayage jusqu'à +1,6 → retrait :
                // le délai est la durée où l'éclat ne passe pas.
                (-0.6f) at 0 using LinearEasing
                (-0.6f) at 4000 using LinearEasing   // pause de 4 s hors champ
                1.6f at 7000
            },
            repeatMode = androidx.compose.animation.core.RepeatMode.Restart,
        ),
        label = "eclat",
    ).value

    // Shadow comes before clip, so the shadow is drawn outside the rounded shape and is not cut
    // off. Clip comes before background, so the gradient takes the rounded corners. The same clip
    // trims the oversized watermark slot pushed past the bottom-right corner.
    Box(
        modifier
            .fillMaxWidth()
            .height(hauteur)
            .shadow(14.dp, forme)
            .clip(forme)
            .background(Brush.linearGradient(listOf(TeintesCarte.haut, TeintesCarte.milieu, TeintesCarte.bas)))
            .border(1.dp, TeintesCarte.or.copy(alpha = 0.3f), forme)
            // Faux éclat : une bande diagonale qui balaie la carte.
            .drawWithContent {
                // Children are drawn first so the shine band is painted over the text and chips
                // rather than under them.
                drawContent()
                if (eclatX != null) {
                    // The band runs from x to x + 0.45 × width. Example: on a 300 px card at -0.6,
                    // x = -180 and the band ends at -45, fully off the left edge. At 1.6, x = 480,
                    // past the right edge. The card is therefore empty of shine at both ends of
                    // the cycle.
                    val x = size.width * eclatX
                    drawRect(
                        Brush.linearGradient(
                            colors = listOf(
                                Color(0x00FFECBE),
                                Color(0x26FFECBE),
                                Color(0x00FFECBE),
                            ),
                            start = Offset(x, 0f),
                            end = Offset(x + size.width * 0.45f, size.height * 0.25f),
                        ),
                    )
                }
            },
    ) {
        // Fente en filigrane dans l'angle bas-droit de la carte.
        Fente(
            Modifier
                .align(Alignment.BottomEnd)
                .offset(x = 14.dp, y = 34.dp)
                .size(86.dp, 172.dp)   // ratio 1:2
                .alpha(0.09f),
            TeintesCarte.or,
        )
        // The Column is bounded by the box height, so the weighted spacer below can take up the
        // leftover vertical room.
        Column(Modifier.padding(horizontal = 18.dp, vertical = 16.dp)) {
            // En-tête : fente dorée + libellé ; état de liaison à droite.
            Row(verticalAlignment = androidx.compose.ui.Alignment.CenterVertically) {
                Fente(Modifier.size(9.dp, 18.dp), TeintesCarte.or)
                Spacer(Modifier.width(8.dp))
                Text(
                    entete,
                    color = TeintesCarte.attenue,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = 2.sp,
                )
                // The weighted spacer absorbs the free width, pushing the link state to the right
                // edge of the header.
                Spacer(Modifier.weight(1f))
                // The linked state shows the icon and "relié"; the unlinked state shows only "non
                // reliée" in the dimmer tint.
                if (relie) {
                    IcGoogleG(Modifier.size(14.dp))
                    Spacer(Modifier.width(5.dp))
                    Text("relié", color = TeintesCarte.attenue, fontSize = 11.sp)
                } else {
                    Text("non reliée", color = TeintesCarte.eteint, fontSize = 11.sp)
                }
            }

            // This spacer takes the height left over between the header and the lower rows, so
            // identity and seals sit at the bottom of the card whatever `hauteur` is.
            Spacer(Modifier.weight(1f))

            // Identité : pastille initiale (ou silhouette si vide) + nom / email.
            Row(verticalAlignment = androidx.compose.ui.Alignment.CenterVertically) {
                // An empty card gets only a thin outlined circle; a filled card gets a solid
                // light-gold disc. The clip keeps both inside the circle.
                Box(
                    Modifier
                        .size(46.dp)
                        .clip(CircleShape)
                        .then(
                            if (vide) Modifier.border(1.5f.dp, TeintesCarte.attenue.copy(alpha = 0.6f), CircleShape)
                            else Modifier.background(TeintesCarte.orClair)
                        ),
                    contentAlignment = androidx.compose.ui.Alignment.Center,
                ) {
                    if (vide) {
                        IcPersonne(Modifier.size(20.dp), TeintesCarte.attenue)
                    } else {
                        // The badge shows the first non-blank character of the name, uppercased.
                        // Example: "  ama" gives "A", while a blank name gives "?".
                        Text(
                            nom.trim().take(1).uppercase().ifEmpty { "?" },
                            color = TeintesCarte.encre,
                            fontSize = 21.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = FontFamily.Serif,
                        )
                    }
                }
                Spacer(Modifier.width(12.dp))
                Column {
                    // When the card is empty, the name is drawn italic in the dim tint; otherwise
                    // it uses `ink`, the text colour for the dark background. It is cut to one
                    // line.
                    Text(
                        nom,
                        color = if (vide) TeintesCarte.eteint else TeintesCarte.ink,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = FontFamily.Serif,
                        fontStyle = if (vide) FontStyle.Italic else FontStyle.Normal,
                        maxLines = 1,
                    )
                    Text(email, color = TeintesCarte.attenue, fontSize = 12.sp, maxLines = 1)
                }
            }

            Spacer(Modifier.height(12.dp))

            // Sceaux, puis places s'il y en a.
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // Chips keep list order and wrap onto new lines with 6 dp gaps. The place counter,
                // when present, flows as one more chip after the last seal.
                sceaux.forEach { Sceau(it) }
                // A null or empty list adds no counter, so "0 SUR 0" is never shown.
                if (!places.isNullOrEmpty()) Places(places)
            }
        }
    }
}

/** Teintes de la carte : un fond de nuit et l'or, les mêmes en jour et en nuit. */
private object TeintesCarte {
    /**
     * `haut`, `milieu` and `bas` are the three gradient stops from top-left to bottom-right.
     * `encre` is the text colour on `orClair`, while `ink` is used for the name on the dark
     * background.
     */
    val haut = Color(0xFF2A241B)
    val milieu = Marque.Nuit
    val bas = Color(0xFF0A0806)
    val or = Marque.OrVif
    val orClair = Color(0xFFE8CB85)
    /** Texte posé sur [orClair]. */
    val encre = Marque.Encre
    val ink = Marque.NuitTxt
    val attenue = Color(0xFFC9BFA6)
    val eteint = Color(0xFF8A8170)
}

@Composable
private fun Sceau(carte: SceauCarte) {
    val forme = RoundedCornerShape(5.dp)
    // The Triple is unpacked in the order border, text colour, background. Only AMBRE has a
    // visible fill; the other tones are outlined on a transparent background.
    val (bord, texte, fond) = when (carte.ton) {
        TonSceau.OR -> Triple(TeintesCarte.or.copy(alpha = 0.6f), TeintesCarte.or, Color.Transparent)
        TonSceau.AMBRE -> Triple(Color(0xFFD9A441), Color(0xFFF2C872), Color(0x29D9A441))
        TonSceau.GRIS -> Triple(TeintesCarte.attenue.copy(alpha = 0.35f), TeintesCarte.eteint, Color.Transparent)
        // Bordure claire plus opaque que GRIS.
        TonSceau.CLAIR -> Triple(TeintesCarte.attenue.copy(alpha = 0.55f), TeintesCarte.attenue, Color.Transparent)
    }
    // Padding is applied after the border, so it adds space inside the outline around the one-line
    // label.
    Text(
        carte.texte,
        modifier = Modifier
            .clip(forme)
            .background(fond)
            .border(1.dp, bord, forme)
            .padding(horizontal = 7.dp, vertical = 4.dp),
        color = texte,
        fontSize = 10.5.sp,
        fontWeight = FontWeight.Bold,
        letterSpacing = 0.5.sp,
        maxLines = 1,
    )
}

/**
 * Jetons or après les sceaux : remplis = PRISE, contour pointillé sinon,
 * suivis du compte « X SUR N ».
 */
@Composable
private fun Places(places: List<Place>) {
    val forme = RoundedCornerShape(5.dp)
    // Only PRISE entries count as taken. Example: [PRISE, other, PRISE] gives prises = 2, and the
    // label reads "2 SUR 3".
    val prises = places.count { it == Place.PRISE }
    Row(
        modifier = Modifier
            .clip(forme)
            .border(1.dp, TeintesCarte.or.copy(alpha = 0.6f), forme)
            .padding(horizontal = 7.dp, vertical = 3.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Tokens follow list order, and the 3 dp gap is added only before the second token onward,
        // so there is no leading gap.
        places.forEachIndexed { i, place ->
            if (i > 0) Spacer(Modifier.width(3.dp))
            val jeton = RoundedCornerShape(2.5.dp)
            val taille = Modifier.size(width = 9.dp, height = 14.dp)
            if (place == Place.PRISE) {
                Box(taille.clip(jeton).background(TeintesCarte.or))
            } else {
                // Untaken places are drawn as a dashed rounded outline in a draw block. The dash
                // pattern is 2 dp on and 1.6 dp off, converted to pixels for the current density.
                Box(taille.drawWithContent {
                    drawRoundRect(
                        color = TeintesCarte.or.copy(alpha = 0.75f),
                        cornerRadius = CornerRadius(2.5.dp.toPx()),
                        style = Stroke(
                            width = 1.3.dp.toPx(),
                            pathEffect = PathEffect.dashPathEffect(
                                floatArrayOf(2.dp.toPx(), 1.6.dp.toPx()),
                            ),
                        ),
                    )
                })
            }
        }
        // A fixed 6 dp gap separates the last token from the tally text.
        Spacer(Modifier.width(6.dp))
        Text(
            "$prises SUR ${places.size}",
            color = TeintesCarte.or,
            fontSize = 10.5.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 0.5.sp,
            maxLines = 1,
        )
    }
}
