package tg.milawe.geze.domain

/**
 * Une demande de licence partie dont la réponse n'est pas encore revenue.
 */
data class DemandeLicenceEnCours(
    val etat: String,
    val modules: Set<Module>,
    val unite: UniteLicence,
    val nombre: Int,
) {
    val libelle: String get() = CompteLicence.libelleDemande(modules, unite, nombre)

    /**
     * Exact, case-sensitive match; any other state string counts as not pending.
     */
    val enAttente: Boolean get() = etat == "EN_ATTENTE"
}
