/*
 * Builds a JournalEtat from three triples of domain lists, the team list and optional settings. It
 * destructures the triples, so their order must match how they are built; for example,
 * JournalStocks yields (ajustements, services, articles), which is the order read here. All
 * sources are merged into journal lines by Journal.lignes and then narrowed by
 * Journal.pourActivite to the current activity before being placed in the state.
 */
package tg.milawe.geze.ui

/**
 * Construit l'état du journal : les lignes filtrées selon l'activité, les
 * opérateurs, la devise des réglages (XOF par défaut) et le mode parking.
 */
private class JournalEtatAssembler {
    operator fun invoke(
        ventesOps: Triple<List<tg.milawe.geze.domain.Vente>, List<tg.milawe.geze.domain.LigneVente>,
            List<tg.milawe.geze.domain.Operation>>,
        stocksCaisse: Triple<List<tg.milawe.geze.domain.AjustementStock>, List<tg.milawe.geze.domain.ServiceCaisse>,
            List<tg.milawe.geze.domain.Article>>,
        operateurs: List<tg.milawe.geze.domain.Operateur>,
        reglages: tg.milawe.geze.domain.Reglages?,
        passagesActivite: Triple<List<tg.milawe.geze.domain.Passage>, List<tg.milawe.geze.domain.TypeEngin>,
            tg.milawe.geze.domain.Activite>,
    ): JournalEtat {
        val (ventes, lignesVente, operations) = ventesOps
        val (ajustements, servicesCaisse, articles) = stocksCaisse
        val (passages, typesEngin, activite) = passagesActivite
        // The first six lists are passed by position, so their order must match what
        // Journal.lignes expects; only passages and typesEngin are named.
        val lignes = tg.milawe.geze.domain.Journal.lignes(
            ventes, lignesVente, operations, ajustements,
            servicesCaisse, articles, passages = passages, typesEngin = typesEngin,
        )
        val actions = tg.milawe.geze.domain.Journal.pourActivite(lignes, activite)
        // Only the lines filtered for the activity reach the state, while the team list is passed
        // through unchanged.
        return JournalEtat(
            lignes = actions,
            equipe = operateurs,
            devise = reglages?.devise ?: tg.milawe.geze.domain.Devise.XOF,
            parking = activite == tg.milawe.geze.domain.Activite.PARKING,
        )
    }
}
