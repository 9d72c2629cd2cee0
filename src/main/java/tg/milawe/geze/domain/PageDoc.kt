/*
 * Builds transformed copies of a printed page, which is a width, a height and a list of traces.
 * Each transform maps every trace by its concrete type into a new PageDoc. enNoirSurBlanc drops
 * background traces and sets colours to 0. aLEchelle multiplies positions and sizes by a factor k.
 * In both transforms, trace kinds not matched in the `when` are passed through unchanged.
 */
package tg.milawe.geze.domain

/** Image d'une page imprimée : dimensions et traces. */
data class PageDoc(val largeur: Float, val hauteur: Float, val traces: List<Trace>) {

    /**
     * Changes only the colour of a text style. enNoirSurBlanc calls it with 0 for plain texts and
     * for every piece of a rich line.
     */
    private fun encre(texte: StyleTexte, i: Int) = texte.copy(couleur = i)

    /** Version pour l'impression NOIR ET BLANC : les fonds sont **retirés**, l'encre est forcée à 0
     *  et les dentelures passent sur fond 0xFFFFFF ; les autres traces restent inchangées. */
    fun enNoirSurBlanc(): PageDoc = PageDoc(largeur, hauteur, traces.mapNotNull { trace ->
        when (trace) {
            is FondTrace -> null
            is TexteTrace -> trace.copy(style = encre(trace.style, 0))
            is LigneRiche -> trace.copy(morceaux = trace.morceaux.map { it.copy(style = encre(it.style, 0)) })
            is FiletTrace -> trace.copy(couleur = 0)
            is DentelureTrace -> trace.copy(encoche = 0xFFFFFF, filet = 0)
            else -> trace
        }
    })

    /**
     * Scales the font size and the optional maximum width. A null largeurMax stays null, so size
     * 10 with max 200 at k = 1.5 gives 15 and 300.
     */
    private fun agrandir(texte: StyleTexte, k: Float) =
        texte.copy(taille = texte.taille * k, largeurMax = texte.largeurMax?.times(k))

    /** Version **mise à l'échelle** [k] ; k == 1 renvoie la page elle-même. */
    fun aLEchelle(k: Float): PageDoc {
        // Returning the same instance skips rebuilding every trace when the scale is neutral.
        if (k == 1f) return this
        // Each trace kind lists its own length fields to multiply, so a page 200 wide becomes 400
        // at k = 2. A trace kind with sizes that is not listed here keeps its original geometry.
        return PageDoc(largeur * k, hauteur * k, traces.map { trace ->
            when (trace) {
                is TexteTrace -> trace.copy(x = trace.x * k, y = trace.y * k, style = agrandir(trace.style, k))
                is LigneRiche -> trace.copy(
                    x = trace.x * k,
                    y = trace.y * k,
                    morceaux = trace.morceaux.map { it.copy(style = agrandir(it.style, k)) },
                )
                is FondTrace -> trace.copy(x = trace.x * k, y = trace.y * k, largeur = trace.largeur * k, hauteur = trace.hauteur * k, rayon = trace.rayon * k)
                is FiletTrace -> trace.copy(x = trace.x * k, y = trace.y * k, largeur = trace.largeur * k, epaisseur = trace.epaisseur * k)
                is VignetteTrace -> trace.copy(x = trace.x * k, y = trace.y * k, largeur = trace.largeur * k, hauteur = trace.hauteur * k, rayon = trace.rayon * k)
                is DentelureTrace -> trace.copy(x = trace.x * k, y = trace.y * k, largeur = trace.largeur * k, hauteur = trace.hauteur * k, rayon = trace.rayon * k, pas = trace.pas * k)
                else -> trace
            }
        })
    }
}
