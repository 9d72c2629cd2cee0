package tg.milawe.geze.domain

/**
 * Rendu vectoriel d'un code QR ([QrCode]) : un texte `<svg>`, en pur Kotlin, aucune
 * dépendance.
 *
 * Un seul `<path>` remplit les modules foncés sur un fond blanc. La zone calme autour
 * des modules est incluse. Pas de `width`/`height` fixes : le SVG s'étire à la largeur
 * de son conteneur.
 */
object QrSvg {

    /** Modules de marge calme autour du code — la norme en demande quatre. */
    const val MARGE = 4

    fun dessiner(m: QrCode.Matrice, marge: Int = MARGE): String {
        // The quiet zone is added on both sides, so a 21-module matrix with a margin of 4 gives a
        // 29-unit viewBox.
        val taille = m.taille + 2 * marge
        val trace = StringBuilder()
        for (y in 0 until m.taille) {
            for (x in 0 until m.taille) {
                // Un sous-chemin carré par module noir.
                if (m.module(x, y)) trace.append("M").append(x + marge).append(' ').append(y + marge).append("h1v1h-1z")
            }
        }

        return "<svg xmlns=\"http://www.w3.org/2000/svg\" viewBox=\"0 0 $taille $taille\" " +

            // Bords nets : pas d'anticrénelage entre modules voisins.
            "shape-rendering=\"crispEdges\" role=\"img\" aria-label=\"Code à scanner\">" +
            "<rect width=\"$taille\" height=\"$taille\" fill=\"#ffffff\"/>" +
            "<path d=\"$trace\" fill=\"#000000\"/></svg>"
    }
}
