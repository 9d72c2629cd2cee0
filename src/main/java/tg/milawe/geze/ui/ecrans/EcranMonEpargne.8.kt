/*
 * Two private composable savings cards built from GezeTheme.couleurs: a ring showing how far the
 * saved amount has gone toward a target, and a row card for one Epargne entry with a tap button.
 * Both turn saved versus target into a ratio clamped to 0..1, so the drawings never overflow and a
 * missing or non-positive target shows as no progress. Neither card holds state. The button only
 * calls the caller's onVerser, so whatever changes e.courant happens outside, and the card
 * reflects it on the next recomposition.
 */
package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.roundToInt
import tg.milawe.geze.ui.theme.GezeTheme

// Autre version des cartes d'épargne (anneau à équivalence-temps, carte « + J'ai épargné »),
// venue de la pièce .8 : rien ne l'appelle et ses noms (Epargne.libelle/courant/cible, amount,
// pctLabel, leftLabelWeeks, surfaceEle…) n'existent nulle part. Elle reste hors du build.

/**
 * Anneau de progression vers l'objectif, avec l'équivalence en temps de travail.
 * Donne du sens au versement : chaque semaine de plus se voit.
 *
 * @param epargne    montant épargné à ce jour.
 * @param objectif   montant total visé.
 * @param structureId clé de la formule d'équivalence-temps (pour le secteur choisi).
 */
@Composable
private fun Anneau(epargne: Double, objectif: Double, structureId: String) {
    val c = GezeTheme.couleurs
    // A target of zero or below gives 0 instead of dividing by it. Clamping keeps overshoot from
    // drawing past a full turn: 30000 saved on a 20000 target gives 1.5, which becomes 1f and
    // shows 100%.
    val ratio = if (objectif <= 0.0) 0f else (epargne / objectif).toFloat().coerceIn(0f, 1f)
    // The percentage is rounded to the nearest whole number, so a ratio of 0.456 shows as 46%.
    val pct = (ratio * 100).roundToInt()
    Card(shape = RoundedCornerShape(22.dp), colors = CardDefaults.cardColors(containerColor = c.surfaceEle),
        elevation = CardDefaults.cardElevation(defaultElevation = 3.dp)) {
        Row(Modifier.padding(16.dp).fillMaxWidth(), Arrangement.spacedBy(14.dp), Alignment.CenterVertically) {
            Box(Modifier.size(112.dp), contentAlignment = Alignment.Center) {
                Canvas(Modifier.size(112.dp)) {
                    // A stroke is centred on its path, so the arc box shrinks by the full
                    // thickness and starts half a thickness in. That keeps the whole ring inside
                    // the 112 dp canvas instead of clipping its outer edge.
                    val epais = 11.dp.toPx()
                    val dim = Size(size.width - epais, size.height - epais)
                    val haut = Offset(epais / 2, epais / 2)
                    // The full grey track is drawn first so the gold arc paints over it. Both
                    // start at -90°, which is twelve o'clock, and sweep clockwise.
                    drawArc(c.bordure, -90f, 360f, false, haut, dim, style = Stroke(epais, cap = StrokeCap.Round))
                    // The sweep is proportional to the ratio, so 0.25 draws 90°, ending at three
                    // o'clock. A ratio of 0 draws an empty arc, leaving only the track.
                    drawArc(c.or, -90f, 360f * ratio, false, haut, dim, style = Stroke(epais, cap = StrokeCap.Round))
                }
                Text("$pct%", color = c.orProfond, fontWeight = FontWeight.Bold, fontSize = 18.sp)
            }
            // The weight gives the text column whatever width is left after the ring and the 14 dp
            // gap.
            Column(Modifier.weight(1f), Arrangement.spacedBy(6.dp)) {
                Text("ÉPARGNÉ", color = c.attenue, fontSize = 10.sp, fontWeight = FontWeight.Bold,
                    letterSpacing = 1.2.sp)
                Text(amount(epargne), color = c.encre, fontWeight = FontWeight.Bold, fontSize = 17.sp)
                Text("sur ${amount(objectif)}", color = c.encreDouce, fontSize = 12.sp)
                // This line is coloured like the percentage, so the time-equivalence text reads as
                // part of the progress figure rather than as plain detail.
                Text(leftLabelWeeks(objectif, epargne, structureId), color = c.orProfond,
                    fontWeight = FontWeight.SemiBold, fontSize = 12.sp)
            }
        }
    }
}

/** Verse une tranche sur l'épargne (une tape = une vraie capitalisation). */
@Composable
private fun GepCarteEpargne(e: Epargne, onVerser: () -> Unit) {
    val c = GezeTheme.couleurs
    val pct = pctLabel(e.courant, e.cible)
    // A null cible becomes 0.0, which sends the card to the "sans objectif" text and hides the
    // progress bar.
    val objectif = e.cible ?: 0.0
    Card(shape = RoundedCornerShape(18.dp), colors = CardDefaults.cardColors(containerColor = c.surfaceEle),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp), modifier = Modifier.fillMaxWidth()) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("🎯", Modifier.padding(end = 10.dp), fontSize = 20.sp)
                Column(Modifier.weight(1f)) {
                    Text(e.libelle, color = c.encre, fontWeight = FontWeight.Bold, fontSize = 14.sp)
                    // The 0.0 check picks between showing the amount against its target or the
                    // amount alone. The percentage from pctLabel appears in both forms.
                    Text(
                        if (objectif > 0.0) "${amount(e.courant)} sur ${amount(objectif)}  ·  $pct"
                        else "${amount(e.courant)}  ·  $pct (sans objectif)",
                        color = c.encreDouce, fontSize = 12.sp
                    )
                }
                // The tap is passed straight to onVerser. Nothing is recorded here, so double taps
                // reach the caller unfiltered.
                Button(onClick = onVerser, shape = RoundedCornerShape(50),
                    colors = ButtonDefaults.buttonColors(containerColor = c.or, contentColor = c.surface)) {
                    Text("+ J'ai épargné", fontWeight = FontWeight.SemiBold)
                }
            }
            // Barre de progression seulement si un objectif a été fixé.
            if (objectif > 0.0) {
                // The progress lambda is read when the bar draws. The enclosing check guarantees
                // objectif is positive, and the clamp caps overshoot at a full bar.
                LinearProgressIndicator(
                    progress = { (e.courant / objectif).toFloat().coerceIn(0f, 1f) },
                    color = c.or, trackColor = c.bordure, modifier = Modifier.fillMaxWidth())
            }
        }
    }
}
