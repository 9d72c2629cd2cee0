package tg.milawe.geze.domain

/**
 * Ce que le proprio a gagné sur la période : les ventes encaissées moins ce
 * qu'elles lui ont coûté.
 */
data class BilanGagne(
    val vendu: Long,
    val nbVentes: Int,
    val remises: Long,
    val articles: List<ArticleVendu>,
    val horsCalcul: Long,
    val cout: Long,
    val marge: Long,
    val depenses: Long,
    /** Les sorties de la période prises en compte dans le calcul. */
    val sortiesComptees: List<Operation>,
    val reappro: Long,
    val fournisseurs: Long,
    val gagne: Long,
) {
    /** Articles vendus sans marge connue, exclus du calcul. */
    val sansPrix: List<ArticleVendu> get() = articles.filter { it.marge == null }

    /** Articles dont le gain a pu être calculé. */
    val comptes: List<ArticleVendu> get() = articles.filter { it.marge != null }
}
