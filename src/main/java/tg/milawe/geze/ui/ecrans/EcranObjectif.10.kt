/*
 * Shows the celebration screen for a finished savings goal: a faint halo and illustration with
 * confetti on top, text built from the first name and the goal's amount and name, then a share
 * action and a link back. The share button builds a message from the same amount and name, passes
 * it to onPartager, then swaps itself for a confirmation row. Two remembered flags drive the
 * screen: one switches on the confetti after the first composition, the other records that sharing
 * happened. The private ConfettisOverlay draws 14 looping pieces on a Canvas from one infinite
 * animation phase.
 */
package tg.milawe.geze.ui.ecrans

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.ui.FicheObjectif
import tg.milawe.geze.ui.TextesEpargne
import tg.milawe.geze.ui.formatMontant
import tg.milawe.geze.ui.composants.BasDePage
import tg.milawe.geze.ui.composants.BoutonPrincipal
import tg.milawe.geze.ui.composants.IcCoche
import tg.milawe.geze.ui.composants.Illustration
import tg.milawe.geze.ui.theme.GezeThemeTokens
import tg.milawe.geze.ui.theme.Grille

/**
 * Écran de fin — message de remerciement personnalisé + partage simple.
 */
@Composable
fun EcranFeteObjectif(
    fiche: FicheObjectif,
    devise: Devise,
    prenom: String,
    onPartager: (message: String) -> Unit,
    onRetourAccueil: () -> Unit,
) {
    val objectif = fiche.objectif
    val colors = GezeThemeTokens.colors
    // The gradient runs top to bottom, from surface to onPrimary, behind the whole scrollable
    // column.
    val gradientFete = Brush.verticalGradient(listOf(colors.surface, colors.onPrimary))
    // LaunchedEffect(Unit) runs only after the first composition and not again on recomposition,
    // so the overlay appears on the next frame rather than in the first layout.
    var confettis by remember { mutableStateOf(false) }
    // Because remember keeps the flag only while this screen stays in composition, leaving and
    // coming back shows the share button again.
    var partageFait by remember { mutableStateOf(false) }
    LaunchedEffect(Unit) { confettis = true }

    // Vertical scrolling lets the fixed 56 dp top space and the 220 dp halo box fit on short
    // screens.
    Column(
        Modifier
            .fillMaxSize()
            .background(gradientFete)
            .verticalScroll(rememberScrollState())
            .padding(horizontal = Grille.space6),
    ) {
        Spacer(Modifier.height(56.dp))
        Column(
            Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Box(
                modifier = Modifier
                    .size(220.dp)
                    .drawBehind {
                        // For the 220 dp box, rMax is 110 dp, and the three circles get radii of
                        // 110, 85.8 and 66.9 dp with alphas of 0.05, 0.039 and 0.030, so the
                        // overlap darkens toward the centre.
                        val c = center
                        val rMax = kotlin.math.min(size.width, size.height) / 2f
                        var phi = 1f
                        for (i in 0..2) {
                            drawCircle(colors.echec.copy(alpha = 0.05f * phi), rMax * 1f * phi, c)
                            phi *= 0.78f
                        }
                    },
                contentAlignment = Alignment.Center,
            ) {
                Illustration(
                    Illustration.Accueil("variant-celebration"), contentDescription = null, tint = colors.echec,
                    modifier = Modifier.size(168.dp),
                )
                // The overlay is drawn after the Illustration in the same Box, so the confetti
                // paints on top of it and fills the 220 dp square.
                if (confettis) ConfettisOverlay()
            }
            Spacer(Modifier.height(12.dp))
            Box(
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .clip(RoundedCornerShape(Grille.radiusFull))
                    .background(colors.surface)
                    .padding(horizontal = 14.dp, vertical = 6.dp),
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("🌍", fontSize = 14.sp)
                    Spacer(Modifier.width(6.dp))
                    Text(
                        "90 jours de plus sur la planète", style = MaterialTheme.typography.labelSmall,
                        color = colors.echec, fontWeight = FontWeight.Bold,
                    )
                }
            }
        }
        Spacer(Modifier.height(Grille.space4))
        Text(
            "Bravo $prenom !", style = MaterialTheme.typography.headlineMedium,
            color = colors.echec, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth(),
        )
        Spacer(Modifier.height(Grille.space2))
        // The amount uses formatMontant plus the TextesEpargne suffix on objectif.cible. The share
        // message below repeats these parts, so a change to one should be made to the other.
        Text(
            "Tu viens de tenir 90 jours : ${formatMontant(objectif.cible, devise)} " +
                "${TextesEpargne.apresMontantEpargne(objectif.cible)} pour ${objectif.nom}.",
            style = MaterialTheme.typography.bodyLarge, color = colors.texte,
            textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth(),
        )
        Spacer(Modifier.height(6.dp))
        Text(
            "Ton compte verra la forêt grandir sur l'écran d'accueil. Tu peux continuer à " +
                "épargner au même rythme — Geze reste gratuit, sans frais, jamais.",
            style = MaterialTheme.typography.bodySmall, color = colors.sousTexte,
            textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth(),
        )
        Spacer(Modifier.height(Grille.space6))

        BasDePage {
            // The share button shows until the first tap; after that the confirmation row replaces
            // it for as long as partageFait holds.
            if (!partageFait) {
                // The message is built at click time, and the non-breaking spaces keep the
                // guillemets attached to the goal name when the text wraps.
                BoutonPrincipal("Partager ma réussite", onClick = {
                    val msg = "J'ai tenu : ${formatMontant(objectif.cible, devise)} " +
                        "${TextesEpargne.apresMontantEpargne(objectif.cible)} pour «\u00a0${objectif.nom}\u00a0» !"
                    onPartager(msg)
                    partageFait = true
                })
            } else {
                Row(
                    Modifier.fillMaxWidth().heightIn(min = 56.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
                ) {
                    IcCoche(Modifier.size(20.dp), colors.entree)
                    Text(
                        "Le message est prêt à partager", color = colors.entree,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
            // This link sits outside the if, so it shows both before and after sharing.
            LienEpargne("Revenir à Mon épargne", modifier = Modifier.align(Alignment.CenterHorizontally), onClick = onRetourAccueil)
        }
    }
}

@Composable
private fun ConfettisOverlay() {
    // The phase goes from 0 to 1 linearly over 2800 ms and then restarts. Since x moves exactly
    // one width and y two heights per cycle, the positions at phase 1 match those at phase 0, and
    // the restart causes no jump in position.
    val t = rememberInfiniteTransition(label = "confettis")
    val phase by t.animateFloat(
        initialValue = 0f, targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(2800, easing = LinearEasing), RepeatMode.Restart),
        label = "p",
    )
    // With 14 pieces and 5 colours picked by i % 5, the first four colours get three pieces each
    // and pole gets two.
    val couleurs = listOf(
        GezeThemeTokens.colors.succes, GezeThemeTokens.colors.vert, GezeThemeTokens.colors.alerte,
        GezeThemeTokens.colors.echec, GezeThemeTokens.colors.pole,
    )
    Canvas(Modifier.fillMaxSize()) {
        for (i in 0 until 14) {
            // The seed shifts each piece's height and angle so the pieces don't move in step; it
            // runs from 0 to 9.23 at i = 13.
            val seed = i * 0.71f
            // Each piece drifts one width per cycle and wraps at the edge. For i = 5 and
            // phase 0.5, the value is 0.365 + 0.5 = 0.865 of the width.
            val x = ((i * 0.073f + phase * 1f) % 1f) * size.width
            // Each piece falls 2 heights per cycle and wraps back to the top.
            val yBase = (phase * 2f + seed) % 1f
            // Example: for i = 5 and phase 0.5, the seed is 3.55, so yBase = (1.0 + 3.55) % 1 =
            // 0.55, which is 55 % of the height.
            val y = yBase * size.height
            // DrawScope.rotate takes degrees, so the tilt stays small: from 0 at i = 0 and phase 0
            // up to (6 + 9.23) × 0.8 ≈ 12.2 degrees for i = 13 near the end of a cycle.
            val angle = (phase * 6f + seed) * 0.8f
            // The pivot is the same point as topLeft, so each piece turns around its own top-left
            // corner.
            rotate(angle, pivot = Offset(x, y)) {
                // Each piece is a 6 × 10 dp rectangle converted to pixels on every draw, with a
                // 1-pixel corner radius.
                drawRoundRect(
                    color = couleurs[i % couleurs.size],
                    topLeft = Offset(x, y),
                    size = Size(6.dp.toPx(), 10.dp.toPx()),
                    cornerRadius = CornerRadius(1f, 1f),
                )
            }
        }
    }
}
