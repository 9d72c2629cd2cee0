package tg.milawe.geze.data

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import java.io.OutputStream
import tg.milawe.geze.domain.EnTeteEmetteur
import tg.milawe.geze.domain.LigneRapport
import tg.milawe.geze.domain.Pagination
import tg.milawe.geze.domain.Rapport

/**
 * Rend un rapport en PDF (A4) via PdfDocument : en-tête (émetteur + titre + période),
 * table à colonnes fixes (DATE / OPÉRATION / « détail · par » / ENTRÉE / SORTIE), totaux,
 * puis zone de signature. Gère la pagination (en-tête répété, totaux sur la dernière).
 */
internal object RapportPdf {

    private const val LARGEUR = 595   // A4 portrait, en pixels (72 dpi)
    private const val HAUTEUR = 842
    private const val MARGE = 40f
    private const val LIGNE_H = 18f
    private const val BAS_RESERVE = 155f
    /**
     * Row frames start 12 above the baseline, so 150 puts the first row's top at 138, below the
     * page-1 column band that ends at 132.
     */
    private const val HAUT_PREMIERE = 150f    // y de la première ligne sur la page 1
    private const val HAUT_SUIVANTES = 70f    // y de la première ligne sur les pages suivantes

    // Colonnes : repères x
    private const val X_DATE = MARGE                 // gauche
    private const val X_LIBELLE = 110f               // gauche
    /**
     * Amounts are right-aligned on these x values: ENTRÉE ends 8 pt left of the 448 border, and
     * SORTIE ends 10 pt left of the right margin at 555.
     */
    private const val X_ENTREE = 440f                // droite
    private const val X_SORTIE = 545f                // droite
    /** Bornes verticales des colonnes (séparateurs) + filets horizontaux. */
    private val BORNES = listOf(MARGE, 108f, 352f, 448f, LARGEUR - MARGE)

    // Palette (haute lisibilité, impression simple)
    private val encre = Color.rgb(0x1A, 0x16, 0x12)
    private val gris = Color.rgb(0x78, 0x70, 0x68)
    private val or = Color.rgb(0xB0, 0x89, 0x42)
    private val vert = Color.rgb(0x1F, 0x7A, 0x50)
    private val rouge = Color.rgb(0xB0, 0x52, 0x3B)
    private val grille = Paint().apply { color = Color.rgb(0xCE, 0xC7, 0xBE) }
    private val bandeau = Paint().apply { color = Color.rgb(0xF0, 0xEC, 0xE4) }
    private val filet = Paint().apply { color = Color.rgb(0xE4, 0xDF, 0xD8); strokeWidth = 0.5f }

    fun ecrire(flux: OutputStream, rapport: Rapport, formatMontant: (Long) -> String) {
        val doc = PdfDocument()
        // The page being drawn, finished in `finally` if drawing throws, as close() requires.
        var ouverte: PdfDocument.Page? = null
        try {
        val lignes = rapport.lignes
        // 29 rows from y 150 end at baseline 654 (150 + 28 × 18), and 34 rows from y 70 end at
        // 664. Both stay above the totals rule at 692.
        val pages = Pagination.decouper(lignes.size, 29, 34)
        pages.forEachIndexed { i, range ->
            val page = doc.startPage(PdfDocument.PageInfo.Builder(LARGEUR, HAUTEUR, i + 1).create())
            ouverte = page
            val c = page.canvas
            val yDepart: Float
            if (i == 0) {
                enTete(c, rapport)
                yDepart = HAUT_PREMIERE
            } else {
                enTeteSuite(c, rapport, i + 1)
                yDepart = HAUT_SUIVANTES
            }
            var y = yDepart
            for (idx in range) {
                dessinerLigne(c, y, lignes[idx], formatMontant)
                y += LIGNE_H
            }
            // Totals and signature sit at fixed y (692 and 768) on the last page only, whatever
            // the row count.
            if (i == pages.lastIndex) {
                totaux(c, rapport, formatMontant)
                signature(c, rapport)
            }
            pied(c, i + 1, pages.size)
            doc.finishPage(page)
            ouverte = null
        }
        // All pages are finished before writeTo. flux is left open for the caller.
        doc.writeTo(flux)
        } finally {
            ouverte?.let(doc::finishPage)
            doc.close()
        }
    }

    // ── Helpers de texte ────────────────────────────────────────────────────

    private fun texte(taille: Float, couleur: Int, gras: Boolean = false, droite: Boolean = false): Paint =
        Paint().apply {
            isAntiAlias = true
            textSize = taille
            color = couleur
            typeface = Typeface.create(Typeface.DEFAULT, if (gras) Typeface.BOLD else Typeface.NORMAL)
            if (droite) textAlign = Paint.Align.RIGHT
        }

    /** Page 1 : balise discrète « RELEVÉ », éditeur à droite, titre + période, colonnes. */
    private fun enTete(c: Canvas, rapport: Rapport) {
        // Label repère du document
        c.drawText("RELEVÉ D'OPÉRATIONS", MARGE, 42f, texte(9f, or, true).apply { letterSpacing = 0.18f })
        // « Édité le … » puis éditeur (nom, adresse, contact), alignés à droite
        val infoEditeur = "Édité le ${rapport.editeLe}"
        c.drawText(infoEditeur, LARGEUR - MARGE, 42f, texte(9f, gris, droite = true))
        // The contact sits 12 below the address when there is one (87), otherwise 12 below the
        // name (74).
        var ly = 62f
        rapport.emetteur?.let { em ->
            c.drawText(em.nom, LARGEUR - MARGE, ly, texte(11f, encre, true, droite = true))
            if (em.adresse.isNotBlank()) { ly = 75f; c.drawText(em.adresse, LARGEUR - MARGE, ly, texte(9f, gris, droite = true)) }
            if (em.contact.isNotBlank()) c.drawText(em.contact, LARGEUR - MARGE, ly + 12f, texte(9f, gris, droite = true))
        }
        c.drawText(rapport.titre, MARGE, 70f, texte(20f, encre, true))
        c.drawText(rapport.periode, MARGE, 90f, texte(11f, gris))
        // filet or
        c.drawLine(MARGE, 104f, LARGEUR - MARGE, 104f, Paint().apply { color = or })
        colonnes(c, 126f)
    }

    private fun enTeteSuite(c: Canvas, rapport: Rapport, page: Int) {
        c.drawText("${rapport.titre} — suite", MARGE, 32f, texte(11f, gris))
        colonnes(c, 56f)
    }

    /** Bandeau de l'en-tête des colonnes, le baseline du texte est à `y`. */
    private fun colonnes(c: Canvas, y: Float) {
        val haut = y - 10f; val bas = y + 6f
        c.drawRect(MARGE, haut, LARGEUR - MARGE, bas, bandeau)
        c.drawText("DATE", X_DATE + 4f, y, texte(8.5f, encre, true).apply { letterSpacing = 0.06f })
        c.drawText("OPÉRATION", X_LIBELLE, y, texte(8.5f, encre, true).apply { letterSpacing = 0.06f })
        c.drawText("ENTRÉE", X_ENTREE, y, texte(8.5f, encre, true).apply { letterSpacing = 0.06f; textAlign = Paint.Align.RIGHT })
        c.drawText("SORTIE", X_SORTIE, y, texte(8.5f, encre, true).apply { letterSpacing = 0.06f; textAlign = Paint.Align.RIGHT })
        // quadrillage : cadre + verticales aux bornes + ligne basse
        c.drawLine(MARGE, haut, LARGEUR - MARGE, haut, grille)
        c.drawLine(MARGE, bas, LARGEUR - MARGE, bas, grille)
        BORNES.forEach { x -> c.drawLine(x, haut, x, bas, grille) }
    }

    /** Séparateurs verticaux des colonnes pour une ligne d'opération. */
    private fun barreaux(c: Canvas, y: Float) {
        // Same span as the row frame in dessinerLigne, so the separators meet the row's bottom
        // rule at y + 5.
        val haut = y - 12f; val bas = y + 5f
        BORNES.forEach { x -> c.drawLine(x, haut, x, bas, grille) }
    }

    /** Une opération, alignée sur l'en-tête. `y` = baseline ; cadre de ligne = [y-12, y+5]. */
    private fun dessinerLigne(c: Canvas, y: Float, l: LigneRapport, formatMontant: (Long) -> String) {
        c.drawLine(MARGE, y + 5f, LARGEUR - MARGE, y + 5f, filet)   // filet bas de ligne
        barreaux(c, y)                                        // séparateurs de colonnes (alignés)
        c.drawText(l.date, X_DATE + 4f, y, texte(9f, gris))
        c.drawText(tronquer(l.libelle, 42), X_LIBELLE, y, texte(10f, encre))
        // « détail · par X » à droite du libellé, en petit gris
        val detail = listOfNotNull(
            l.detail.takeIf { it.isNotEmpty() },
            l.par?.let { "par $it" },
        ).joinToString(" · ")
        if (detail.isNotEmpty()) {
            val pDetail = texte(8f, gris)
            val n = pDetail.breakText(detail, true, BORNES[2] - 310f, null)
            c.drawText(tronquer(detail, n.coerceAtLeast(1)), 310f, y, pDetail)
        }
        // A null amount leaves its cell blank rather than printing zero.
        l.entree?.let { c.drawText(formatMontant(it), X_ENTREE, y, texte(10f, vert, droite = true)) }
        l.sortie?.let { c.drawText(formatMontant(it), X_SORTIE, y, texte(10f, rouge, droite = true)) }
    }

    /**
     * The ellipsis counts toward max, so tronquer("abcdefg", 5) gives "abcd…". max must be at
     * least 1, because take rejects a negative count.
     */
    private fun tronquer(s: String, max: Int) = if (s.length <= max) s else s.take(max - 1) + "…"

    private fun totaux(c: Canvas, rapport: Rapport, formatMontant: (Long) -> String) {
        val y = 692f
        c.drawLine(MARGE, y, LARGEUR - MARGE, y, Paint().apply { color = or })
        // bandeau de rappel des colonnes (sans libellés), aligné à l'entête
        val t = y + 9f; val b = y + 28f
        c.drawRect(MARGE, t, LARGEUR - MARGE, b, bandeau)
        c.drawLine(MARGE, t, LARGEUR - MARGE, t, grille); c.drawLine(MARGE, b, LARGEUR - MARGE, b, grille)
        BORNES.forEach { x -> c.drawLine(x, t, x, b, grille) }
        c.drawText("TOTAUX", X_DATE + 4f, y + 22f, texte(10f, encre, true))
        c.drawText(formatMontant(rapport.totalEntrees), X_ENTREE, y + 22f, texte(11f, vert, true, droite = true))
        c.drawText(formatMontant(rapport.totalSorties), X_SORTIE, y + 22f, texte(11f, rouge, true, droite = true))
        c.drawText("Net : ${formatMontant(rapport.net)}", X_SORTIE, y + 42f, texte(12f, encre, true, droite = true))
    }

    private fun signature(c: Canvas, rapport: Rapport) {
        // There is no signature block when signataire is null or blank. The totals are still
        // drawn.
        val nom = rapport.signataire?.takeIf { it.isNotBlank() } ?: return
        val y = 768f
        c.drawText("ÉTABLI PAR", MARGE, y, texte(8f, gris, true).apply { letterSpacing = 0.16f })
        c.drawText(nom, MARGE, y + 14f, texte(11f, encre, true))
        c.drawLine(MARGE, y + 24f, MARGE + 170f, y + 24f, Paint().apply { color = Color.rgb(0xBE, 0xB6, 0xAC) })
    }

    private fun pied(c: Canvas, page: Int, total: Int) {
        // Baseline 812 (842 − 30), below the signature rule at 792.
        c.drawText("Fait avec Gézé", MARGE, HAUTEUR - 30f, texte(8f, gris))
        c.drawText("Page $page / $total", LARGEUR - MARGE, HAUTEUR - 30f, texte(8f, gris, droite = true))
    }
}
