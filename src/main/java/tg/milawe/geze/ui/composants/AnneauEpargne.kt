package tg.milawe.geze.ui.composants

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import kotlin.math.max

import tg.milawe.geze.ui.theme.GezeTheme
import tg.milawe.geze.ui.theme.Marque

/** Teintes d’épargne d’un mode : or du texte, fond doré, texte posé sur l’or et piste de l’anneau. */
data class TeintesEpargne(
    val orTexte: Color,
    val orFond: Color,
    val surOr: Color,
    val piste: Color,
) {
    companion object {
        /** Or de l’arc de l’anneau, le même en jour et en nuit. */
        val orAnneau = Color(0xFFD9A94B)
        /** Or posé sur le bandeau de nuit. */
        val orVif = Marque.OrVif
    }
}

/** Teintes d’épargne selon le mode clair/sombre. */
@Composable
internal fun teintesEpargne(): TeintesEpargne {
    val c = GezeTheme.couleurs
    return if (c.sombre) {
        // The fourth argument is passed by position after named ones, so it must stay in the
        // fourth parameter's place.
        TeintesEpargne(
            orTexte = Marque.OrVif,
            orFond = Marque.OrVif.copy(alpha = 0.16f),
            surOr = c.fond,
            c.ligne,
        )
    } else {
        TeintesEpargne(
            orTexte = Color(0xFF7A5A1C),
            orFond = Color(0xFFF5EAD0),
            surOr = Color(0xFFFFFDF6),
            Color(0xFFE6DCC6),
        )
    }
}

/** Fond du dessin de l’objectif selon le mode clair/sombre. */
@Composable
internal fun fondDeDessin(): Color =
    if (GezeTheme.couleurs.sombre) GezeTheme.couleurs.fondClair else GezeTheme.couleurs.fond2

/**
 * Anneau CIRCULAIRE de progression d’une cagnotte : une piste mince puis un arc doré qui se remplit au
 * prorata de [part] (0→1), depuis le haut dans le sens horaire.
 * Le contenu centré ([contenu]) est posé sur un disque de la couleur [interieur], ce qui
 * découpe l’intérieur de l’anneau.
 */
@Composable
fun AnneauEpargne(
    part: Float,
    taille: Dp,
    epaisseur: Dp,
    piste: Color,
    interieur: Color,
    modifier: Modifier = Modifier,
    contenu: @Composable () -> Unit,
) {
    // The inner disc comes after the Canvas, so it paints over the ring's centre. Its diameter is
    // the size minus both stroke widths, which puts its edge on the ring's inner edge. For
    // example, 120 dp with a 10 dp stroke gives a 100 dp disc.
    Box(modifier.size(taille), contentAlignment = Alignment.Center) {
        // The radius is measured to the middle of the stroke, so the stroke stays inside the
        // canvas. For example, a 100 px canvas with a 10 px stroke gives a radius of 45, and the
        // stroke spans 40 to 50 px from the centre.
        Canvas(
            modifier = Modifier.size(taille),
            onDraw = {
                val eparPx = epaisseur.toPx()
                val rayon = (size.minDimension - eparPx) / 2f
                // Piste de fond (anneau complet).
                drawCircle(color = piste, radius = rayon, style = Stroke(width = eparPx))
                // Arc de remplissage, depuis le haut (-90°) dans le sens horaire.
                val balayage = 360f * part.coerceIn(0f, 1f)
                if (balayage > 0f) {
                    // The arc is drawn after the track so it sits on top. Because part is clamped,
                    // values below 0 draw nothing and values above 1 draw a full ring.
                    drawArc(
                        color = TeintesEpargne.orAnneau,
                        startAngle = -90f,
                        sweepAngle = balayage,
                        useCenter = false,
                        topLeft = Offset(center.x - rayon, center.y - rayon),
                        size = Size(rayon * 2, rayon * 2),
                        style = Stroke(width = eparPx, cap = StrokeCap.Round),
                    )
                }
            },
        )
        // Intérieur : découpe le centre de l’anneau et y pose le contenu.
        Box(
            modifier = Modifier
                .size(taille - epaisseur * 2)
                .clip(CircleShape)
                .background(interieur),
            contentAlignment = Alignment.Center,
        ) {
            contenu()
        }
    }
}

/**
 * Anneau découpé en [morceaux] segments égaux, séparés par un petit espace, depuis le haut dans le
 * sens horaire.
 */
@Composable
fun AnneauMorceaux(
    morceaux: Int,
    taille: Dp,
    epaisseur: Dp,
    couleur: Color,
    modifier: Modifier = Modifier,
) {
    // A count of zero or less draws nothing and also avoids dividing 360 by zero. Each segment
    // takes its step minus a 2.2° gap, but never less than 55% of the step. For example, 12
    // segments give a step of 30° and arcs of 27.8°. Above about 73 segments, the step drops below
    // 4.9° and the gap becomes 45% of the step. With 200 segments, that is a step of 1.8° and arcs
    // of 0.99°.
    Canvas(
        modifier = modifier.size(taille),
        onDraw = {
            if (morceaux <= 0) return@Canvas
            val eparPx = epaisseur.toPx()
            val rayon = (size.minDimension - eparPx) / 2f
            val pas = 360f / morceaux
            val ouverture = max(0.55f * pas, pas - 2.2f) // écart d’au plus 2,2° entre deux segments
            repeat(morceaux) { i ->
                drawArc(
                    color = couleur,
                    startAngle = -90f + i * pas,
                    sweepAngle = ouverture,
                    useCenter = false,
                    topLeft = Offset(center.x - rayon, center.y - rayon),
                    size = Size(rayon * 2, rayon * 2),
                    style = Stroke(width = eparPx),
                )
            }
        },
    )
}

/**
 * Visage d’un objectif : la PHOTO recadrée en cercle si elle existe, sinon son dessin.
 */
@Composable
fun VisageObjectif(dessin: String, photo: ImageBitmap?, tailleDessin: Dp, taillePhoto: Dp, modifier: Modifier = Modifier) {
    // A photo always wins over the drawing and uses taillePhoto. Crop fills the circle even when
    // the bitmap is not square.
    if (photo != null) {
        Image(
            bitmap = photo,
            contentDescription = null,
            modifier = modifier.size(taillePhoto).clip(CircleShape),
            contentScale = ContentScale.Crop,
        )
    } else {
        DessinObjectif(dessin, modifier.size(tailleDessin))
    }
}

/** Petit libellé de section de l’écran Épargner (lettres espacées). */
@Composable
internal fun SectionEpargne(texte: String, modifier: Modifier = Modifier) {
    Text(
        texte,
        color = GezeTheme.couleurs.attenue,
        fontSize = 12.sp,
        fontWeight = FontWeight.ExtraBold,
        letterSpacing = 0.72.sp,
        modifier = modifier,
    )
}

/** Puce de choix : sélectionnée en doré. */
@Composable
internal fun PuceEpargne(
    texte: String,
    choisie: Boolean,
    surClic: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val c = GezeTheme.couleurs
    val t = teintesEpargne()
    // Padding comes after clicNomme, so the whole pill, padding included, is clickable. The clip
    // comes first so the background and click area follow the rounded shape.
    Box(
        modifier = modifier
            .heightIn(min = 44.dp) // cible tactile ≥ 44 dp
            .clip(RoundedCornerShape(12.dp))
            .border(1.5.dp, if (choisie) t.orTexte else c.ligne, RoundedCornerShape(12.dp))
            .background(if (choisie) t.orFond else c.surface)
            .clicNomme(texte, surClic = surClic)
            .padding(horizontal = 14.dp),
        contentAlignment = Alignment.Center,
    ) {
        // Tabular figures give every digit the same width, so numeric chips keep steady widths.
        Text(
            texte,
            color = if (choisie) t.orTexte else c.encre,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            style = TextStyle(fontFeatureSettings = "tnum"),
        )
    }
}

/** Rangée de puces qui passe à la ligne si besoin ; la valeur [choisie] est mise en doré. */
@Composable
fun <T> PucesEpargne(
    valeurs: List<T>,
    choisie: T,
    texte: (T) -> String,
    surChoix: (T) -> Unit,
    modifier: Modifier = Modifier,
) {
    FlowRow(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The highlight uses equality, so a choisie absent from valeurs highlights no chip. Every
        // value equal to it is highlighted.
        valeurs.forEach { v ->
            PuceEpargne(texte(v), v == choisie, { surChoix(v) })
        }
    }
}

/** Bouton d’action pleine largeur de l’écran Épargner. [actif] = doré. */
@Composable
internal fun BoutonEpargne(texte: String, actif: Boolean = true, modifier: Modifier = Modifier, surClic: () -> Unit) {
    val c = GezeTheme.couleurs
    val t = teintesEpargne()
    val forme = RoundedCornerShape(16.dp)
    // The shadow is applied before the clip, so it is drawn outside the rounded shape instead of
    // being cut off.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = 54.dp)
            .let { base ->
                // En mode clair, le bouton actif porte une ombre dorée ; en sombre, le remplissage or suffit.
                if (actif && !c.sombre) {
                    base.shadow(elevation = 6.dp, shape = forme, ambientColor = t.orTexte, spotColor = t.orTexte)
                } else {
                    base
                }
            }
            .clip(forme)
            .background(if (actif) t.orTexte else c.surface)
            .let { if (actif) it else it.border(1.dp, c.ligne, forme) }
            .clicNomme(texte, actif, surClic),
        contentAlignment = Alignment.Center,
    ) {
        // The inactive button loses its gold fill, gains a border and uses the muted text colour.
        Text(
            texte,
            color = if (actif) t.surOr else c.attenue,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(horizontal = 18.dp),
        )
    }
}

/** Bouton CLAIR (bordure fine, fond neutre) de l’écran Épargner. */
@Composable
internal fun BoutonClairEpargne(texte: String, modifier: Modifier = Modifier, surClic: () -> Unit) {
    val c = GezeTheme.couleurs
    val forme = RoundedCornerShape(16.dp)
    Box(
        modifier = modifier
            .heightIn(min = 48.dp)
            .clip(forme)
            .border(1.5.dp, c.ligne, forme)
            .background(c.surface)
            .clicNomme(texte, surClic = surClic)
            .padding(horizontal = 18.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(texte, color = c.encre, fontSize = 15.sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * Pastille cadenas suivie d’un texte. Sur le bandeau ([surBandeau]) elle n’a qu’une bordure translucide,
 * ailleurs un fond léger ; sa teinte dépend de [casse] et du mode clair/sombre.
 */
@Composable
fun PastilleCadenas(
    texte: String,
    surBandeau: Boolean,
    modifier: Modifier = Modifier,
    casse: Boolean = false,
) {
    val c = GezeTheme.couleurs
    val t = teintesEpargne()
    // Broken (casse) takes priority over the banner case, and the combined case is tested first.
    val teinte = when {
        casse && surBandeau -> c.carteSortie
        casse -> if (c.sombre) c.sortie else Color(0xFF8F3F2C)
        surBandeau -> TeintesEpargne.orVif
        else -> t.orTexte
    }
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(5.dp))
            .then(
                if (surBandeau) {
                    // On the banner there is only a 45% alpha border and no fill. Elsewhere,
                    // broken uses a 12% alpha fill of the tint, and the default uses the gold
                    // background.
                    Modifier.border(1.dp, teinte.copy(alpha = 0.45f), RoundedCornerShape(5.dp))
                } else {
                    Modifier.background(
                        if (casse) teinte.copy(alpha = 0.12f) else t.orFond,
                    )
                },
            )
            .padding(horizontal = 9.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon and the text share the same tint.
        IcCadenas(Modifier.size(15.dp), teinte)
        Spacer(Modifier.width(6.dp))
        Text(texte, color = teinte, fontSize = 12.5.sp, fontWeight = FontWeight.Bold)
    }
}
