package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Matrix
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.vector.PathParser
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.domain.Personne
import tg.milawe.geze.ui.theme.GezeTheme

/**
 * Only the person's id reaches the callback.
 */
private fun ficheDePersonneLambda(function: (String) -> Unit, personne: Personne) {
    function(personne.id)
}

@Composable
private fun ActionFiche(
    texte: String,
    actif: Boolean,
    modifier: Modifier,
    icone: @Composable () -> Unit,
    surClic: () -> Unit,
) {
    val couleurs = GezeTheme.couleurs
    Column(
        modifier = modifier
            .alpha(if (actif) 1f else 0.4f)
            .clip(RoundedCornerShape(16.dp))
            .background(couleurs.fond2)
            // Un bouton grisé ne doit pas répondre.
            .clickable(enabled = actif, onClickLabel = texte, onClick = { surClic() })
            .padding(horizontal = 4.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        icone()
        // Labels are held to one line, so a long label is cut rather than wrapped.
        Text(
            text = texte,
            color = couleurs.encre,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
        )
    }
}

/**
 * Combiné téléphonique tracé sur une grille de 24, mis à l'échelle du canevas.
 * Un trait unique, sans remplissage.
 */
@Composable
private fun IconeTelephone(couleur: Color) {
    Canvas(Modifier.size(20.dp)) {
        // Only the width is used, which holds because the canvas is square.
        val f = size.width / 24f
        val motif =
            PathParser()
                .parsePathString(
                    "M5 4h4l2 5-2.5 1.5a11 11 0 0 0 5 5L15 13l5 2v4a2 2 0 0 1-2 2A16 16 0 0 1 3 6a2 2 0 0 1 2-2",
                )
                .toPath()
        // Path coordinates sit on a 24-unit grid, so scaling by f maps them onto the canvas: at
        // 20dp with density 2, the canvas is 40px wide and f is about 1.67.
        motif.transform(Matrix().apply { scale(f, f) })
        // The stroke width scales by f as well, so 1.9 grid units stay in proportion (about 3.2px
        // at f 1.67).
        drawPath(
            path = motif,
            color = couleur,
            style = Stroke(width = 1.9f * f, cap = StrokeCap.Round, join = StrokeJoin.Round),
        )
    }
}
