package tg.milawe.geze.data

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import java.io.OutputStream
import tg.milawe.geze.domain.CelluleRapport
import tg.milawe.geze.domain.EnTeteEmetteur
import tg.milawe.geze.domain.GenreRangee
import tg.milawe.geze.domain.NatureColonne
import tg.milawe.geze.domain.Pagination
import tg.milawe.geze.domain.TableauRapport

/**
 * Le PDF des tableaux, sous l'en-tête de l'émetteur. On lit un TableauRapport, on écrit un PDF ;
 * aucun chiffre n'est recalculé ici.
 *
 * Le tableau se dessine sur la largeur d'une page A4 ; s'il porte plus de rangées qu'il n'en tient
 * (la capacité varie avec l'en-tête), il s'étale sur plusieurs pages, l'en-tête de colonnes répété.
 */
object TableauPdf {

    private const val LARGEUR = 595      // A4 portrait
    private const val HAUTEUR = 842
    private const val MARGE = 34f

    private val encre = Color.rgb(0x1A, 0x16, 0x12)
    private val gris = Color.rgb(0x78, 0x70, 0x68)
    private val or = Color.rgb(0xB0, 0x89, 0x42)
    private val filet = Paint().apply { color = Color.rgb(0xCE, 0xC7, 0xBE) }
    private val filetLeger = Paint().apply { color = Color.rgb(0xE4, 0xDE, 0xD6) }
    private val fondClair = Paint().apply { color = Color.rgb(0xF3, 0xF0, 0xE9) }
    private val fondSection = Paint().apply { color = Color.rgb(0xE6, 0xD9, 0xBA) }

    private fun texte(taille: Float, couleur: Int, gras: Boolean = false, droite: Boolean = false): Paint =
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = taille
            color = couleur
            typeface = Typeface.create(Typeface.DEFAULT, if (gras) Typeface.BOLD else Typeface.NORMAL)
            if (droite) textAlign = Paint.Align.RIGHT
        }

    // Largeur utile et répartition des colonnes : les colonnes texte se partagent la largeur restante
    // (60 au moins chacune), les colonnes chiffrées ont un gabarit fixe.
    private const val MAX_MONTANT = 82f
    private const val AIR_CELLULE = 6f

    /**
     * Returns one more bound than there are columns; column i lies between xs[i] and xs[i + 1].
     * Example on A4 with two text and three numeric columns: usable width 527, 527 - 3 × 82 = 281,
     * so 140.5 per text column and bounds 34, 174.5, 315, 397, 479, 561.
     */
    private fun bornes(tab: TableauRapport): List<Float> {
        val cibles = tab.colonnes.count { it.nature != NatureColonne.TEXTE }
        val utile = LARGEUR - 2 * MARGE
        val largeurCible = (utile - cibles * MAX_MONTANT)
        val texte = tab.colonnes.size - cibles
        // With no text column the numeric columns keep their fixed width and only the last bound
        // is stretched.
        val largeurTexte = if (texte > 0) (largeurCible / texte).coerceAtLeast(60f) else 0f
        val xs = mutableListOf(MARGE)
        var x = MARGE
        for (c in tab.colonnes) {
            x += if (c.nature == NatureColonne.TEXTE) largeurTexte else MAX_MONTANT ; xs.add(x)
        }
        // The right edge is forced even when the 60-point minimum pushes the sum past it.
        xs[xs.size - 1] = LARGEUR - MARGE     // la dernière borne finit pile au bord droit
        return xs
    }

    /** Le texte d'une cellule : son chiffre formaté et préfixé, ou son texte à défaut de chiffre. */
    private fun valeur(cellule: CelluleRapport, nature: NatureColonne, formatMontant: (Long) -> String): String {
        // A cell without a number prints its text as is, with no prefix.
        val v = cellule.valeur ?: return cellule.texte
        return cellule.avecPrefixe(if (cellule.estMontant(nature)) formatMontant(v) else v.toString())
    }

    /** Coupe [s] pour qu'il tienne dans [largeur], points de suspension compris. */
    private fun tronquer(s: String, p: Paint, largeur: Float): String {
        if (p.measureText(s) <= largeur) return s
        var t = s
        // At least one character is kept before the ellipsis, so a very narrow width can still
        // give text wider than asked.
        while (t.length > 1 && p.measureText(t + "…") > largeur)
            t = t.dropLast(1)
        return t + "…"
    }

    fun ecrire(flux: OutputStream, tab: TableauRapport, periode: String, editeLe: String,
               emetteur: EnTeteEmetteur?, signataire: String?,
               formatMontant: (Long) -> String) {
        val doc = PdfDocument()
        // The page being drawn, finished in `finally` if drawing throws, as close() requires.
        var ouverte: PdfDocument.Page? = null
        try {
        val xs = bornes(tab)
        // Row capacities: 27 rows on the first page under the full header, 30 on the others. With
        // 21 points per row from y = 156, the 27th row's baseline is 702, above the total block
        // that starts at 726. Each range holds indices into tab.rangees, so row kinds and cells
        // are still looked up by their global index.
        val pages = Pagination.decouper(tab.rangees.size, 27, 30)

        pages.forEachIndexed { index, plage ->
            val info = PdfDocument.PageInfo.Builder(LARGEUR, HAUTEUR, index + 1).create()
            val page = doc.startPage(info)
            ouverte = page
            val c = page.canvas
            var y: Float
            if (index == 0) {
                enTete(c, tab, periode, editeLe, emetteur)
                colonnes(c, tab, xs, 138f)
                y = 156f
            } else {
                c.drawText("${tab.titre} — suite", MARGE, MARGE, texte(10f, gris))
                // l'en-tête de colonnes est rappelé sur chaque page
                colonnes(c, tab, xs, 62f)
                y = 80f
            }
            for (i in plage) {
                rangee(c, tab, xs, y, i, formatMontant)
                y += LIGNE_H
            }
            // The grand total and signature sit at fixed heights near the bottom, so they are
            // drawn only on the last page, below its rows.
            if (index == pages.lastIndex) {
                totalGeneral(c, tab, xs, formatMontant)
                signature(c, signataire)
            }
            pied(c, index + 1, pages.size, tab)
            doc.finishPage(page)
            ouverte = null
        }
        // Written before close, since the document can no longer be used once it is closed.
        doc.writeTo(flux)
        } finally {
            ouverte?.let(doc::finishPage)
            doc.close()
        }
    }

    private const val LIGNE_H = 21f
    private const val HAUT_PREMIERE = 150f
    private const val HAUT_SUIVANTES = 74f
    private const val BAS_RESERVE = 120f
    private const val BANDE_HAUT = 15f
    private const val BANDE_BAS = 6f

    private fun enTete(c: Canvas, tab: TableauRapport, periode: String, editeLe: String,
                       emetteur: EnTeteEmetteur?) {
        val droite = LARGEUR - MARGE
        c.drawText("RAPPORT", MARGE, 42f, texte(9f, or, gras = true).apply { letterSpacing = 0.18f })
        c.drawText("Édité le $editeLe", droite, 42f, texte(9f, gris, droite = true))
        if (emetteur != null) {
            c.drawText(emetteur.nom, droite, 62f, texte(11f, encre, gras = true, droite = true))
            var y = 62f
            if (emetteur.adresse.isNotBlank()) {
                y += 13f; c.drawText(emetteur.adresse, droite, y, texte(9f, gris, droite = true))
            }
            if (emetteur.contact.isNotBlank()) {
                // Placed 12 points under the address line, or under the name when there is no
                // address.
                c.drawText(emetteur.contact, droite, y + 12f, texte(9f, gris, droite = true))
            }
        }
        c.drawText(tab.titre, MARGE, 72f, texte(19f, encre, gras = true))
        c.drawText(periode, MARGE, 91f, texte(10.5f, gris))
        tab.note?.takeIf { it.isNotBlank() }?.let {
            c.drawText(tronquer(it, texte(8.5f, gris), LARGEUR - 2 * MARGE), MARGE, 106f, texte(8.5f, gris))
        }
        c.drawLine(MARGE, 116f, droite, 116f, Paint().apply { color = or })
    }

    /** Dessine la bande d'en-tête de colonnes, les libellés sur la ligne de base [base]. */
    private fun colonnes(c: Canvas, tab: TableauRapport, xs: List<Float>, base: Float) {
        val haut = base - 11f
        val bas = base + 5f
        c.drawRect(MARGE, haut, LARGEUR - MARGE, bas, fondClair)
        tab.colonnes.forEachIndexed { i, col ->
            val p = texte(8f, encre, gras = true, droite = col.nature != NatureColonne.TEXTE)
                .apply { letterSpacing = 0.05f }
            val xt = if (col.nature == NatureColonne.TEXTE) xs[i] + 4f else xs[i + 1] - 4f
            c.drawText(tronquer(col.titre.uppercase(), p, xs[i + 1] - xs[i] - 8f), xt, base, p)
        }
        cadre(c, xs, haut, bas)
    }

    private fun cadre(c: Canvas, xs: List<Float>, haut: Float, bas: Float,
                      caches: Set<Int> = emptySet()) {
        c.drawLine(MARGE, haut, LARGEUR - MARGE, haut, filet)
        c.drawLine(MARGE, bas, LARGEUR - MARGE, bas, filet)
        xs.forEachIndexed { i, x -> if (i !in caches) c.drawLine(x, haut, x, bas, filet) }
    }

    private fun rangee(c: Canvas, tab: TableauRapport, xs: List<Float>, base: Float, i: Int,
                       formatMontant: (Long) -> String) {
        val genre = tab.genreDe(i)
        val cellules = tab.rangees[i]
        when (genre) {
            GenreRangee.SECTION -> c.drawRect(MARGE, base - 15f, LARGEUR - MARGE, base + 6f, fondSection)
            GenreRangee.SOUS_TOTAL -> c.drawRect(MARGE, base - 15f, LARGEUR - MARGE, base + 6f, fondClair)
            GenreRangee.NORMALE -> c.drawLine(MARGE, base + 6f, LARGEUR - MARGE, base + 6f, filetLeger)
        }
        // Fusion horizontale : une cellule texte s'étend sur les colonnes texte vides à sa droite,
        // une cellule chiffrée sur les chiffrées vides juste à sa gauche. Calculé d'abord, dessiné ensuite.
        val fusionsFin = IntArray(tab.colonnes.size) { it + 1 }
        val fusionsDebut = IntArray(tab.colonnes.size) { it }
        tab.colonnes.forEachIndexed { j, col ->
            if (col.nature != NatureColonne.TEXTE) {
                var g = j
                while (g > 0 && tab.colonnes[g - 1].nature != NatureColonne.TEXTE &&
                    vide(cellules, tab, formatMontant, g - 1)
                ) g--
                fusionsDebut[j] = g
            } else {
                var d = j + 1
                while (d < tab.colonnes.size && tab.colonnes[d].nature == NatureColonne.TEXTE &&
                    vide(cellules, tab, formatMontant, d)
                ) d++
                fusionsFin[j] = d
            }
        }
        tab.colonnes.forEachIndexed { i, col ->
            val cellule = cellules.getOrNull(i) ?: CelluleRapport.VIDE
            val v = valeur(cellule, col.nature, formatMontant)
            // Blank cells draw nothing but still count in the merge and separator logic below.
            if (v.isBlank()) return@forEachIndexed
            val gras = genre != GenreRangee.NORMALE
            val p = texte(if (genre == GenreRangee.SECTION) 9.5f else 9f, encre,
                gras, droite = col.nature != NatureColonne.TEXTE)
            val x = if (col.nature == NatureColonne.TEXTE) xs[i] + AIR_CELLULE else xs[i + 1] - AIR_CELLULE
            val gauche = if (col.nature == NatureColonne.TEXTE) xs[i] else xs[fusionsDebut[i]]
            val droite = if (col.nature == NatureColonne.TEXTE) xs[fusionsFin[i]] else xs[i + 1]
            c.drawText(tronquer(v, p, droite - gauche - 2 * AIR_CELLULE), x, base, p)
        }
        // Les séparateurs intérieurs à une fusion sont masqués ; les autres se tracent.
        val caches = buildSet {
            for (j in tab.colonnes.indices) {
                if (vide(cellules, tab, formatMontant, j)) continue
                for (g in j + 1 until fusionsFin[j]) add(g)
                for (g in fusionsDebut[j] + 1..j) if (g < tab.colonnes.size) add(g)
            }
        }
        // Section and subtotal rows get a full frame; normal rows get only the vertical separators
        // plus the light bottom line drawn above.
        if (genre != GenreRangee.NORMALE) {
            cadre(c, xs, base - 15f, base + 6f, caches)
        } else {
            for (k in xs.indices) if (k !in caches)
                c.drawLine(xs[k], base - 15f, xs[k], base + 6f, filet)
        }
    }

    /** Vrai si la cellule de la colonne [j] n'imprime rien (texte vide ou blanc). */
    private fun vide(cellules: List<CelluleRapport>, tab: TableauRapport,
                     formatMontant: (Long) -> String, j: Int): Boolean =
        valeur(cellules.getOrNull(j) ?: CelluleRapport.VIDE, tab.colonnes[j].nature, formatMontant).isBlank()

    /** Total général, tel que le porte le tableau, sans recalcul. */
    private fun totalGeneral(c: Canvas, tab: TableauRapport, xs: List<Float>,
                             formatMontant: (Long) -> String) {
        // Also returns when totaux is empty, so no TOTAL band appears.
        if (tab.totaux.all { it == null }) return
        val haut = 733f
        val base = 746f
        val bas = 752f
        c.drawRect(MARGE, haut, LARGEUR - MARGE, bas, fondClair)
        c.drawText("TOTAL", MARGE + 4f, base, texte(9.5f, encre, gras = true))
        tab.colonnes.forEachIndexed { i, col ->
            val v = tab.totaux.getOrNull(i) ?: return@forEachIndexed
            val p = texte(9.5f, encre, gras = true, droite = true)
            c.drawText(
                tronquer(
                    if (col.nature == NatureColonne.MONTANT) formatMontant(v) else v.toString(),
                    p, xs[i + 1] - xs[i] - 8f
                ), xs[i + 1] - 4f, base, p
            )
        }
        cadre(c, xs, haut, bas)
        val filetOr = Paint().apply { color = or }
        c.drawLine(MARGE, 726f, LARGEUR - MARGE, 726f, filetOr)
        tab.resteAPercevoir?.let { reste ->
            c.drawText("RESTE À PERCEVOIR", MARGE + 4f, 766f, texte(9.5f, or, gras = true))
            c.drawText(formatMontant(reste), LARGEUR - MARGE - 4f, 766f,
                texte(9.5f, encre, gras = true, droite = true))
        }
    }

    private fun signature(c: Canvas, nom: String?) {
        if (nom.isNullOrBlank()) return
        val y = 782f
        c.drawText("ÉTABLI PAR", MARGE, y, texte(8f, gris, gras = true).apply { letterSpacing = 0.16f })
        c.drawText(nom, MARGE, y + 14f, texte(11f, encre, gras = true))
        c.drawLine(MARGE, y + 24f, MARGE + 170f, y + 24f, Paint().apply { color = Color.rgb(0xBE, 0xB6, 0xAC) })
    }

    private fun pied(c: Canvas, page: Int, total: Int, tab: TableauRapport) {
        val y = HAUTEUR - 22f
        c.drawText("Fait avec Gézé", MARGE, y, texte(8f, gris))
        c.drawText("Page $page / $total", LARGEUR - MARGE, y, texte(8f, gris, droite = true))
    }
}
