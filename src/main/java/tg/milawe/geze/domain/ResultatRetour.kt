package tg.milawe.geze.domain

/**
 * Only Pret and Refuse exist, so an exhaustive when over a retour needs no else branch.
 */
sealed class ResultatRetour {

    /**
     * Retour préparé, prêt à être inscrit par le caller.
     */
    data class Pret(
        val lignes: List<LigneVente>,
        val operation: Operation?,
        val dette: Dette?,
        val vente: Vente?,
        val articlesMaj: List<Article>,
        val ajustements: List<AjustementStock>, // historiques d'ajustement correspondants
        val apercu: ApercuRetour,
    ) : ResultatRetour()

    /** Le retour ne peut pas être effectué. */
    data class Refuse(val raison: RefusRetour) : ResultatRetour()
}
