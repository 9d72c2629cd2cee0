package tg.milawe.geze.domain

/**
 * Les données qui ont construit le panier, sous leurs valeurs saisies.
 */
data class BrouillonVente(
    val compteId: String,
    val lignes: List<LigneBrouillon>,
    /** La réduction décidée, s'il y en a une — en montant, ou en pourcentage. */
    val remise: Long = 0L,
    val remisePourcent: Int? = null,
    /** Le montant encaissé (total ou acompte). */
    val encaisse: Long,
    val clientId: String? = null,
    /** L'échéance du crédit, si elle a été saisie. */
    val echeanceMillis: Long? = null,
    /** Les rappels demandés sur ce crédit. */
    val rappels: Set<Int> = emptySet(),
    /** Par qui la vente a été faite. */
    val operateurId: String? = null,
    /** Le collecteur, s'il y en a un. */
    val remisePar: String? = null,
    /** Le moyen d'encaissement choisi, s'il y en a un. */
    val moyen: MoyenPaiement? = null,
)
