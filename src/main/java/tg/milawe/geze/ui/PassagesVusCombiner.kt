package tg.milawe.geze.ui

import tg.milawe.geze.domain.Parkings
import tg.milawe.geze.domain.Passage

/** Les passages affichés : la fusion est confiée au domaine, [Parkings.fusionnerVues]. */
internal class PassagesVusCombiner {
    /**
     * Only forwards its inputs; drafts arrive as a set of strings, not as passages.
     */
    suspend operator fun invoke(
        enCours: List<Passage>,
        cloturesLimpide: List<Passage>,
        cloturesBrouillon: Set<String>,
    ): List<Passage> = Parkings.fusionnerVues(enCours, cloturesLimpide, cloturesBrouillon)
}
