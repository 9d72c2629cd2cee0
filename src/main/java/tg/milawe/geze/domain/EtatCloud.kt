/*
 * Derives cloud access from subscription state: accounts not yet submitted stay open, while
 * submitted ones need a plan whose end time is later than the given clock.
 */
package tg.milawe.geze.domain

data class EtatCloud(
    val soumis: Boolean = false,
    val forfait: Forfait? = null,
    val fin: Long? = null,
    val telephonesEnPlus: Int = 0,
    val formule: Formule? = null,
) {
    /**
     * The comparison is strict, so at maintenant equal to fin the plan already counts as over.
     */
    fun enCours(maintenant: Long): Boolean =
        forfait != null && fin != null && maintenant < fin

    fun envoiOuvert(maintenant: Long): Boolean = !soumis || enCours(maintenant)

    fun webOuvert(maintenant: Long): Boolean =
        !soumis || (enCours(maintenant) && forfait != Forfait.SOLO)

    /**
     * Device cap: 3 before submission, 0 without a running plan, else the formule's count, else
     * for PRO the plan's phones plus telephonesEnPlus.
     */
    fun plafond(maintenant: Long): Int = when {
        !soumis -> 3
        forfait == null -> 0
        !enCours(maintenant) -> 0
        formule != null -> formule.appareils
        forfait == Forfait.PRO -> forfait.telephones + telephonesEnPlus
        else -> forfait.telephones
    }

    fun arrete(maintenant: Long): Boolean = soumis && !enCours(maintenant)

    fun posteVend(maintenant: Long): Boolean = envoiOuvert(maintenant)
}
