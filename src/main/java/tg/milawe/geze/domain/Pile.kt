package tg.milawe.geze.domain

/**
 * La « pile » : une liste de primitives qui grandit.
 *
 * Le moteur avance `y` à mesure et pose des primitives.
 */
class Pile(
    val x: Float,
    val largeur: Float,
    depart: Float = 0f
) {
    var y: Float = depart
        private set

    val traces: MutableList<Trace> = mutableListOf()

    fun espace(h: Float) { y += h }

    fun poser(t: Trace) { traces.add(t) }

    /** Pose une ligne de texte à la position courante, puis avance de l'interligne. */
    fun ligne(texte: String, style: StyleTexte, interligne: Float = -1f) {
        // The baseline sits 0.82 × the font size below the current y.
        val baseline = y + style.taille * 0.82f
        // px is the alignment anchor: left edge, middle or right edge of the column.
        val px = when (style.alignement) {
            Alignement.GAUCHE -> x
            Alignement.CENTRE -> x + largeur / 2f
            Alignement.DROITE -> x + largeur
        }
        traces += TexteTrace(px, baseline, texte, style)
        // A negative interligne, the default -1, means hauteurLigne; zero leaves y unchanged.
        y += if (interligne >= 0f) interligne else hauteurLigne(style.taille)
    }

    /**
     * Ligne à deux bouts : `gauche` calé à gauche, `droite` calé à droite, sur
     * la même ligne. Par défaut, `styleDroite` reprend le style de la gauche.
     */
    fun ligneDeuxBouts(
        gauche: String,
        droite: String,
        styleGauche: StyleTexte,
        styleDroite: StyleTexte = styleGauche,
        interligne: Float = -1f,
    ) {
        val baseline = y + styleGauche.taille * 0.82f
        // Alignments are forced so the two ends sit at opposite edges, whatever the styles say.
        traces += TexteTrace(x, baseline, gauche, styleGauche.copy(alignement = Alignement.GAUCHE))
        traces += TexteTrace(x + largeur, baseline, droite, styleDroite.copy(alignement = Alignement.DROITE))
        y += if (interligne >= 0f) interligne else hauteurLigne(styleGauche.taille)
    }

    /**
     * Ligne composée de fragments de styles différents ; la hauteur suit
     * le plus grand corps.
     */
    fun ligneRiche(
        morceaux: List<Morceau>,
        alignement: Alignement = Alignement.GAUCHE,
        interligne: Float = -1f,
    ) {
        // An empty list adds no trace and leaves y unchanged.
        if (morceaux.isEmpty()) return
        // E.g. sizes 10 and 14 advance y by 14 × 1.32 = 18.48.
        val taille = morceaux.maxOf { it.style.taille }
        val px = when (alignement) {
            Alignement.GAUCHE -> x
            Alignement.CENTRE -> x + largeur / 2f
            Alignement.DROITE -> x + largeur
        }
        traces += LigneRiche(px, y + taille * 0.82f, morceaux, alignement)
        y += if (interligne >= 0f) interligne else hauteurLigne(taille)
    }

    /** Pose un filet horizontal ; `avant`/`apres` = marges autour du filet,
     *  `epaisseur` = trait. */
    fun filet(couleur: Int, avant: Float = 0f, apres: Float = 0f, epaisseur: Float = 0.8f) {
        y += avant
        traces += FiletTrace(x, y, largeur, couleur, epaisseur)
        y += apres
    }

    /** Interligne de repos : 1,32 × corps. */
    fun hauteurLigne(taille: Float): Float = taille * 1.32f
}
