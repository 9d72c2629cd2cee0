package tg.milawe.geze.ui.composants

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke

// Clock, cash-register and credit-card icons, filled and outlined, drawn on a 24-unit grid.
@Composable
fun IcHorloge(modifier: Modifier = Modifier, couleur: Color) = Canvas(modifier) {
    // Only the width sets the scale, so a taller canvas leaves the icon unstretched at the top. A
    // 48 px width gives u = 2, centring the dial at (24, 24); a zero width collapses every shape
    // to a point.
    val u = size.width / 24f
    val voileCouleur = voile(couleur)
    // The tinted disc goes first so the hands, drawn after it, paint on top.
    drawCircle(voileCouleur, radius = 8.8f * u, center = Offset(12f * u, 12f * u))
    chemin(couleur, 2.1f) { k ->
        moveTo(12f * k, 7f * k); lineTo(12f * k, 12.2f * k); lineTo(15.3f * k, 14.2f * k)
    }
}

@Composable
fun IcHorlogeContour(modifier: Modifier = Modifier, couleur: Color) = Canvas(modifier) {
    val u = size.width / 24f
    // The stroke is centred on the radius, so it reaches 8.6 + 0.95 = 9.55 units, inside the
    // 12-unit half width.
    drawCircle(couleur, radius = 8.6f * u, center = Offset(12f * u, 12f * u), style = Stroke(width = 1.9f * u))
    chemin(couleur, 1.9f) { k ->
        moveTo(12f * k, 7.2f * k); lineTo(12f * k, 12.2f * k); lineTo(15.2f * k, 14.1f * k)
    }
}

// ----------------------------------------------------------------------------------------------
// Caisse enregistreuse
// ----------------------------------------------------------------------------------------------

@Composable
fun IcCaisse(modifier: Modifier = Modifier, couleur: Color) = Canvas(modifier) {
    // corps arrondi
    pave(voile(couleur), 2.6f, 9.4f, 18.8f, 11.2f, 2.4f)
    pave(couleur, 5.4f, 3.4f, 13.2f, 6f, 1.8f)
    // touches
    pave(couleur, 5.6f, 12.6f, 4f, 2.2f, 1.1f)
    pave(couleur, 11f, 12.6f, 4f, 2.2f, 1.1f)
    pave(couleur, 5.6f, 16.4f, 9.4f, 2.2f, 1.1f)
}

@Composable
fun IcCaisseContour(modifier: Modifier = Modifier, couleur: Color) = Canvas(modifier) {
    paveVide(couleur, 1.9f, 3f, 9.6f, 18f, 10.8f, 2.4f)
    paveVide(couleur, 1.9f, 6f, 3.6f, 12f, 6f, 1.8f)
    trait(couleur, 1.7f, 6.6f, 13.6f, 9.4f, 13.6f)
    trait(couleur, 1.7f, 11.4f, 13.6f, 14.2f, 13.6f)
    trait(couleur, 1.7f, 6.6f, 17.2f, 14.2f, 17.2f)
}

// ----------------------------------------------------------------------------------------------
// Carte bancaire
// ----------------------------------------------------------------------------------------------

@Composable
fun IcCarteCredit(modifier: Modifier = Modifier, couleur: Color) = Canvas(modifier) {
    pave(voile(couleur), 2.6f, 5.2f, 18.8f, 13.6f, 3f)
    // Later calls paint over earlier ones, so the tint must stay first.
    pave(couleur, 2.6f, 8.6f, 18.8f, 2.6f, 0f)        // bande magnetique
    pave(couleur, 14.6f, 13.6f, 4.6f, 2.4f, 1.2f)     // puce
}

@Composable
fun IcCarteCreditContour(modifier: Modifier = Modifier, couleur: Color) = Canvas(modifier) {
    paveVide(couleur, 1.9f, 2.9f, 5.5f, 18.2f, 13f, 3f)
    trait(couleur, 2.2f, 2.9f, 10f, 21.1f, 10f)
    trait(couleur, 2f, 15f, 15.4f, 18.4f, 15.4f)
}
