/*
 * Draws a set of flat vector illustrations on a Compose Canvas, each laid out in a design space
 * 240 units wide and scaled to pixels by s = canvas width / 240. Every illustration reads its
 * colours from paletteIllustration(), calls solEtRonds for the common shadow and two accent dots,
 * then layers shapes through bloc and direct draw calls. Later calls paint over earlier ones, so
 * the order of calls sets what shows in front. Height is never read, so the caller sets the aspect
 * ratio; the lowest shape, the shadow, ends at y = 151 units.
 */
package tg.milawe.geze.ui.composants

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.graphics.drawscope.withTransform

// ---- Helpers de dessin (coordonnées dans un repère de 240 unités de large) ----

private fun DrawScope.solEtRonds(s: Float, p: PaletteIllustration) {
    // The shadow oval spans x 40 to 200, so it is centred on x = 120, the same axis most
    // illustrations use; it is drawn first so every object sits on top of it.
    drawOval(
        color = p.ombre,
        topLeft = Offset(40f * s, 136f * s),
        size = Size(160f * s, 15f * s),
        alpha = p.ombreAlpha,
    )
    // Both accent dots share the palette's rondAlpha, so one palette value fades them together.
    drawCircle(p.vert, 14f * s, Offset(206f * s, 34f * s), p.rondAlpha)
    drawCircle(p.or, 18f * s, Offset(28f * s, 108f * s), p.rondAlpha)
}

/**
 * Multiplies every coordinate, size and corner radius by s, so callers pass pure design units; for
 * example, with s = 1.5, x = 80 lands at 120 px and a radius of 13 becomes 19.5 px.
 */
private fun DrawScope.bloc(
    couleur: Color,
    x: Float, y: Float, w: Float, h: Float, rayon: Float,
    s: Float, alpha: Float = 1f,
) {
    drawRoundRect(
        color = couleur,
        topLeft = Offset(x * s, y * s),
        size = Size(w * s, h * s),
        cornerRadius = CornerRadius(rayon * s, rayon * s),
        alpha = alpha,
    )
}

// ---- Illustrations ----
// NB : la largeur du Canvas pilote le facteur d'échelle (s = largeur / 240).

/** Téléphone et cadenas doré. */
@Composable
fun IlVerrouillage(modifier: Modifier = Modifier) {
    val p = paletteIllustration()
    Canvas(modifier) {
        // Scale factor from width alone; a 480 px wide canvas gives s = 2, and every design unit
        // becomes 2 px.
        val s = size.width / 240f
        solEtRonds(s, p)

        // Téléphone : corps nuit + côté plus sombre pour le relief
        bloc(p.nuit, 80f, 24f, 72f, 112f, 13f, s)
        // Relief trick reused throughout: the right half of the body (116 = 80 + 72 / 2) is
        // overlaid with a dark colour at low alpha, keeping the same rounded corners.
        bloc(p.nuitFonce, 116f, 24f, 36f, 112f, 13f, s, alpha = 0.1f)
        // Écran
        bloc(p.ivoire, 87f, 32f, 58f, 88f, 5f, s)
        bloc(p.or, 96f, 44f, 26f, 6f, 3f, s)
        // Three small status dots, 11 units apart, starting at x = 96.
        bloc(p.gris, 96f, 58f, 8f, 5f, 2f, s, 0.5f)
        bloc(p.gris, 107f, 58f, 8f, 5f, 2f, s, 0.5f)
        bloc(p.gris, 118f, 58f, 8f, 5f, 2f, s, 0.5f)
        bloc(p.gris, 96f, 70f, 30f, 4f, 2f, s, 0.3f)
        bloc(p.gris, 96f, 78f, 24f, 4f, 2f, s, 0.3f)

        // Anse de cadenas
        drawArc(
            color = p.or,
            startAngle = 180f,
            sweepAngle = 180f,
            useCenter = false,
            topLeft = Offset(140f * s, 80f * s),
            size = Size(34f * s, 34f * s),
            style = Stroke(width = 7f * s, cap = StrokeCap.Round),
        )
        // Cadenas (rectangle arrondi + pan plus sombre + trou de serrure)
        bloc(p.or, 134f, 96f, 46f, 38f, 8f, s)
        // Shades the right half of the padlock (157 = 134 + 46 / 2); the shackle arc above is
        // centred on the same x = 157 (140 + 34 / 2), and starting at 180° with a 180° sweep draws
        // its upper half, since y points down.
        bloc(p.nuitFonce, 157f, 96f, 23f, 38f, 8f, s, 0.12f)
        // Keyhole centred on the padlock's middle, with the slot below spanning x 155 to 159.
        drawCircle(p.nuit, 5f * s, Offset(157f * s, 112f * s))
        bloc(p.nuit, 155f, 112f, 4f, 11f, 2f, s)
    }
}

/** Ticket de caisse. */
@Composable
fun IlTicket(modifier: Modifier = Modifier) {
    val p = paletteIllustration()
    Canvas(modifier) {
        val s = size.width / 240f
        solEtRonds(s, p)

        // Ticket arrière (légèrement décalé) + avant
        bloc(p.ivoire, 132f, 26f, 62f, 96f, 6f, s, alpha = 0.45f)
        // The front ticket covers the back one, which is offset to the right and so shows only
        // from x = 150 to 194.
        bloc(p.ivoire, 74f, 20f, 76f, 104f, 6f, s)
        // Shades the rightmost 20 units of the front ticket (130 to 150).
        bloc(p.nuitFonce, 130f, 20f, 20f, 104f, 6f, s, alpha = 0.05f)

        // Bord déchiré en bas
        val dechirure = Path()
        // Zigzag cursor along the bottom edge; haut alternates the teeth between y = 128 and y =
        // 118.
        var xe = 74f
        var haut = true
        dechirure.moveTo(74f * s, 118f * s)
        // Each step advances 7.6 units; minOf clamps the last point to x = 150, the ticket's right
        // edge, so the teeth never overshoot it. The first point is (81.6, 128), then (89.2, 118),
        // and so on.
        while (xe < 150f) {
            xe = minOf(xe + 7.6f, 150f)
            dechirure.lineTo(xe * s, (if (haut) 128f else 118f) * s)
            haut = !haut
        }
        // Returning to y = 118 and closing makes a filled strip whose teeth hang below the
        // ticket's bottom edge at y = 124.
        dechirure.lineTo(150f * s, 118f * s)
        dechirure.close()
        drawPath(dechirure, p.ivoire, style = Fill)

        // En-tête (ruban doré + ligne grise)
        bloc(p.or, 92f, 32f, 40f, 7f, 3f, s)
        bloc(p.gris, 98f, 44f, 28f, 4f, 2f, s, 0.5f)

        // Séparateur et lignes d'articles
        bloc(p.gris, 84f, 55f, 56f, 1.6f, 0.8f, s, 0.35f)
        // Four item rows at y = 62, 72, 82 and 92; label widths shrink by 3 (30, 27, 24, 21),
        // while the price column stays at x = 126.
        for (i in 0 until 4) {
            val y = 62f + i * 10f
            bloc(p.gris, 84f, y, 30f - i * 3f, 4f, 2f, s, 0.45f)
            bloc(p.nuit, 126f, y, 14f, 4f, 2f, s, 0.35f)
        }
        // Closing separator at y = 102, just below the last row, which ends at y = 96.
        bloc(p.gris, 84f, 102f, 56f, 1.6f, 0.8f, s, 0.35f)
        // Total
        bloc(p.nuit, 108f, 108f, 32f, 5.5f, 2.5f, s, 0.6f)
    }
}

/** Imprimante thermique détaillée. */
@Composable
fun IlImprimanteGrande(modifier: Modifier = Modifier) {
    val p = paletteIllustration()
    Canvas(modifier) {
        val s = size.width / 240f
        solEtRonds(s, p)

        // Téléphone (à gauche)
        bloc(p.nuit, 20f, 46f, 46f, 78f, 10f, s)
        bloc(p.ivoire, 25f, 52f, 36f, 58f, 4f, s)
        bloc(p.or, 30f, 59f, 16f, 4.5f, 2f, s)
        bloc(p.gris, 30f, 69f, 24f, 3.5f, 1.8f, s, 0.5f)
        bloc(p.gris, 30f, 77f, 19f, 3.5f, 1.8f, s, 0.5f)
        // Liaison en pointillés courbes jusqu'à l'imprimante
        val deroule = Path().apply {
            // Starts just right of the phone, whose body ends at x = 66.
            moveTo(72f * s, 84f * s)
            // Ends at x = 114, short of the printer body at x = 122.
            cubicTo(88f * s, 78f * s, 100f * s, 76f * s, 114f * s, 76f * s)
        }
        // Dash intervals of 1 on and 6 off with round caps give a dotted line; the intervals are
        // scaled by s so the spacing keeps its proportions at any size.
        drawPath(deroule, p.or, style = Stroke(2.6f * s, cap = StrokeCap.Round, pathEffect = PathEffect.dashPathEffect(floatArrayOf(1f * s, 6f * s))))

        // Ticket sorti de la fente
        bloc(p.ivoire, 140f, 24f, 52f, 58f, 4f, s)
        bloc(p.or, 150f, 32f, 26f, 5f, 2.5f, s)
        bloc(p.gris, 150f, 44f, 32f, 3.5f, 1.8f, s, 0.45f)
        bloc(p.gris, 150f, 52f, 24f, 3.5f, 1.8f, s, 0.45f)
        bloc(p.gris, 150f, 60f, 29f, 3.5f, 1.8f, s, 0.45f)

        // Corps de l'imprimante (volumineux, base)
        bloc(p.nuit, 122f, 78f, 90f, 46f, 9f, s)
        // The ticket bottom (24 + 58 = 82) is drawn before the printer body that starts at y = 78,
        // so the body hides it and the ticket looks as if it comes out of the slot. This overlay
        // shades the right part from x = 175 to 212.
        bloc(p.nuitFonce, 175f, 78f, 37f, 46f, 9f, s, 0.12f)
        // Zone fente
        bloc(p.nuitFonce, 134f, 84f, 66f, 5f, 2.5f, s)
        // Voyant point vert
        drawCircle(p.vert, 4.5f * s, Offset(140f * s, 110f * s))
        // Indication du bouton
        bloc(p.gris, 152f, 106f, 30f, 4f, 2f, s, 0.35f)
    }
}

/** Téléphone incliné et ondes dorées. */
@Composable
fun IlSignalVente(modifier: Modifier = Modifier) {
    val p = paletteIllustration()
    Canvas(modifier) {
        val s = size.width / 240f
        solEtRonds(s, p)

        // Téléphone
        withTransform({ rotate(-8f, pivot = Offset(120f * s, 80f * s)) }) {
            // Everything in this block is rotated 8° anticlockwise around (120, 80); the pivot is
            // in pixels, hence × s, while bloc still takes unrotated design units.
            bloc(p.nuit, 92f, 30f, 58f, 100f, 12f, s)
            bloc(p.nuitFonce, 132f, 30f, 18f, 100f, 12f, s, 0.1f)
            bloc(p.ivoire, 98f, 37f, 46f, 78f, 4f, s)
            // Notification verte
            drawCircle(p.vert, 13f * s, Offset(121f * s, 62f * s), 0.16f)
            // Check mark drawn over the faint green disc centred at (121, 62).
            drawPath(
                Path().apply {
                    moveTo(115f * s, 62f * s)
                    lineTo(119.5f * s, 66.5f * s)
                    lineTo(127f * s, 57f * s)
                },
                p.vert,
                style = Stroke(3.4f * s, cap = StrokeCap.Round),
            )
            // Lignes + prix doré
            bloc(p.or, 106f, 84f, 26f, 5f, 2.5f, s)
            bloc(p.gris, 103f, 95f, 32f, 4f, 2f, s, 0.4f)
        }

        // Ondes sonores émises depuis le téléphone
        val cx = 120f
        val cy = 80f
        // Three wave radii, each drawn on both sides; alpha fades outward as 0.4, 0.29 and 0.18.
        // The waves sit outside the rotation, so they stay level.
        listOf(24f, 37f, 50f).forEachIndexed { index, rayon ->
            val alpha = 0.4f - index * 0.11f
            // Right-hand arc centred at x = cx + 38 = 158, sweeping from −46° to 46°. Subtracting
            // the radius from topLeft keeps the centre fixed; with a radius of 24, the box spans x
            // 134 to 182.
            drawArc(
                color = p.or,
                startAngle = -46f,
                sweepAngle = 92f,
                useCenter = false,
                topLeft = Offset((cx + 38f - rayon) * s, (cy - rayon) * s),
                size = Size(2f * rayon * s, 2f * rayon * s),
                alpha = alpha,
                style = Stroke(3.2f * s, cap = StrokeCap.Round),
            )
            // Mirror of the right-hand arc, centred at x = 82; starting at 134° and sweeping 92°
            // makes it face left, around 180°.
            drawArc(
                color = p.or,
                startAngle = 134f,
                sweepAngle = 92f,
                useCenter = false,
                topLeft = Offset((cx - 38f - rayon) * s, (cy - rayon) * s),
                size = Size(2f * rayon * s, 2f * rayon * s),
                alpha = alpha,
                style = Stroke(3.2f * s, cap = StrokeCap.Round),
            )
        }
    }
}

/** Fond de document avec ruban et sceau. */
@Composable
fun IlLicence(modifier: Modifier = Modifier) {
    val p = paletteIllustration()
    Canvas(modifier) {
        val s = size.width / 240f
        solEtRonds(s, p)

        // Feuilles derrière (légèrement inclinées)
        withTransform({ rotate(-9f, pivot = Offset(120f * s, 80f * s)) }) {
            // Back sheet tilted 9° anticlockwise around the centre, drawn half transparent behind
            // the main document.
            bloc(p.ivoire, 56f, 40f, 128f, 76f, 9f, s, alpha = 0.5f)
        }
        // Document principal
        bloc(p.ivoire, 48f, 44f, 144f, 78f, 10f, s)
        // Very light shading over the document's right 42 units.
        bloc(p.nuitFonce, 150f, 44f, 42f, 78f, 10f, s, alpha = 0.045f)
        // Bande de titre nuit
        bloc(p.nuit, 48f, 44f, 144f, 17f, 10f, s)
        // A square-cornered strip from y = 52 to 61 covers the title band's rounded bottom
        // corners, so only its top corners stay round, matching the document's top.
        bloc(p.nuit, 48f, 52f, 144f, 9f, 0f, s)
        // Gold title label inside the dark band.
        bloc(p.or, 58f, 49f, 34f, 6f, 3f, s)
        listOf(96f, 84f, 62f).forEachIndexed { i, largeur ->
            bloc(p.gris, 60f, 70f + i * 11f, largeur, 5f, 2.5f, s, 0.38f)
        }
        // Sceau doré
        drawCircle(p.or, 19f * s, Offset(168f * s, 104f * s))
        // Check mark in ivory on the seal centred at (168, 104).
        drawPath(
            Path().apply {
                moveTo(160f * s, 104f * s)
                lineTo(166f * s, 110f * s)
                lineTo(177f * s, 97f * s)
            },
            p.ivoire,
            style = Stroke(3.6f * s, cap = StrokeCap.Round),
        )
    }
}

/** Trois cartes avec avatars. */
@Composable
fun IlAcces(modifier: Modifier = Modifier) {
    val p = paletteIllustration()
    Canvas(modifier) {
        val s = size.width / 240f
        solEtRonds(s, p)

        // (x de la carte, y de la carte, couleur de l'avatar) et nombre de lignes actives
        val cartes = listOf(
            Triple(18f, 50f, p.gris) to 1,
            Triple(88f, 30f, p.or) to 3,      // carte mise en avant
            Triple(158f, 50f, p.gris) to 2,
        )
        // Each entry is a Pair of a Triple of position and avatar colour with the number of filled
        // rows.
        cartes.forEach { (coords, nbGalons) ->
            val (cx, cy, galon) = coords
            // The highlighted card is recognised by its avatar colour being p.or, not by its
            // position in the list.
            val estAdmin = galon == p.or
            // The highlighted card is taller and wider (64 × 96 against 60 × 78).
            val hauteur = if (estAdmin) 96f else 78f
            val largeur = if (estAdmin) 64f else 60f
            // Carte verticale
            bloc(p.ivoire, cx, cy, largeur, hauteur, 9f, s)
            // Shades the card's right 14 units, keeping the same corner radius.
            bloc(p.nuitFonce, cx + largeur - 14f, cy, 14f, hauteur, 9f, s, alpha = 0.045f)
            // Avatar (silhouette)
            val milieu = cx + largeur / 2f
            // Faint halo behind the avatar, centred 20 units below the card top.
            drawCircle(galon, 14f * s, Offset(milieu * s, (cy + 20f) * s), 0.18f)
            drawCircle(galon, 6.2f * s, Offset(milieu * s, (cy + 16.5f) * s))
            // Shoulders: a cubic curve from (milieu − 9, cy + 30) to (milieu + 9, cy + 30) with
            // both control points raised to cy + 21.5; close() adds the straight base, which forms
            // a dome.
            drawPath(
                Path().apply {
                    moveTo((milieu - 9f) * s, (cy + 30f) * s)
                    cubicTo((milieu - 9f) * s, (cy + 21.5f) * s, (milieu + 9f) * s, (cy + 21.5f) * s, (milieu + 9f) * s, (cy + 30f) * s)
                    close()
                },
                galon,
            )
            // Nom (barre grise)
            bloc(p.gris, milieu - 15f, cy + 38f, 30f, 4.5f, 2.2f, s, 0.45f)
            // Lignes du bas : pastille verte jusqu'au niveau, grise au-delà
            val totalGalons = if (estAdmin) 3 else 2
            // The highlighted card has 3 rows and the others 2. For example, the first card
            // (nbGalons = 1) shows one green row and one grey row, and the last card (2) shows two
            // green rows.
            repeat(totalGalons) { i ->
                val yg = cy + 52f + i * 11f
                // A row is filled when its index is below nbGalons; a value above the row count
                // just fills every row.
                val rempli = i < nbGalons
                drawCircle(
                    if (rempli) p.vert else p.gris,
                    3.4f * s,
                    Offset((cx + 12f) * s, yg * s),
                    if (rempli) 1f else 0.3f,
                )
                // Bar from cx + 19, width largeur − 30; on a 60-unit card it ends 11 units before
                // the right edge.
                bloc(p.gris, cx + 19f, yg - 2f, largeur - 30f, 4f, 2f, s, if (rempli) 0.45f else 0.2f)
            }
        }
    }
}

/** Bulle de message avec flèche. */
@Composable
fun IlLectureSms(modifier: Modifier = Modifier) {
    val p = paletteIllustration()
    Canvas(modifier) {
        val s = size.width / 240f
        solEtRonds(s, p)

        // Document en fond
        bloc(p.ivoire, 116f, 52f, 84f, 78f, 8f, s, alpha = 0.55f)
        // Three faint text lines on the background document, 14 units apart.
        bloc(p.gris, 128f, 70f, 46f, 4f, 2f, s, 0.3f)
        bloc(p.gris, 128f, 84f, 58f, 4f, 2f, s, 0.3f)
        bloc(p.gris, 128f, 98f, 38f, 4f, 2f, s, 0.3f)

        // Grande bulle principale (volumineuse)
        bloc(p.nuit, 40f, 34f, 108f, 66f, 14f, s)
        // Shades the bubble's right 26 units (122 = 148 − 26).
        bloc(p.nuitFonce, 122f, 34f, 26f, 66f, 14f, s, alpha = 0.12f)
        // Queue de la bulle
        drawPath(
            Path().apply {
                // The tail starts at y = 96, inside the bubble bottom at 100, so the triangle
                // joins the bubble with no gap.
                moveTo(58f * s, 96f * s)
                lineTo(58f * s, 120f * s)
                lineTo(84f * s, 98f * s)
                close()
            },
            p.nuit,
        )
        // Texte (lignes claires en bloc)
        bloc(p.ivoire, 56f, 50f, 62f, 5f, 2.5f, s, 0.55f)
        // Second text line, shorter and fainter than the first.
        bloc(p.ivoire, 56f, 62f, 44f, 5f, 2.5f, s, 0.4f)
        // Montant doré
        bloc(p.or, 56f, 76f, 50f, 10f, 5f, s)
        // Flèche d'arrivée : barre + pointe
        drawPath(
            Path().apply {
                // Arrow shaft from x = 150 to 174.
                moveTo(150f * s, 112f * s)
                lineTo(174f * s, 112f * s)
            },
            p.or,
            style = Stroke(3.4f * s, cap = StrokeCap.Round),
        )
        drawPath(
            Path().apply {
                // Chevron head with its tip at x = 175, just past the shaft end, so the round caps
                // meet.
                moveTo(167f * s, 105f * s)
                lineTo(175f * s, 112f * s)
                lineTo(167f * s, 119f * s)
            },
            p.or,
            style = Stroke(3.4f * s, cap = StrokeCap.Round),
        )
    }
}

/** Réveil. */
@Composable
fun IlAlertes(modifier: Modifier = Modifier) {
    val p = paletteIllustration()
    Canvas(modifier) {
        val s = size.width / 240f
        solEtRonds(s, p)

        // Oreilles
        drawCircle(p.nuit, 17f * s, Offset(88f * s, 36f * s))
        drawCircle(p.nuit, 17f * s, Offset(152f * s, 36f * s))
        // Shadow of the right ear, offset 5 units right and drawn at low alpha.
        drawCircle(p.nuitFonce, 17f * s, Offset(157f * s, 36f * s), alpha = 0.12f)
        // Tige d'attache au-dessus du réveil
        bloc(p.nuit, 112f, 24f, 16f, 8f, 4f, s)
        // Corps du réveil
        drawCircle(p.nuit, 52f * s, Offset(120f * s, 84f * s))
        // Shades the right half of the body: the rectangle 68 to 172 by 32 to 136 matches the body
        // circle (centre 120, 84, radius 52); the arc runs from −90° (top) through 180° to the
        // bottom, and close() returns to the top.
        drawPath(
            Path().apply {
                moveTo(120f * s, 32f * s)
                arcTo(Rect(68f * s, 32f * s, 172f * s, 136f * s), -90f, 180f, false)
                close()
            },
            p.nuitFonce,
            alpha = 0.12f,
        )
        // Pieds
        bloc(p.nuit, 76f, 124f, 14f, 14f, 4f, s)
        // Second foot, mirrored around x = 120 (76 + 14 + 150 = 240).
        bloc(p.nuit, 150f, 124f, 14f, 14f, 4f, s)
        // Grand cadran clair + petites graduations grises
        drawCircle(p.ivoire, 40f * s, Offset(120f * s, 84f * s))
        // Four ticks, each rotated by i × 90° around the dial centre; the unrotated tick spans y
        // 50 to 58, inside the dial's top rim at 84 − 40 = 44, and the rotation places the others
        // at 3, 6 and 9 o'clock.
        repeat(4) { i ->
            withTransform({ rotate(i * 90f, pivot = Offset(120f * s, 84f * s)) }) {
                bloc(p.gris, 119f, 50f, 2.5f, 8f, 1.2f, s, 0.45f)
            }
        }
        // Aiguilles : nuit (heure) et dorée (minute)
        drawPath(
            Path().apply {
                // The hour hand points down-left to (100, 96).
                moveTo(120f * s, 84f * s)
                lineTo(100f * s, 96f * s)
            },
            p.nuit,
            style = Stroke(4f * s, cap = StrokeCap.Round),
        )
        drawPath(
            Path().apply {
                // The minute hand points straight up to y = 58.
                moveTo(120f * s, 84f * s)
                lineTo(120f * s, 58f * s)
            },
            p.or,
            style = Stroke(4f * s, cap = StrokeCap.Round),
        )
        // The gold hub is drawn last to cover the point where the two hands meet.
        drawCircle(p.or, 4f * s, Offset(120f * s, 84f * s))
    }
}
