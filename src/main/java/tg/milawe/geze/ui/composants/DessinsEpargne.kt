/*
 * Draws the savings-goal pictures on a Compose Canvas in a fixed 48-unit grid that grille48 scales
 * to the canvas. DessinObjectif picks one picture by key, and IlEpargne draws a single fixed
 * picture. Both build pictures from the small helpers here, painting layers in call order so later
 * layers cover earlier ones. Right-side shading comes from a darker colour laid over part of a
 * shape by droite, demiRond or a second forme. Path strings are parsed once and kept in a
 * file-level cache shared by every drawing.
 */
package tg.milawe.geze.ui.composants

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.scale
import androidx.compose.ui.graphics.vector.PathParser

import kotlin.collections.HashMap

/**
 * Dessins vectoriels d'objectifs d'épargne.
 *
 * Tous les dessins se développent sur une grille implicite de 48 × 48,
 * mise à l'échelle selon la taille réelle du composable :
 *
 * ```
 * DessinObjectif(cle = "moto", modifier = Modifier.size(64.dp))
 * ```
 *
 * Chaque dessin tient le même répertoire de formes : un volume simple
 * (dessus ou demi-teinte), des accents or, un ombrage au sol.
 * Identifiés par leur clé.
 */

val DESSINS_OBJECTIFS = listOf(
    "moto", "telephone", "ordinateur", "etudes",
    "maison", "commerce", "voyage", "fete",
)

/**
 * Keys match DESSINS_OBJECTIFS; looking up any other key returns null.
 */
val NOMS_DESSINS = mapOf(
    "moto" to "Moto", "telephone" to "Téléphone", "ordinateur" to "Ordinateur",
    "etudes" to "Études", "maison" to "Maison", "commerce" to "Commerce",
    "voyage" to "Voyage", "fete" to "Fête",
)

// Palette fixe : les dessins ne suivent pas le thème.
private val Nuit = Color(0xFF3A3226)
/**
 * The colour named with a trailing 2 is laid over the right part of a shape drawn in its base
 * colour, giving the half-tone volume.
 */
private val Nuit2 = Color(0xFF2A241B)
private val Ivoire = Color(0xFFF3EFE4)
private val Or = Color(0xFFD9A94B)
private val Or2 = Color(0xFFC2933C)
private val Brun = Color(0xFF8A6A28)
private val Brun2 = Color(0xFF6B5220)
private val Vert = Color(0xFF3E8E62)
private val Vert2 = Color(0xFF2A6E4C)
private val Terre = Color(0xFFB0523B)
private val Terre2 = Color(0xFF8E4230)
private val TerreClair = Color(0xFFC96F4E)
private val Beige = Color(0xFFE9E3D6)
private val Beige2 = Color(0xFFDFD8C8)
private val Gris = Color(0xFF9A9284)
private val Gris2 = Color(0xFF7F776A)

/**
 * Keyed by the full path string. droite and demiRond build their strings from their numbers, so
 * each distinct geometry adds one entry, and nothing removes entries.
 */
private val chemins = HashMap<String, Path>()
/**
 * getOrPut parses a string only the first time it is seen; later redraws reuse the same Path.
 */
private fun chemin(d: String) = chemins.getOrPut(d) { PathParser().parsePathString(d).toPath() }

/** Exécute [bloc] dans une grille 48 × 48 unités, homothétique, depuis le coin haut-gauche. */
private fun DrawScope.grille48(bloc: DrawScope.() -> Unit) {
    // minDimension keeps the grid square on a non-square canvas; a 192 × 300 px canvas gives f =
    // 4, so the 48 units fill 192 px and the extra height stays empty below.
    val f = size.minDimension / 48f
    // A zero pivot keeps grid point (0,0) at the canvas's top-left corner while everything is
    // scaled.
    scale(f, f, pivot = Offset.Zero, block = bloc)
}

/**
 * All arguments are grid units: top-left corner, width l, height h, corner radius r.
 */
private fun DrawScope.rect(x: Float, y: Float, l: Float, h: Float, r: Float, c: Color) =
    drawRoundRect(c, Offset(x, y), Size(l, h), CornerRadius(r))

/** Recouvre la partie droite d'un rectangle arrondi, à partir de [xm] (demi-teinte). */
private fun DrawScope.droite(x: Float, y: Float, l: Float, h: Float, r: Float, xm: Float, c: Color) {
    // The path starts at xm on the top edge, runs right, follows the top-right and bottom-right
    // arcs, and returns to xm, so the left edge of the cover is straight. For the laptop (8, 8.5,
    // 32, 22, r 2.4, xm 27) it gives M27 8.5H37.6 … V28.1 … H27Z.
    val chemin = if (r > 0f) {
        "M${xm} ${y}H${x + l - r}A${r} ${r} 0 0 1 ${x + l} ${y + r}V${y + h - r}" +
            "A${r} ${r} 0 0 1 ${x + l - r} ${y + h}H${xm}Z"
    } else {
        // With no radius a plain rectangle from xm to the right edge does the job, width x + l −
        // xm.
        drawRect(c, Offset(xm, y), Size(x + l - xm, h)); return
    }
    drawPath(chemin(chemin), c)
}

private fun DrawScope.rond(cx: Float, cy: Float, r: Float, c: Color) =
    drawCircle(c, r, Offset(cx, cy))

/** Demi-disque à droite (effet volume sur une boule). */
private fun DrawScope.demiRond(cx: Float, cy: Float, r: Float, c: Color) {
    // The sweep flag 1 arcs clockwise from the top point through the right side to the bottom
    // point, and Z closes along the vertical diameter, leaving the right half; at (24, 29.4) with
    // r 3.4 it runs from y 26 to 32.8.
    drawPath(chemin("M$cx ${cy - r}A$r $r 0 0 1 $cx ${cy + r}Z"), c)
}

private fun DrawScope.forme(d: String, c: Color) = drawPath(chemin(d), c)

/**
 * The width ep is in grid units and is scaled with the rest.
 */
private fun DrawScope.trait(d: String, c: Color, ep: Float) = drawPath(
    chemin(d), c,
    style = Stroke(ep, cap = StrokeCap.Round, join = StrokeJoin.Round),
)

/**
 * Drawn as a flat ellipse 2·rx wide and 3.4 units tall, centred on (cx, cy), in Nuit at 12 %
 * opacity.
 */
private fun DrawScope.ombre(cx: Float, cy: Float, rx: Float) = drawOval(
    Nuit.copy(alpha = 0.12f), Offset(cx - rx, cy - 1.7f), Size(2f * rx, 3.4f),
)

/**
 * The body is shaded from 60 % of its width. The screen is inset 2.4 units at the sides, 4 at the
 * top and 5 at the bottom. The bar is 5 units wide, centred, with its top 3.4 units above the
 * body's bottom edge.
 */
private fun DrawScope.telephone(x: Float, y: Float, l: Float, h: Float, ecran: Color) {
    rect(x, y, l, h, 3.6f, Nuit)
    droite(x, y, l, h, 3.6f, x + l * 0.6f, Nuit2)
    rect(x + 2.4f, y + 4f, l - 4.8f, h - 9f, 1.6f, ecran)
    rect(x + l / 2f - 2.5f, y + h - 3.4f, 5f, 1.4f, 0.7f, Color(0xFF6B6152))
}

@Composable
fun DessinObjectif(cle: String, modifier: Modifier = Modifier) {
    Canvas(modifier) {
        grille48 {
            // Within each branch the shadow is drawn first so it lies under the object; later
            // calls paint over earlier ones.
            when (cle) {
                "telephone" -> {
                    ombre(24f, 43.2f, 12f)
                    telephone(14.5f, 4f, 19f, 37.5f, Ivoire)
                    rect(17.2f, 10.5f, 13.6f, 3.4f, 1.7f, Vert)
                    rect(17.2f, 16.4f, 9.5f, 2.4f, 1.2f, Beige2)
                    rect(17.2f, 20.6f, 12f, 2.4f, 1.2f, Beige2)
                    rond(24f, 29.4f, 3.4f, Or)
                    demiRond(24f, 29.4f, 3.4f, Or2)
                }
                "ordinateur" -> {
                    ombre(24f, 38.6f, 20f)
                    rect(8f, 8.5f, 32f, 22f, 2.4f, Nuit)
                    droite(8f, 8.5f, 32f, 22f, 2.4f, 27f, Nuit2)
                    rect(10.6f, 11.1f, 26.8f, 16.6f, 1.2f, Ivoire)
                    rect(13.2f, 14.2f, 9.5f, 2.8f, 1.4f, Or)
                    rect(13.2f, 19f, 19.5f, 2.2f, 1.1f, Beige2)
                    rect(13.2f, 22.6f, 14f, 2.2f, 1.1f, Beige2)
                    forme("M4 31.2H44L41.4 36H6.6Z", Gris)
                    // Same outline as the line above, cut at x = 24 to shade its right half.
                    forme("M24 31.2H44L41.4 36H24Z", Gris2)
                    rect(20f, 31.2f, 8f, 1.6f, 0.8f, Nuit2)
                }
                "etudes" -> {
                    ombre(24f, 38.4f, 13f)
                    forme("M13 20.4V28.3C17 32.4 31 32.4 35 28.3V20.4L24 24.8Z", Nuit)
                    forme("M24 24.8L35 20.4V28.3C32.8 30.6 28.4 31.8 24 31.8Z", Nuit2)
                    forme("M24 8.6L43.2 16.4L24 24.2L4.8 16.4Z", Nuit)
                    forme("M24 8.6L43.2 16.4L24 24.2Z", Nuit2)
                    rond(24f, 16.4f, 1.7f, Or)
                    trait("M24 16.4L39.6 19V28", Or, 1.5f)
                    rond(39.6f, 29.6f, 2.3f, Or)
                }
                "commerce" -> {
                    ombre(24f, 42f, 18f)
                    rect(9.4f, 18f, 2.2f, 13f, 1f, Nuit)
                    rect(36.4f, 18f, 2.2f, 13f, 1f, Nuit)
                    forme("M5.5 12H42.5L41 19H7Z", Terre)
                    forme("M24 12H42.5L41 19H24Z", Terre2)
                    forme(
                        "M7 19Q10.1 23 13.2 19Q16.3 23 19.4 19Q22.5 23 25.6 19Q28.7 23 31.8 19Q34.9 23 38 19Q39.5 21.6 41 19Z",
                        Ivoire,
                    )
                    rect(8f, 30f, 32f, 11f, 1.6f, Brun)
                    droite(8f, 30f, 32f, 11f, 1.6f, 24f, Brun2)
                    rond(15.5f, 27.4f, 3.2f, Vert)
                    rond(23.6f, 26.8f, 3.8f, Or)
                    demiRond(23.6f, 26.8f, 3.8f, Or2)
                    rond(31.8f, 27.4f, 3.2f, TerreClair)
                }
                "maison" -> {
                    ombre(24f, 41.6f, 17f)
                    rect(10f, 22f, 28f, 18.5f, 1.2f, Beige)
                    forme("M24 22H38V40.5H24Z", Beige2)
                    forme("M5.4 24.2L24 8.4L42.6 24.2Z", Terre)
                    forme("M24 8.4L42.6 24.2H24Z", Terre2)
                    rect(20.6f, 29.4f, 7f, 11.1f, 1f, Brun)
                    rect(12.8f, 27.2f, 5.4f, 5.4f, 0.8f, Or)
                    rect(30f, 27.2f, 5.4f, 5.4f, 0.8f, Or2)
                }
                "voyage" -> {
                    ombre(24f, 43.4f, 15f)
                    trait("M19 14V10.6Q19 8.8 20.8 8.8H27.2Q29 8.8 29 10.6V14", Nuit, 2.4f)
                    rect(9f, 14f, 30f, 26.5f, 3.4f, Terre)
                    droite(9f, 14f, 30f, 26.5f, 3.4f, 24f, Terre2)
                    // A zero radius gives square corners for the bands crossing the case.
                    rect(15.6f, 14f, 2.8f, 26.5f, 0f, Or)
                    rect(29.6f, 14f, 2.8f, 26.5f, 0f, Or2)
                    rond(14.4f, 41.8f, 1.9f, Nuit)
                    rond(33.6f, 41.8f, 1.9f, Nuit)
                }
                "fete" -> {
                    ombre(24f, 42.2f, 16f)
                    rect(9f, 22f, 30f, 19.5f, 1.8f, Vert)
                    droite(9f, 22f, 30f, 19.5f, 1.8f, 24f, Vert2)
                    rect(7f, 16f, 34f, 7.4f, 1.8f, Vert)
                    droite(7f, 16f, 34f, 7.4f, 1.8f, 24f, Vert2)
                    // The band spans 21.6 to 26.4, centred on 24; the next line shades its right
                    // half, from 24 to 26.4.
                    rect(21.6f, 16f, 4.8f, 25.5f, 0f, Or)
                    forme("M24 16H26.4V41.5H24Z", Or2)
                    forme("M24 16C19.4 8.6 11.8 10.4 14.4 14.8C15.8 16.6 20 16.5 24 16Z", Or)
                    forme("M24 16C28.6 8.6 36.2 10.4 33.6 14.8C32.2 16.6 28 16.5 24 16Z", Or2)
                }
                else -> { // "moto" et toute clé inconnue
                    ombre(24f, 42.8f, 18.5f)
                    rect(4.8f, 30.4f, 12.6f, 2.6f, 1.3f, Gris2)
                    // Each wheel is three concentric discs drawn largest first, so each smaller
                    // disc stays visible on top.
                    rond(12.5f, 34f, 7.4f, Nuit)
                    rond(12.5f, 34f, 3.7f, Gris)
                    rond(12.5f, 34f, 1.5f, Nuit)
                    rond(36f, 34f, 7.4f, Nuit)
                    rond(36f, 34f, 3.7f, Gris)
                    rond(36f, 34f, 1.5f, Nuit)
                    rect(17.2f, 27.2f, 10.4f, 6.6f, 1.6f, Nuit2)
                    trait("M31.4 17.6L36 34", Gris, 2.6f)
                    forme("M14.4 26.6L21.4 22.9L31 21.3Q34.3 21 33.6 23.9L32.6 27.7L16.4 28.9Z", Terre)
                    forme("M15.5 27.9L32.9 26.6L32.6 27.7L16.4 28.9Z", Terre2)
                    forme("M7.3 24.9Q7.3 21.9 10.3 21.9L21.6 21.9Q23.5 21.9 22.5 23.7L21.5 25.3L8.9 25.9Z", Nuit)
                    rect(4.2f, 23.4f, 5.2f, 2f, 1f, Nuit2)
                    trait("M28.4 16.3L33.9 17.5", Nuit, 2.4f)
                    rond(34.7f, 21.9f, 2.5f, Or)
                    rond(34.2f, 21.4f, 0.9f, Ivoire)
                }
            }
        }
    }
}

/** Pile de pièces d'où sort une pousse. */
@Composable
fun IlEpargne(modifier: Modifier = Modifier) {
    Canvas(modifier) {
        grille48 {
            // Centres a bar on x = 24: l = 26 gives xx = 11, spanning 11 to 37. Radius 2.5 equals
            // half the height of 5, so the ends are fully round, and droite shades from 24
            // rightwards.
            fun barre(f: Float, l: Float) {
                val xx = 24f - l / 2f
                rect(xx, f, l, 5f, 2.5f, Or)
                droite(xx, f, l, 5f, 2.5f, 24f, Or2)
            }
            // Bars go from the bottom up and narrow each time. The tops are 5.8 units apart while
            // each bar is 5 tall, leaving a 0.8-unit gap.
            barre(37.4f, 26f)
            barre(31.6f, 22f)
            barre(25.8f, 18f)
            // The stem's lower end at 25.4 sits just above the top bar's upper edge at 25.8. The
            // leaves are drawn after it, so they cover it where they overlap.
            trait("M24 25.4V15.2", Vert2, 2.6f)
            forme("M24 18.4C21.6 12.6 15.4 11.4 12.4 12.8C13.4 16.6 18.2 19.6 24 18.4Z", Vert)
            forme("M24 15.6C25.6 9.6 31 6.4 35.6 7.2C35.2 11.6 30.4 15.8 24 15.6Z", Vert2)
        }
    }
}
