package tg.milawe.geze.domain

/**
 * Ordonne les lignes surveillées : les pressées d'abord, puis les crédits,
 * puis par poids croissant, et enfin par clé.
 */
object Surveillance {

    /**
     * Key comes last so lines with equal weight keep a fixed order.
     */
    fun ordonner(lignes: List<LigneSurveillee>): List<LigneSurveillee> = lignes.sortedWith(
        compareBy(
            { if (it.presse) 0 else 1 },
            { if (it.type == TypeSurveille.CREDIT) 0 else 1 },
            { it.poids },
            { it.cle },
        ),
    )
}
