package tg.milawe.geze.domain

/**
 * Toutes les sources nécessaires pour composer le journal, regroupées en un seul bloc.
 */
data class SourcesJournal(
    val ventes: List<Vente>,
    val lignesVente: List<LigneVente>,
    val operations: List<Operation>,
    val toutesOperations: List<Operation>,
    val dettes: List<Dette>,
    val personnes: List<Personne>,
    val articles: List<Article>,
    val ajustements: List<AjustementStock>,
    val services: List<ServiceCaisse>,
    val categories: List<Categorie>,
    val comptes: List<Compte>,
    val operateurs: List<Operateur>,
)
