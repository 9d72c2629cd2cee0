package tg.milawe.geze.ui

import tg.milawe.geze.domain.Equipe
import tg.milawe.geze.domain.Operateur

/** Le porteur du poste, déterminé par [Equipe.porteDuPoste]. */
internal class PorteDuPosteCombiner {
    /**
     * Forwards team, operators and session id unchanged to Equipe.porteDuPoste.
     */
    suspend operator fun invoke(equipe: String, operateurs: List<Operateur>, sessionId: String)
        = Equipe.porteDuPoste(equipe, operateurs, sessionId)
}
