package tg.milawe.geze.ui

import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import tg.milawe.geze.domain.Horodatage
import tg.milawe.geze.domain.Operation
import tg.milawe.geze.domain.TypeOperation
import tg.milawe.geze.domain.maintenant
import tg.milawe.geze.domain.nouvelId

/** Transfère [montant] de [sourceId] vers [destinationId] : une sortie puis une entrée liées par un
 * même identifiant de paire. [noms] sert aux libellés, qui rappellent la contrepartie. */
internal suspend fun transferer(
    date: LocalDate,
    model: GezeViewModel,
    sourceId: String,
    montant: Long,
    noms: Map<String, String>,
    destinationId: String,
) {
    // One clock reading serves both legs, so their dateMillis, creeLe and modifieLe are identical.
    val maintenant = maintenant()
    val quand = Horodatage.instantDe(date, maintenant, TimeZone.currentSystemDefault())
    // The same pair id on both operations is what ties the exit to its entry.
    val paire = nouvelId()
    val sortie = Operation(
        id = nouvelId(), compteId = sourceId, type = TypeOperation.SORTIE, montant = montant,
        designation = "Vers ${noms[destinationId]}",
        dateMillis = quand, creeLe = maintenant, modifieLe = maintenant, transfertId = paire,
    )
    model.graph.operations.ajouter(sortie)
    val entree = Operation(
        id = nouvelId(), compteId = destinationId, type = TypeOperation.ENTREE, montant = montant,
        designation = "Depuis ${noms[sourceId]}",
        dateMillis = quand, creeLe = maintenant, modifieLe = maintenant, transfertId = paire,
    )
    // This write is separate from the exit's: if it fails, the exit is already stored.
    model.graph.operations.ajouter(entree)
}
