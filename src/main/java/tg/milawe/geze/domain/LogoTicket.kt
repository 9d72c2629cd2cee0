package tg.milawe.geze.domain

import kotlin.math.roundToInt

/**
 * Préparation du logo du ticket : carte d'encre noir-et-blanc et cadre d'impression.
 *
 * Aucun accès Android : seulement un tableau de pixels ARGB.
 */
object LogoTicket {
    /** Hauteur maximale, en lignes. */
    const val HAUTEUR_MAX = 160

    /** Taille du logo — lue depuis son nom d'enum. */
    enum class Taille(val fraction: Double, val libelle: String) {
        PETIT(0.50, "Petit"),
        MOYEN(0.75, "Moyen"),
        GRAND(1.0, "Grand");

        companion object {
            /** @param valeur nom d'enum ("MOYEN") ; toute autre valeur → MOYEN. */
            fun lire(valeur: String?): Taille = entries.firstOrNull { it.name == valeur } ?: MOYEN
        }
    }

    /**
     * Une surface est-elle un encrage ?
     *
     * Sombre = encre. Les couleurs vives comptent aussi, jusqu'à une luminance de 235.
     */
    fun encre(r: Int, g: Int, b: Int): Boolean {
        // Weights sum to 1000, so channels of 0 to 255 give a luminance of 0 to 255. For example,
        // pure red gives 76 and is ink, and yellow (255,255,0) gives 225 and is ink only because
        // it is colored.
        val luminance = (299 * r + 587 * g + 114 * b) / 1000
        if (luminance < 160) return true
        return colore(r, g, b) && luminance < 235
    }

    /** Une surface est-elle colorée (écart max-min entre canaux supérieur à 50) ? */
    private fun colore(r: Int, g: Int, b: Int): Boolean =
        maxOf(r, g, b) - minOf(r, g, b) > 50

    /**
     * Carte d'encre `[largeur × hauteur]` de l'image : `true` là où il faut encrer.
     *
     * Un pixel coloré dont le voisinage non coloré est majoritairement sombre n'est pas encré.
     */
    fun encres(argb: IntArray, largeur: Int, hauteur: Int): BooleanArray {
        val n = largeur * hauteur
        val colores = BooleanArray(n)
        val sombres = BooleanArray(n)
        for (i in 0 until n) {
            val px = argb[i]
            val r = (px shr 16) and 0xFF
            val g = (px shr 8) and 0xFF
            val b = px and 0xFF
            colores[i] = colore(r, g, b)
            // Alpha is ignored here, and "dark" uses 128, not the ink threshold of 160.
            sombres[i] = (299 * r + 587 * g + 114 * b) / 1000 < 128
        }

        // Sommes intégrales des surfaces non colorées et, parmi elles, des sombres : la somme sur
        // un voisinage se lit ensuite en O(1).
        val stride = largeur + 1
        // The extra zero row and column let a rectangle touching x = 0 or y = 0 be summed without
        // bounds checks.
        val sommeEncre = IntArray(stride * (hauteur + 1))
        val sommeSombres = IntArray(stride * (hauteur + 1))
        for (y in 0 until hauteur) {
            var ligneEncre = 0
            var ligneSombres = 0
            for (x in 0 until largeur) {
                val i = y * largeur + x
                val e = if (colores[i]) 0 else 1
                ligneEncre += e
                // Only non-colored pixels can count as dark, so nbSombres never exceeds nb.
                val s = if (e == 1 && sombres[i]) 1 else 0
                ligneSombres += s
                // Cell (y+1, x+1) holds the total over the inclusive rectangle (0,0)–(x,y): the
                // row prefix plus the cell above.
                sommeEncre[(y + 1) * stride + (x + 1)] =
                    ligneEncre + sommeEncre[y * stride + (x + 1)]
                sommeSombres[(y + 1) * stride + (x + 1)] =
                    ligneSombres + sommeSombres[y * stride + (x + 1)]
            }
        }

        // Rayon d'un huitième de la plus petite dimension, au moins 2.
        val rayon = maxOf(2, minOf(largeur, hauteur) / 8)
        val resultat = BooleanArray(n)
        for (i in 0 until n) {
            val px = argb[i]
            val r = (px shr 16) and 0xFF
            val g = (px shr 8) and 0xFF
            val b = px and 0xFF

            // Surface non colorée : le seuil d'encre suffit.
            if (!colores[i]) {
                resultat[i] = encre(r, g, b)
                continue
            }
            // Voisinage carré de rayon [rayon], borné à l'image.
            val x0 = maxOf(0, i % largeur - rayon)
            val x1 = minOf(largeur - 1, i % largeur + rayon)
            val y0 = maxOf(0, i / largeur - rayon)
            val y1 = minOf(hauteur - 1, i / largeur + rayon)
            val nb = sommeIntegrale(stride, sommeEncre, x0, y0, x1, y1)
            val nbSombres = sommeIntegrale(stride, sommeSombres, x0, y0, x1, y1)
            // Voisinage non coloré majoritairement sombre : pas d'encre.
            resultat[i] =
                if (nb > 0 && nbSombres * 2 > nb) false else encre(r, g, b)
        }
        return resultat
    }

    private fun sommeIntegrale(
        stride: Int,
        somme: IntArray,
        gauche: Int,
        haut: Int,
        droite: Int,
        bas: Int,
    ): Int =
        somme[(bas + 1) * stride + (droite + 1)] - somme[haut * stride + (droite + 1)] -
            somme[(bas + 1) * stride + gauche] + somme[haut * stride + gauche]

    /** Cadre de l'image dans la zone imprimable : taille tracée et marge gauche. */
    data class Cadre(val largeur: Int, val hauteur: Int, val gauche: Int)

    /**
     * Cadre d'aspect préservé dans la zone imprimable, à la taille demandée.
     *
     * La taille fixe la largeur cible ; la hauteur suit l'aspect de l'image et plafonne à
     * [HAUTEUR_MAX], la largeur étant alors recalculée. Le cadre est centré.
     */
    fun cadre(points: Int, imageL: Int, imageH: Int, taille: Taille): Cadre {
        /**
         * Dimensions below 1 become 1 to avoid dividing by zero.
         */
        val l = imageL.coerceAtLeast(1).toDouble()
        val h = imageH.coerceAtLeast(1).toDouble()
        /**
         * coerceIn throws if points is below 1.
         */
        var largeur = (points * taille.fraction).roundToInt().coerceIn(1, points)
        var hauteur = (largeur * h / l).roundToInt().coerceAtLeast(1)
        if (hauteur > HAUTEUR_MAX) {
            hauteur = HAUTEUR_MAX
            // For example, 384 points, MOYEN and a 100×200 image give 288 wide, then 576 high. The
            // height is capped to 160 and the width becomes 80, with a left margin of 152.
            largeur = (HAUTEUR_MAX * l / h).roundToInt().coerceIn(1, points)
        }
        return Cadre(largeur, hauteur, (points - largeur) / 2)
    }

    /**
     * L'image est-elle majoritairement SOMBRE ?
     *
     * Vote sur une grille d'environ 32 pas par côté ; les pixels quasi transparents
     * (alpha ≤ 40) sont ignorés.
     */
    fun majoritairementSombre(argb: IntArray, largeur: Int, hauteur: Int): Boolean {
        // For example, a 640×480 image samples every 15th pixel. Images under 32 pixels sample
        // every pixel.
        val pas = maxOf(1, minOf(largeur, hauteur) / 32)
        var sombre = 0
        var total = 0
        var y = 0
        while (y < hauteur) {
            var x = 0
            while (x < largeur) {
                val px = argb[y * largeur + x]
                if ((px ushr 24) and 0xFF > 40) {
                    total++
                    val lum = (((px shr 16) and 0xFF) * 299 +
                        ((px shr 8) and 0xFF) * 587 + (px and 0xFF) * 114) / 1000
                    if (lum < 110) sombre++
                }
                x += pas
            }
            y += pas
        }
        // An empty or fully transparent image returns false.
        return total > 0 && sombre * 2 > total
    }
}
