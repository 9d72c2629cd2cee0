package tg.milawe.geze.domain

/**
 * Politique de réduction des photos : calculs purs du facteur de décodage
 * et de la taille cible.
 */
object PhotoReduite {

    /** Côté long maximal des photos réduites. */
    const val COTE_MAX = 1024

    /** Qualité de compression JPEG. */
    const val QUALITE = 80

    /** Puissance de 2 de `inSampleSize` : la plus grande telle que
     *  `largeur / n >= coteMax` et `hauteur / n >= coteMax` tiennent encore.
     *  1 si déjà petite. */
    fun facteurDeDecodage(largeur: Int, hauteur: Int, coteMax: Int = COTE_MAX): Int {
        // Non-positive sizes decode at full scale instead of looping.
        if (largeur <= 0 || hauteur <= 0) return 1
        var n = 1
        // Doubling stops once either side would fall below coteMax; e.g. 4000×3000 with 1024 gives
        // n=2, since 4000/4 = 1000.
        while (largeur / (n * 2) >= coteMax && hauteur / (n * 2) >= coteMax) n *= 2
        return n
    }

    /** (largeur, hauteur) après mise à l'échelle vers le côté long = coteMax.
     *  Ne dépasse JAMAIS la taille d'origine (pas d'agrandissement). */
    fun taille(largeur: Int, hauteur: Int, coteMax: Int = COTE_MAX): Pair<Int, Int> {
        if (largeur <= 0 || hauteur <= 0) return 0 to 0
        val cote = maxOf(largeur, hauteur)
        if (cote <= coteMax) return largeur to hauteur
        val ratio = coteMax.toDouble() / cote
        // Floors each side, keeping at least 1 pixel; e.g. 2048×1536 gives ratio 0.5 and 1024×768.
        return maxOf(1, (largeur * ratio).toInt()) to maxOf(1, (hauteur * ratio).toInt())
    }
}
