package tg.milawe.geze.domain

/**
 * Résultat d'une remontée : les entités reconstruites, prêtes à être fusionnées dans la base
 * locale, et le curseur proposé pour la suite.
 */
data class LotRemontee(
    val devise: Devise,
    val comptes: List<Compte>,
    val operations: List<Operation>,
    val dettes: List<Dette>,
    val articles: List<Article>,
    val ventes: List<Vente>,
    val lignesVente: List<LigneVente>,
    val rayons: List<Rayon>,
    val ajustementsStock: List<AjustementStock>,
    val servicesCaisse: List<ServiceCaisse>,
    val personnes: List<Personne>,
    val categories: List<Categorie>,
    val operateurs: List<OperateurRemonte>,
    val typesEngin: List<TypeEngin>,
    val passages: List<Passage>,
    val curseurPropose: Long,
) {
    /** Vrai quand rien n'a été ramené. */
    val vide: Boolean
        get() = comptes.isEmpty() && operations.isEmpty() && dettes.isEmpty() && articles.isEmpty() &&
            ventes.isEmpty() && lignesVente.isEmpty() && rayons.isEmpty() && ajustementsStock.isEmpty() &&
            servicesCaisse.isEmpty() && personnes.isEmpty() && categories.isEmpty() &&
            operateurs.isEmpty() && typesEngin.isEmpty() && passages.isEmpty()
}
