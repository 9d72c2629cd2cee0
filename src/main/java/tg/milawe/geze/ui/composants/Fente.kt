package tg.milawe.geze.ui.composants

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.EaseOut
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathMeasure
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn

/**
 * Le montant d'une serrure, dessiné comme une fermeture éclair : un axe en S
 * avec des dents le long de la fente.
 *
 * [Fente] ne possède AUCUNE constante de couleur — tout vient en paramètre
 * de l'appelant.
 */

// Toutes coordonnées concrètes divisées par ces dimensions.
private const val VP_H = 48f
private const val VP_L = 24f

// Dents le long des fentes : (point d'attache, inclinaison) en coordonnées
// du viewport 24×48.
private val DENTS = listOf(
    Offset(9.4f, 9.5f) to Offset(-4.4f, 0.9f),
    Offset(14.6f, 14.5f) to Offset(4.4f, 0.7f),
    Offset(9.0f, 19.5f) to Offset(-4.6f, 0.4f),
    Offset(15.0f, 24.5f) to Offset(4.6f, 0.1f),
    Offset(9.0f, 29.5f) to Offset(-4.6f, -0.2f),
    Offset(14.8f, 34.5f) to Offset(4.4f, -0.6f),
    Offset(9.4f, 39.0f) to Offset(-4.2f, -0.8f),
)

// L'axe en S de la fente, reparti sur les deux branches.
private fun ligneS(sx: Float, sy: Float): Path = Path().apply {
    // The S runs from y 4 to 44 and crosses x 12 at y 24, centred in the viewport.
    moveTo(12f * sx, 4f * sy)
    cubicTo(10f * sx, 11f * sy, 14.2f * sx, 17f * sy, 12f * sx, 24f * sy)
    cubicTo(9.8f * sx, 31f * sy, 14.2f * sx, 37f * sy, 12f * sx, 44f * sy)
}

private fun DrawScope.dessinerDent(
    index: Int,
    sx: Float,
    sy: Float,
    couleur: Color,
    epaisseur: Float,
) {
    // index must lie within DENTS.indices.
    val (point, inclinaison) = DENTS[index]
    drawLine(
        color = couleur,
        start = Offset(point.x * sx, point.y * sy),
        end = Offset((point.x + inclinaison.x) * sx, (point.y + inclinaison.y) * sy),
        strokeWidth = epaisseur,
        cap = StrokeCap.Round,
    )
}

/**
 * Une fente métallique montante. Purement décorative.
 */
@Composable
fun Fente(
    modifier: Modifier = Modifier,
    couleur: Color,
    graisse: Float = 3f,
) = Canvas(modifier) {
    // sx and sy are independent, so a canvas not in a 1:2 ratio stretches the drawing.
    val sx = size.width / VP_L
    val sy = size.height / VP_H
    // Thickness scales with width only. graisse is in viewport units, so the default 3 on a 24 px
    // wide canvas gives 3 px.
    val epaisseur = graisse * sx
    drawPath(
        ligneS(sx, sy),
        color = couleur,
        style = Stroke(width = epaisseur, cap = StrokeCap.Round),
    )
    for (i in DENTS.indices) dessinerDent(i, sx, sy, couleur, epaisseur * 0.7f)
}

/**
 * Quand [masque] est vrai, efface la sémantique et la remplace par la seule
 * description « Montant masqué » ; sinon renvoie le modificateur inchangé.
 *
 * Usage: Fente(modifier = Modifier.masquerAuxLecteurs(true))
 * Usage: Fente(modifier = Modifier.masquerAuxLecteurs(false))
 */
fun Modifier.masquerAuxLecteurs(masque: Boolean): Modifier =
    if (masque) clearAndSetSemantics { contentDescription = "Montant masqué" }
    else this

/**
 * Une rangée de fentes.
 *
 * @param couleur Couleur des fentes.
 * @param nombre Clamped à min(1) — minimum garantit au moins une fente rendue.
 */
@Composable
fun MasqueFentes(
    couleur: Color,
    hauteur: Dp = 18.dp,
    nombre: Int = 3,
    modifier: Modifier = Modifier,
) = Row(
    modifier = modifier,
    // Espacement proportionnel à la hauteur des fentes.
    
    horizontalArrangement = Arrangement.spacedBy(hauteur / 5f),
    verticalAlignment = Alignment.CenterVertically,
) {
    // Nombre de fentes rendues (clampé ≥ 1 pour garantir au moins une fente visible malgré nombre négatif/nul passé par l'appelant).
    
    val n = nombre.coerceAtLeast(1)
    // Création de n fentes (clampé) dans une seule Row.
    
    repeat(n) { Fente(Modifier.size(hauteur / 2, hauteur), couleur) }
}

/**
 * La fermeture éclair se TISSE selon [progression], qui va de 0 (montant nu)
 * à 1 (montant complet) : le montant se dessine d'abord (45 premiers % de
 * l'intervalle), puis les dents lèvent une à une dans la foulée — mais dans
 * les DEUX sens : animée à l'envers (de 1 vers 0), elle est la fermeture de
 * SORTIE, le montant qui reprend ses dents en coulissant.
 */
@Composable
fun FenteNaissance(
    progression: Float,
    modifier: Modifier = Modifier,
    couleur: Color,
) = Canvas(modifier) {
    val sx = size.width / VP_L
    val sy = size.height / VP_H
    // Fixed at 3, the same as Fente's default graisse, so both draw the same weight.
    val epaisseur = 3f * sx

    // Le montant se dessine (45 premiers % de l'intervalle, easing
    // décélérant) — tracé partiel via PathMeasure, qui suit les deux
    // branches du S en s'arrêtant à la longueur voulue.
    val montant = (progression / 0.45f).coerceIn(0f, 1f)
    // At progression 0 nothing is drawn, so the upright stays bare.
    if (montant > 0f) {
        val cheminComplet = ligneS(sx, sy)
        // A fully drawn upright reuses the whole path and skips the measuring.
        val file = if (montant >= 1f) cheminComplet else PathMeasure().run {
            setPath(cheminComplet, false)
            val partiel = Path()
            // The eased length is measured along the whole S, so the stroke crosses from the upper
            // branch into the lower one without a break.
            getSegment(0f, length * EaseOut.transform(montant), partiel, true)
            partiel
        }
        drawPath(
            path = file,
            color = couleur,
            style = Stroke(width = epaisseur, cap = StrokeCap.Round),
        )
    }

    // Les dents apparaissent une à une sur les 55 % restants, en se chevauchant.
    val dents = (((progression - 0.45f) / 0.55f).coerceIn(0f, 1f))
    val part = 1f / DENTS.size
    for (i in DENTS.indices) {
        // Each tooth starts at i·part·0.85 and takes a full part to rise, so teeth overlap. With 7
        // teeth, part ≈ 0.143: tooth 3 rises from dents ≈ 0.364 to 0.507, and the last is complete
        // at ≈ 0.871, before dents reaches 1.
        val levee = (((dents - i * part * 0.85f) / part).coerceIn(0f, 1f))
        if (levee > 0f) {
            // Multiplying by levee fades each tooth in while keeping the caller's own alpha as the
            // ceiling.
            dessinerDent(i, sx, sy, couleur.copy(alpha = couleur.alpha * levee), epaisseur * 0.7f)
        }
    }
}

/**
 * La progression monte de 0 à 1 une seule fois après la première
 * composition — le tissage — en [dureeMillis] millisecondes.
 */
@Composable
fun rememberProgressionNaissance(dureeMillis: Int = 1600): Float {
    val progression = remember { Animatable(0f) }
    // The Unit key runs this once while the composable stays in composition. A new dureeMillis
    // does not restart it.
    LaunchedEffect(Unit) {
        progression.animateTo(1f, tween(dureeMillis))
    }
    // Reading value here recomposes the caller on every animation frame.
    return progression.value
}
