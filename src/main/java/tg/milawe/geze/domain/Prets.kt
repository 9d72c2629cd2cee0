package tg.milawe.geze.domain

/** Les RÈGLES du prêt — pures, sans Android. */
object Prets {

    /**
     * Le compte de la dette — null pour un prêt hors compte dans une activité personnelle,
     * sinon [compteId].
     */
    fun compteDeLaDette(horsCompte: Boolean, compteId: String?, activite: Activite): String? =
        if (horsCompte && activite == Activite.PERSONNEL) null else compteId

    /** La question sur l'argent du prêt, selon le sens de l'opération :
     *  « D'où vient cet argent ? » sur une sortie, « Où va cet argent ? » sinon. */
    fun questionOrigine(type: TypeOperation): String =
        if (type == TypeOperation.SORTIE) "D'OÙ VIENT CET ARGENT ?" else "OÙ VA CET ARGENT ?"

    /**
     * The label for taking from or putting into an account. It follows the same SORTIE or other
     * split as questionOrigine.
     */
    fun choixCompte(type: TypeOperation) =
        if (type == TypeOperation.SORTIE) "D'un de mes comptes" else "Dans un de mes comptes"

    /**
     * The label for the off-account choice. With ecritLOperation, a loan made this way writes no
     * operation, and compteDeLaDette drops the account under PERSONNEL.
     */
    fun choixHorsCompte(type: TypeOperation) =
        if (type == TypeOperation.SORTIE) "D'ailleurs" else "Ailleurs"

    /** Ce que fait un prêt hors compte, expliqué à l'utilisatrice. */
    const val CE_QUE_CA_FAIT =
        "Aucun solde ne bouge aujourd'hui. L'échéance et les rappels fonctionnent normalement, et le jour du remboursement l'argent entrera bien dans le compte choisi."

    /** Faut-il écrire l'opération ? Non pour un prêt hors compte, oui dans tous les autres cas. */
    fun ecritLOperation(estPret: Boolean, horsCompte: Boolean): Boolean =
        !(estPret && horsCompte)
}
