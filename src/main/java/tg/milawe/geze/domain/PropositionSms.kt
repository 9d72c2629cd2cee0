package tg.milawe.geze.domain

/**
 * Ce qu'un SMS a donné une fois lu. C'est une PROPOSITION, jamais une écriture :
 * le géomètre la voit, l'ajuste, et seulement alors elle devient une opération.
 *
 * @param montantDeduitDuSolde vrai quand on a calculé le montant par différence
 *   de solde. Faux quand le montant était écrit noir sur blanc.
 * @param verifieParSolde le solde annoncé dans le SMS retombe-t-il bien sur le calcul ?
 */
data class PropositionSms(
    val nature: NatureSms,
    val montantFrancs: Long,
    val montantDeduitDuSolde: Boolean,
    val fraisFrancs: Long?,
    val correspondantNom: String?,
    val correspondantNumero: String?,
    val reference: String?,
    val dateTexte: String?,
    val soldeApresCentimes: Long?,
    val verifieParSolde: Boolean?,
)
