package tg.milawe.geze.ui.composants

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.vector.PathParser
import androidx.compose.ui.unit.Dp
import tg.milawe.geze.domain.PortesDuPoste
import tg.milawe.geze.domain.SorteCompte

/** Disque clair des médaillons — assez clair pour les silhouettes sombres. */
val DISQUE_PORTE = Color(0xFFEFE7D3)

/** Palette des silhouettes des portes : chaque teinte a sa variante d'ombre (suffixe 2). */
private object P {
    val or = Color(0xFFD9A94B)
    val or2 = Color(0xFFC2933C)
    val brun = Color(0xFF8E4230)
    val brun2 = Color(0xFF74351F)
    val nuit = Color(0xFF3A3226)
    val nuit2 = Color(0xFF2A241B)
    val vert = Color(0xFF3E8E62)
    val vert2 = Color(0xFF2A6E4C)
    val vertClair = Color(0xFF8FCFAE)
    val blanc = Color(0xFFFFFDF7)
    val beige = Color(0xFFE9E3D6)
    val craie = Color(0xFFF3EFE4)
    val ligne = Color(0xFFC9BFA6)
}

/** Teintes propres aux silhouettes des comptes (téléphone, édifice). */
private object TeintesCompte {
    val boitier = Color(0xFF9A9284)
    val ecran = Color(0xFF8FCFAE)
    val terre = Color(0xFFB0523B)
    val terre2 = Color(0xFF8E4230)
    val ivoire = Color(0xFFF3EFE4)
    val beige2 = Color(0xFFE0D6C0)
}

// ───────────────────────── Fabriques de formes ─────────────────────────

/** Met la grille 48×48 à l'échelle de la largeur de la boîte (la transformation est restaurée ensuite). */
private fun DrawScope.grille48(bloc: DrawScope.() -> Unit) {
    // Both axes use the width factor, so the figure keeps its proportions. A 96 px wide canvas
    // gives sx = 2, and grid point (24, 24) lands at (48, 48). In a box taller than it is wide,
    // the figure stays square and sits at the top.
    val sx = size.width / 48f
    val pile = drawContext
    val ancienne = pile.size
    pile.canvas.save()
    try {
        pile.transform.scale(sx, sx, Offset.Zero)
        bloc()
    } finally {
        // This runs in finally, so an exception inside bloc cannot leave the canvas scaled for
        // later drawing.
        pile.canvas.restore()
        pile.size = ancienne
    }
}

/** Construit un chemin à partir d'une description SVG. */
private fun chemin(d: String): Path = PathParser().parsePathString(d).toPath()

/**
 * Rounded rectangle with top-left corner (x, y), size w by h, and corner radius r in grid units.
 */
private fun DrawScope.rect(x: Float, y: Float, w: Float, h: Float, r: Float, c: Color) =
    drawRoundRect(c, Offset(x, y), Size(w, h), CornerRadius(r))

/** La partie droite d'un rectangle arrondi, à partir de l'abscisse xm : seuls les coins droits s'arrondissent. */
private fun DrawScope.droite(
    x: Float, y: Float, w: Float, h: Float, r: Float, xm: Float, c: Color,
) = drawPath(
    chemin("M$xm $y H${x + w - r} A$r $r 0 0 1 ${x + w} ${y + r} V${y + h - r} " +
        "A$r $r 0 0 1 ${x + w - r} ${y + h} H$xm Z"),
    c,
)

/** Disque plein de centre (cx, cy). */
private fun DrawScope.rond(cx: Float, cy: Float, r: Float, c: Color) =
    drawCircle(c, r, Offset(cx, cy))

/** Demi-disque droit — la moitié d'ombre des pièces. */
private fun DrawScope.demiRond(cx: Float, cy: Float, r: Float, c: Color) =
    drawPath(chemin("M$cx ${cy - r}A$r $r 0 0 1 $cx ${cy + r}Z"), c)

/**
 * Fills any SVG path given in grid units.
 */
private fun DrawScope.forme(d: String, c: Color) = drawPath(chemin(d), c)

/** Un trait épais aux extrémités et jointures rondes. */
private fun DrawScope.trait(d: String, c: Color, ep: Float) = drawPath(
    chemin(d),
    c,
    style = Stroke(ep, join = StrokeJoin.Round, cap = StrokeCap.Round),
)

/** Un billet vert, tourné de `angle` degrés autour de son centre. */
private fun DrawScope.billet(
    x: Float, y: Float, w: Float, h: Float, angle: Float = 0f,
) {
    val centre = Offset(x + w / 2, y + h / 2)
    val pile = drawContext
    val ancienne = pile.size
    pile.canvas.save()
    try {
        // The rotation is around the note's centre, so a tilted note stays in the same place.
        pile.transform.rotate(angle, centre)
        rect(x, y, w, h, 2f, P.vert)
        // The right half from x + w/2 is painted in the darker green and gives the shading. This
        // call must come after the full rectangle so it paints over it.
        droite(x, y, w, h, 2f, x + w / 2, P.vert2)
        rond(centre.x, centre.y, h * 0.27f, P.vertClair)
        rect(x + 2.2f, y + 2.2f, 3.4f, 2.2f, .8f, P.vertClair)
        rect(x + w - 5.6f, y + h - 4.4f, 3.4f, 2.2f, .8f, P.vertClair)
    } finally {
        // This is restored even when drawing throws, so the rotation never leaks to the shapes
        // drawn afterwards.
        pile.canvas.restore()
        pile.size = ancienne
    }
}

// ───────────────────────── Silhouettes des portes ─────────────────────────
// Dessinées sur une grille 48×48 ; le modifier fournit la taille.

/** Ventes — un billet et le ticket de caisse. */
@Composable fun IlVentes(modifier: Modifier = Modifier) = Canvas(modifier) {
    grille48 {
        // Shapes paint over earlier ones, so the receipt drawn next partly covers this note.
        billet(5f, 16f, 28f, 15f, -14f)
        forme(
            "M18 10Q18 8 20 8H36Q38 8 38 10V40L35.5 42.5L33 40L30.5 42.5L28 40L25.5 42.5L23 40L20.5 42.5L18 40Z",
            P.blanc,
        )
        // This repeats the receipt outline from x = 28 onward, shading its right half. It must
        // follow the white receipt.
        forme("M28 8H36Q38 8 38 10V40L35.5 42.5L33 40L30.5 42.5L28 40Z", P.beige)
        rect(21f, 12f, 14f, 3.6f, 1.4f, P.or)
        rect(21f, 19f, 10f, 2.2f, 1.1f, P.ligne)
        rect(21f, 24f, 12f, 2.2f, 1.1f, P.ligne)
        rect(21f, 29f, 8f, 2.2f, 1.1f, P.ligne)
        rect(21f, 34f, 14f, 2.8f, 1.2f, P.brun)
    }
}

/** Crédits — l'ardoise des dettes et une pièce. */
@Composable fun IlCredits(modifier: Modifier = Modifier) = Canvas(modifier) {
    grille48 {
        rect(5f, 8f, 36f, 29f, 3f, P.brun)
        // Shades the slate from x = 23 to its right edge at 41.
        droite(5f, 8f, 36f, 29f, 3f, 23f, P.brun2)
        rect(9f, 12f, 28f, 21f, 1.6f, P.nuit)
        droite(9f, 12f, 28f, 21f, 1.6f, 23f, P.nuit2)
        trait("M13 18H27M13 23H22M13 28H25", P.craie, 1.7f)
        // The light disc is 1.6 units wider than the coin. That leaves a rim separating the coin
        // from the slate underneath.
        rond(37f, 37f, 8.6f, DISQUE_PORTE)
        rond(37f, 37f, 7f, P.or)
        demiRond(37f, 37f, 7f, P.or2)
        rond(37f, 37f, 3.4f, P.brun)
    }
}

/** Caisse — la caisse, un billet et les flèches d'entrée et de sortie. */
@Composable fun IlCaisse(modifier: Modifier = Modifier) = Canvas(modifier) {
    grille48 {
        billet(13f, 9f, 22f, 11f, -6f)
        rect(5f, 18f, 38f, 24f, 3f, P.brun)
        droite(5f, 18f, 38f, 24f, 3f, 24f, P.brun2)
        // The lid band is redrawn over the body's top 5 units, in the darker brown.
        rect(5f, 18f, 38f, 5f, 3f, P.brun2)
        rect(15f, 19.4f, 18f, 2.2f, 1.1f, P.nuit2)
        rect(9f, 28f, 30f, 2.2f, 1.1f, P.brun2)
        rect(20.5f, 33.5f, 7f, 3f, 1.5f, P.or)
        // The light disc keeps the badge readable where it overlaps the note and the till.
        rond(38f, 12f, 9.2f, DISQUE_PORTE)
        rond(38f, 12f, 7.6f, P.or)
        trait("M35.2 14.2V8.4M33.2 10.4L35.2 8.4L37.2 10.4M40.8 9.8V15.6M38.8 13.6L40.8 15.6L42.8 13.6", P.blanc, 2f)
    }
}

/** Patron — un buste en costume et sa couronne. */
@Composable fun IlPatron(modifier: Modifier = Modifier) = Canvas(modifier) {
    grille48 {
        rond(24f, 14.5f, 7.2f, Color(0xFF8A5A38))
        forme("M16.8 14C16.8 8.6 20.2 6 24 6C27.8 6 31.2 8.6 31.2 14C29.2 11.2 26.9 10.2 24 10.2C21.1 10.2 18.8 11.2 16.8 14Z", P.nuit2)
        forme("M7 43C7 32.5 13.8 26.5 24 26.5C34.2 26.5 41 32.5 41 43Z", P.nuit)
        forme("M24 26.5C34.2 26.5 41 32.5 41 43L24 43Z", P.nuit2)
        forme("M19.2 27.2L24 34.6L28.8 27.2Z", P.blanc)
        forme("M22.5 29L25.5 29L26.6 38.6L24 41.6L21.4 38.6Z", P.or)
        rond(37f, 11.5f, 9.2f, DISQUE_PORTE)
        rond(37f, 11.5f, 7.6f, P.or)
        forme("M32.8 14.8L33.4 8.8L35.6 11.4L37 8L38.4 11.4L40.6 8.8L41.2 14.8Z", P.blanc)
    }
}

/** Imprimante — le ticket qui sort de l'imprimante. */
@Composable fun IlImprimante(modifier: Modifier = Modifier) = Canvas(modifier) {
    grille48 {
        forme("M12 23V7Q12 5 14 5H34Q36 5 36 7V23Z", P.blanc)
        forme("M24 5H34Q36 5 36 7V23H24Z", P.beige)
        rect(15f, 8.5f, 18f, 3.4f, 1.4f, P.or)
        rect(15f, 14.5f, 13f, 2.2f, 1.1f, P.ligne)
        rect(15f, 18.5f, 9f, 2.2f, 1.1f, P.ligne)
        rect(4f, 21f, 40f, 21f, 3.8f, P.nuit)
        // Shading starts at x = 24, the middle of the 40-unit body that begins at x = 4.
        droite(4f, 21f, 40f, 21f, 3.8f, 24f, P.nuit2)
        rect(9f, 21f, 30f, 3.6f, 1.6f, P.nuit2)
        rect(9f, 35f, 30f, 2.4f, 1.2f, P.nuit2)
        rond(37f, 29.5f, 2.8f, P.or)
        rond(11f, 29.5f, 1.9f, P.vert)
    }
}

// ───────────────────────── Identité visuelle des comptes ─────────────────────────

/** Le téléphone de l'icône paiement mobile : corps, écran et barre du bas. */
private fun DrawScope.telephone(x: Float, y: Float, w: Float, h: Float, ecran: Color) {
    rect(x, y, w, h, 3.6f, P.nuit)
    droite(x, y, w, h, 3.6f, x + w * .6f, P.nuit2)
    // The screen is inset 2.4 on each side. It leaves 4 units above and 5 below, which makes room
    // for the bottom bar.
    rect(x + 2.4f, y + 4f, w - 4.8f, h - 9f, 1.6f, ecran)
    rect(x + w / 2 - 2.5f, y + h - 3.4f, 5f, 1.4f, .7f, TeintesCompte.boitier)
}

/**
 * Silhouette d'une sorte de compte : billets et pièce, téléphone, édifice
 * à colonnes, portefeuille — toujours un élément physique, jamais un texte.
 */
@Composable fun IlSorteCompte(sorte: SorteCompte, modifier: Modifier = Modifier) = Canvas(modifier) {
    grille48 {
        // The when must cover every SorteCompte, so a new sort fails to compile until it gets a
        // drawing here.
        when (sorte) {
            SorteCompte.ESPECES -> {
                billet(8f, 17f, 30f, 17f, -10f)
                billet(10f, 22f, 30f, 17f, 6f)
                rond(36.5f, 36.5f, 6.2f, P.or)
                demiRond(36.5f, 36.5f, 6.2f, P.or2)
                rond(36.5f, 36.5f, 3.4f, P.or2)
            }
            SorteCompte.MOBILE -> {
                telephone(14f, 5f, 20f, 38f, TeintesCompte.ecran)
                rect(18.5f, 13f, 11f, 2.4f, 1.2f, P.blanc)
                rect(18.5f, 17.6f, 7f, 2.4f, 1.2f, P.vert2)
                rond(24f, 27f, 4.6f, P.or)
                demiRond(24f, 27f, 4.6f, P.or2)
            }
            SorteCompte.BANQUE -> {
                forme("M24 6L42 15.5H6Z", TeintesCompte.terre)
                forme("M24 6L42 15.5H24Z", TeintesCompte.terre2)
                rect(7f, 15.5f, 34f, 3.4f, 1f, TeintesCompte.beige2)
                // Four columns 8 units apart. Each one's right half is shaded.
                listOf(10.5f, 18.5f, 26.5f, 34.5f).forEach { cx ->
                    rect(cx, 19.6f, 3.6f, 15.4f, .8f, TeintesCompte.ivoire)
                    rect(cx + 1.8f, 19.6f, 1.8f, 15.4f, .6f, TeintesCompte.beige2)
                }
                rect(7f, 35.6f, 34f, 3.4f, 1f, TeintesCompte.beige2)
                rect(5f, 39.4f, 38f, 4f, 1.4f, P.nuit)
                droite(5f, 39.4f, 38f, 4f, 1.4f, 24f, P.nuit2)
                rond(24f, 11.6f, 1.8f, TeintesCompte.ivoire)
            }
            SorteCompte.AUTRE -> {
                rect(6f, 13f, 34f, 25f, 6f, P.or)
                droite(6f, 13f, 34f, 25f, 6f, 23f, P.or2)
                forme("M9 13L30 6.5C31.6 6 33 7 33 8.6V13Z", P.brun)
                rect(29f, 20.5f, 13f, 10f, 4f, P.brun)
                rond(34.5f, 25.5f, 2.2f, TeintesCompte.ivoire)
            }
        }
    }
}

/** Médaillon rond d'un compte : la silhouette de sa sorte sur le disque clair. */
@Composable fun RondCompte(nom: String, taille: Dp, modifier: Modifier = Modifier) = Box(
    modifier
        .size(taille)
        .clip(CircleShape)
        .background(DISQUE_PORTE),
    contentAlignment = Alignment.Center,
) { IlSorteCompte(SorteCompte.de(nom), Modifier.size(taille * .7f)) }

// ───────────────────────── Le routeur ─────────────────────────

/** L'icône d'une porte du poste. */
@Composable fun IlPorte(porte: PortesDuPoste.Porte, modifier: Modifier = Modifier) = when (porte) {
    PortesDuPoste.Porte.VENTES -> IlVentes(modifier)
    PortesDuPoste.Porte.CREDITS -> IlCredits(modifier)
    PortesDuPoste.Porte.CAISSE -> IlCaisse(modifier)
    PortesDuPoste.Porte.STOCK -> IlStock(modifier)
    PortesDuPoste.Porte.CLIENTS -> IlClients(modifier)
    PortesDuPoste.Porte.ARTICLES -> IlArticles(modifier)
    PortesDuPoste.Porte.ANALYSE -> IlAnalyse(modifier)
}
