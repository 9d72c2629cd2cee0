package tg.milawe.geze.ui

import tg.milawe.geze.domain.Calculs
import tg.milawe.geze.domain.Ventes

/**
 * Rassemble ce qu'il faut pour préparer le retour d'une vente : numéro,
 * client, lignes, reste dû d'une vente à crédit et moyen si déjà encaissée.
 * Renvoie null si aucune vente active ne porte cet identifiant.
 */
internal fun trouverRetourAPreparer(ticket: GezeViewModel.SourcesTicket, venteId: String?): RetourAPreparer? {
    if (venteId == null) return null
    // A soft-deleted sale counts as absent, so it also yields null.
    val vente = ticket.ventes.firstOrNull { it.id == venteId && it.supprimeLe == null } ?: return null
    val operation = vente.operationId?.let { id ->
        ticket.operations.firstOrNull { it.id == id && it.supprimeLe == null }
    }
    // Deleted debts are dropped before both the debt lookup and the client lookup use them.
    val dettes = ticket.dettes.filter { it.supprimeLe == null }
    val dette = Ventes.detteDe(vente, dettes)
    return RetourAPreparer(
        venteId = vente.id,
        numeroTexte = Ventes.numeroTexte(vente.numero, vente.prefixe),
        creeLe = vente.creeLe,
        client = Ventes.clientDe(vente, listOfNotNull(operation), dettes, ticket.personnes)
            ?.nom,
        remise = vente.remise,
        lignes = ticket.lignes.filter { it.venteId == vente.id && it.supprimeLe == null },
        creditRestant = if (dette != null) {
            // Only live operations count toward what remains on the debt.
            Calculs.restant(dette, ticket.operations.filter { it.supprimeLe == null })
        } else {
            0L
        },
        moyen = operation?.moyen,
    )
}
