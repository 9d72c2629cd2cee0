/*
 * Draws a PageDoc's traces, in list order, onto an Android Canvas. The result is either a one-page
 * PDF measured in the page's points or a PNG at three pixels per point. Both entry points build
 * the canvas and hand it to dessiner, which sends each trace to a private painter. texte and
 * ligneRiche share pinceauTexte, so measured and drawn text use the same paint. Domain colors are
 * forced opaque, and images come from the caller's function; a missing bitmap leaves its place
 * blank.
 */
package tg.milawe.geze

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import java.io.OutputStream
import kotlin.math.ceil
import tg.milawe.geze.domain.Alignement
import tg.milawe.geze.domain.DentelureTrace
import tg.milawe.geze.domain.FiletTrace
import tg.milawe.geze.domain.FondTrace
import tg.milawe.geze.domain.LigneRiche
import tg.milawe.geze.domain.PageDoc
import tg.milawe.geze.domain.Police
import tg.milawe.geze.domain.StyleTexte
import tg.milawe.geze.domain.TexteTrace
import tg.milawe.geze.domain.Vignette
import tg.milawe.geze.domain.VignetteTrace

/**
 * Rend un [PageDoc] (reçu, ticket) sur un Canvas Android : une page PDF en points, ou une
 * image PNG. Les vignettes (logo, QR) viennent de [images] ; absentes, leur place reste vide.
 */
object DessinDocument {

    /** Pixels de l'image par point de la page. */
    private const val ECHELLE_IMAGE = 3f

    /**
     * The page size is in whole points, rounded up: a largeur of 164.4 gives 165. The page number
     * is 1. close runs in finally even when drawing or writing throws, and flux itself is left
     * open.
     */
    fun enPdf(flux: OutputStream, page: PageDoc, images: (Vignette) -> Bitmap? = { null }) {
        val doc = PdfDocument()
        try {
            val feuille = doc.startPage(
                PdfDocument.PageInfo.Builder(ceil(page.largeur).toInt(), ceil(page.hauteur).toInt(), 1).create(),
            )
            // The page's canvas is valid only until finishPage, so drawing comes first and writeTo
            // comes after finishPage.
            dessiner(feuille.canvas, page, images)
            doc.finishPage(feuille)
            doc.writeTo(flux)
        } finally {
            doc.close()
        }
    }

    /**
     * The bitmap is the page size times ECHELLE_IMAGE, rounded up: 164.4 points give 493.2, so 494
     * pixels.
     */
    fun enImage(flux: OutputStream, page: PageDoc, images: (Vignette) -> Bitmap? = { null }) {
        val image = Bitmap.createBitmap(
            ceil(page.largeur * ECHELLE_IMAGE).toInt(),
            ceil(page.hauteur * ECHELLE_IMAGE).toInt(),
            Bitmap.Config.ARGB_8888,
        )
        val toile = Canvas(image)
        // Scaling the canvas lets dessiner work in points, just as for the PDF.
        toile.scale(ECHELLE_IMAGE, ECHELLE_IMAGE)
        dessiner(toile, page, images)
        // PNG is lossless, so the quality of 100 has no effect. The bitmap is recycled after
        // compressing, and flux stays open.
        image.compress(Bitmap.CompressFormat.PNG, 100, flux)
        image.recycle()
    }

    /** Les traces dans l'ordre : les premières sont dessous. */
    fun dessiner(toile: Canvas, page: PageDoc, images: (Vignette) -> Bitmap?) {
        // A vignette whose image function returns null is skipped; every other trace type always
        // draws.
        for (trace in page.traces) {
            when (trace) {
                is FondTrace -> fond(toile, trace)
                is FiletTrace -> filet(toile, trace)
                is TexteTrace -> texte(toile, trace.x, trace.y, trace.texte, trace.style, trace.style.alignement)
                is LigneRiche -> ligneRiche(toile, trace)
                is VignetteTrace -> images(trace.quoi)?.let { vignette(toile, trace, it) }
                is DentelureTrace -> dentelure(toile, trace)
            }
        }
    }

    /** Les couleurs du domaine sont en 0xRRGGBB, opaques. */
    private fun opaque(rgb: Int) = rgb or 0xFF000000.toInt()

    private fun fond(toile: Canvas, f: FondTrace) {
        val pinceau = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            // When couleur2 is set, the shader does the painting instead of the flat color; the
            // gradient runs from the top edge to the bottom edge.
            color = opaque(f.couleur)
            // Une seconde couleur : dégradé de haut en bas.
            f.couleur2?.let { shader = LinearGradient(f.x, f.y, f.x, f.y + f.hauteur, opaque(f.couleur), opaque(it), Shader.TileMode.CLAMP) }
        }
        // A rayon of 0 gives square corners.
        toile.drawRoundRect(RectF(f.x, f.y, f.x + f.largeur, f.y + f.hauteur), f.rayon, f.rayon, pinceau)
    }

    private fun filet(toile: Canvas, f: FiletTrace) {
        val pinceau = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = opaque(f.couleur)
            style = Paint.Style.STROKE
            strokeWidth = f.epaisseur
            // Dashes scale with the thickness: at epaisseur 1 the pattern is 3 drawn, 2 blank.
            if (f.pointille) pathEffect = DashPathEffect(floatArrayOf(f.epaisseur * 3f, f.epaisseur * 2f), 0f)
        }
        // largeur is the line's length in both directions: downward when vertical, rightward
        // otherwise.
        if (f.vertical) toile.drawLine(f.x, f.y, f.x, f.y + f.largeur, pinceau)
        else toile.drawLine(f.x, f.y, f.x + f.largeur, f.y, pinceau)
    }

    private fun pinceauTexte(style: StyleTexte) = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = opaque(style.couleur)
        textSize = style.taille
        val famille = when (style.police) {
            Police.SANS -> Typeface.SANS_SERIF
            Police.SERIF -> Typeface.SERIF
            Police.MONO -> Typeface.MONOSPACE
        }
        // Applies a bold or normal weight to the chosen system family.
        typeface = Typeface.create(famille, if (style.gras) Typeface.BOLD else Typeface.NORMAL)
    }

    /** (x, y) : l'ancre d'alignement sur la ligne de base. Trop long pour [StyleTexte.largeurMax], le corps rétrécit jusqu'au plancher. */
    private fun texte(toile: Canvas, x: Float, y: Float, texte: String, style: StyleTexte, alignement: Alignement) {
        val pinceau = pinceauTexte(style)
        // Measured at full size, before any shrink.
        val largeur = pinceau.measureText(texte)
        style.largeurMax?.let { max ->
            if (largeur > max && largeur > 0f) {
                // The size is multiplied by max/largeur, but never by less than PLANCHER_REPLI.
                // With max 100 and a measured 150, the factor is 0.667 unless the floor is higher,
                // in which case the text still overflows. The largeur > 0 check keeps the division
                // off zero.
                pinceau.textSize = style.taille * maxOf(max / largeur, StyleTexte.PLANCHER_REPLI)
            }
        }
        // Set after measuring; textAlign makes x the left end, middle or right end of the drawn
        // text.
        pinceau.textAlign = when (alignement) {
            Alignement.GAUCHE -> Paint.Align.LEFT
            Alignement.CENTRE -> Paint.Align.CENTER
            Alignement.DROITE -> Paint.Align.RIGHT
        }
        toile.drawText(texte, x, y, pinceau)
    }

    private fun ligneRiche(toile: Canvas, l: LigneRiche) {
        // Each piece is measured with its own style, so mixed sizes and weights sit side by side
        // without gaps or overlap.
        val largeurs = l.morceaux.map { pinceauTexte(it.style).measureText(it.texte) }
        // The start is found from the total width: pieces of 30 and 50 centred at 100 start at 60,
        // and the second piece starts at 90.
        var x = when (l.alignement) {
            Alignement.GAUCHE -> l.x
            Alignement.CENTRE -> l.x - largeurs.sum() / 2f
            Alignement.DROITE -> l.x - largeurs.sum()
        }
        l.morceaux.forEachIndexed { i, m ->
            texte(toile, x, l.y, m.texte, m.style.copy(largeurMax = null), Alignement.GAUCHE)
            x += largeurs[i]
        }
    }

    private fun vignette(toile: Canvas, v: VignetteTrace, image: Bitmap) {
        val cadre = RectF(v.x, v.y, v.x + v.largeur, v.y + v.hauteur)
        // save and restore confine the rounded clip to this image, so later traces are not
        // clipped.
        toile.save()
        if (v.rayon > 0f) toile.clipPath(Path().apply { addRoundRect(cadre, v.rayon, v.rayon, Path.Direction.CW) })
        // The whole bitmap is stretched into the frame, with filtering to smooth the scaling; its
        // aspect ratio is not kept.
        toile.drawBitmap(image, null, cadre, Paint(Paint.FILTER_BITMAP_FLAG))
        toile.restore()
    }

    /** Le bas déchiré du reçu : des encoches rondes tous les [DentelureTrace.pas], bordées d'un filet. */
    private fun dentelure(toile: Canvas, d: DentelureTrace) {
        // Circles are centred on the bottom edge and clipped to the trace's rectangle, so only
        // their upper halves show, as notches.
        val bas = d.y + d.hauteur
        val encoche = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = opaque(d.encoche) }
        val bord = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = opaque(d.filet)
            style = Paint.Style.STROKE
            strokeWidth = 0.8f
        }
        toile.save()
        toile.clipRect(d.x, d.y, d.x + d.largeur, bas)
        // The first centre sits half a step in, and the loop goes on while a circle's left edge is
        // still inside. With x 0, largeur 100, pas 10 and rayon 4, the centres are 5, 15 … 95; at
        // 105 the left edge is 101, not below 100, so it stops after ten notches. pas must be
        // positive for the loop to end.
        var cx = d.x + d.pas / 2f
        while (cx - d.rayon < d.x + d.largeur) {
            // Fills, then outlines the same circle, so the border stays on top.
            toile.drawCircle(cx, bas, d.rayon, encoche)
            toile.drawCircle(cx, bas, d.rayon, bord)
            cx += d.pas
        }
        toile.restore()
    }
}
