package tg.milawe.geze.ui

import kotlinx.datetime.TimeZone
import tg.milawe.geze.domain.Parkings
import tg.milawe.geze.domain.Passage
import tg.milawe.geze.domain.RefusSortie
import tg.milawe.geze.domain.ResultatSortie
import tg.milawe.geze.domain.TypeEngin
import tg.milawe.geze.domain.maintenant
import tg.milawe.geze.domain.nouvelId

/**
 * Sort un véhicule du parking. Le calcul d'abord : si le passage ne
 * peut pas sortir, le refus est signalé et son motif remonté sans rien
 * écrire. Sinon, la sortie est enregistrée, marquée comme nouvelle et
 * confirmée par un son.
 */
internal suspend fun GezeViewModel.sortieParking(
    passage: Passage,
    engin: TypeEngin,
    sansPayer: Boolean,
    compteId: String,
    surRefus: (RefusSortie) -> Unit,
    surFait: (ResultatSortie.Prete) -> Unit,
) {
    val sortie = Parkings.sortir(
        passage = passage,
        type = engin,
        regle = regleJour(),
        zone = TimeZone.currentSystemDefault(),
        sansPayer = sansPayer,
        compteId = compteId,
        operateurId = _posteId.value,
        maintenant = maintenant(),
        genId = { nouvelId() },
        categorieId = categoriePourEngin(engin.id),
    )
    // A refusal returns before any write, so nothing is saved, marked or confirmed.
    val pret = when (sortie) {
        is ResultatSortie.Refusee -> {
            signalerRefus()
            surRefus(sortie.raison)
            return
        }
        is ResultatSortie.Prete -> sortie
    }
    // The exit is stored before marking and the sound, so surFait runs only after a successful
    // save.
    graph.parking.sortir(pret)
    marquerNeuves(pret.passage.id, pret.operation?.id)
    graph.sonConfirmation.confirmer()
    surFait(pret)
}
