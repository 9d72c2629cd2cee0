package tg.milawe.geze.ui.composants

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope

/**
 * Panneau PARKING (24×24) : pavé rond [couleur] + « P » blanc.
 */
@Composable
fun IcParking(modifier: Modifier = Modifier, couleur: Color) {
    Canvas(modifier) {
        pave(couleur, 2.5f, 2.5f, 19f, 19f, 4f)
        lettreP(Color.White, 2.4f)
    }
}

/**
 * Panneau PARKING en contour (24×24) : pavé rond vide + « P », tous deux en [couleur].
 */
@Composable
fun IcParkingContour(modifier: Modifier = Modifier, couleur: Color) {
    Canvas(modifier) {
        paveVide(couleur, 1.9f, 2.5f, 2.5f, 19f, 19f, 4f)
        lettreP(couleur, 2.2f)
    }
}

// Hampe verticale puis boucle du « P », à l'échelle de la grille 24×24.
private fun DrawScope.lettreP(couleur: Color, ep: Float) {
    trait(couleur, ep, 9.2f, 17.2f, 9.2f, 6.8f)
    chemin(couleur, ep) { f ->
        moveTo(9.2f * f, 6.8f * f); lineTo(13.4f * f, 6.8f * f)
        // Both control points sit at x 16.2, so the loop bulges out to x = 15.5 at mid-height, y =
        // 9.5.
        cubicTo(16.2f * f, 6.8f * f, 16.2f * f, 12.2f * f, 13.4f * f, 12.2f * f)
        // This returns to the stem at y 12.2, closing the loop onto it.
        lineTo(9.2f * f, 12.2f * f)
    }
}

/**
 * Panneau VOITURE (24×24) : caisse en voile de [couleur], habitacle et roues en [couleur],
 * moyeux blancs.
 */
@Composable
fun IcVoiture(modifier: Modifier = Modifier, couleur: Color) {
    Canvas(modifier) { voiture(couleur, true) }
}

/**
 * Panneau VOITURE en contour (24×24) : caisse et habitacle au trait, roues pleines.
 */
@Composable
fun IcVoitureContour(modifier: Modifier = Modifier, couleur: Color) {
    Canvas(modifier) { voiture(couleur, false) }
}

private fun DrawScope.voiture(couleur: Color, plein: Boolean) {
    // The scale comes from the width alone, so on a non-square canvas the height is ignored. For
    // example, a canvas 48 wide gives f = 2, and each wheel radius is then 4.2.
    val f = size.width / 24f
    if (plein) {
        pave(voile(couleur), 3f, 10f, 18f, 8f, 2.6f)
        pave(couleur, 6f, 5.5f, 12f, 6f, 2.4f)
    } else {
        paveVide(couleur, 1.9f, 3f, 10f, 18f, 8f, 2.6f)
        chemin(couleur, 1.9f) { f ->
            moveTo(5f * f, 10f * f); lineTo(7.2f * f, 5.8f * f)
            lineTo(16.8f * f, 5.8f * f); lineTo(19f * f, 10f * f)
        }
    }
    // The wheels are drawn after the body so that they overlap its lower edge.
    drawCircle(couleur, 2.1f * f, Offset(7.5f * f, 18.6f * f))
    drawCircle(couleur, 2.1f * f, Offset(16.5f * f, 18.6f * f))
    // The hubs must come after the wheels, or the wheels would cover them.
    if (plein) {
        drawCircle(Color.White, 0.9f * f, Offset(7.5f * f, 18.6f * f))
        drawCircle(Color.White, 0.9f * f, Offset(16.5f * f, 18.6f * f))
    }
}

/**
 * Panneau TRICYCLE (24×24) : carrosserie en voile de [couleur], châssis au trait et trois roues
 * en [couleur].
 */
@Composable
fun IcTricycle(modifier: Modifier = Modifier, couleur: Color) {
    Canvas(modifier) {
        val f = size.width / 24f
        pave(voile(couleur), 9f, 8f, 12f, 8f, 1.6f)
        trait(couleur, 1.9f, 3.5f, 16f, 8.5f, 16f)
        trait(couleur, 1.9f, 5f, 16f, 6.5f, 9.5f)
        trait(couleur, 1.9f, 6.5f, 9.5f, 9.5f, 9.5f)
        drawCircle(couleur, 2.2f * f, Offset(4.5f * f, 18.4f * f))
        drawCircle(couleur, 2.2f * f, Offset(13f * f, 18.4f * f))
        drawCircle(couleur, 2.2f * f, Offset(19f * f, 18.4f * f))
    }
}

/**
 * Icône d'un engin d'après sa clé : « moto » / « tricycle » / « camion » / (le reste = voiture).
 */
@Composable
fun IcEngin(cle: String, modifier: Modifier = Modifier, couleur: Color) {
    // Matching is exact and case-sensitive, so any other key, including an empty one, draws a car.
    when (cle) {
        "tricycle" -> IcTricycle(modifier, couleur)
        "moto" -> IcCategorie("moto", modifier, couleur)
        "camion" -> IcCategorie("camion", modifier, couleur)
        else -> IcVoiture(modifier, couleur)
    }
}
