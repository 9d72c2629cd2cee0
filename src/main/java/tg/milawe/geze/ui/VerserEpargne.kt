/*
 * Records a manual savings deposit on a goal, dated on the chosen day in the given time zone. The
 * deposit is written first, then the goal is marked reached only when the gap says so, and finally
 * the response goes to the callback.
 */
package tg.milawe.geze.ui

import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import tg.milawe.geze.domain.Ecart
import tg.milawe.geze.domain.Horodatage
import tg.milawe.geze.domain.Objectif
import tg.milawe.geze.domain.SourceVersement
import tg.milawe.geze.domain.Versement
import tg.milawe.geze.domain.maintenant
import tg.milawe.geze.domain.nouvelId

/**
 * Enregistre un versement manuel sur [objectif], daté de [jour] dans [fuseau]. Si [ecart] vaut
 * [Ecart.Atteint], l'objectif est marqué atteint. Puis signale la réponse.
 */
internal suspend fun verserEpargne(
    jour: LocalDate,
    fuseau: TimeZone,
    model: GezeViewModel,
    objectif: Objectif,
    montant: Long,
    ecart: Ecart,
    surReponse: (ReponseVersement) -> Unit,
) {
    // One clock reading serves the deposit's creeLe and modifieLe and the goal's atteintLe, so
    // they match.
    val maintenant = maintenant()
    val quand = Horodatage.instantDe(jour, maintenant, fuseau)
    model.graph.epargne.verser(
        Versement(
            id = nouvelId(), objectifId = objectif.id, montant = montant,
            dateMillis = quand, source = SourceVersement.MAIN, creeLe = maintenant, modifieLe = maintenant,
        ),
        operations = emptyList(),
    )
    // Any other gap leaves the goal unchanged.
    if (ecart == Ecart.Atteint) {
        model.graph.epargne.ecrireObjectif(
            objectif.copy(atteintLe = maintenant, modifieLe = maintenant),
        )
    }
    // rythme comes from the objectif passed in, not from the copy written above.
    surReponse(ReponseVersement(objectif.id, montant, ecart, objectif.rythme))
}
