package tg.milawe.geze.domain

/** Ce qui est arrivé à une licence : arrivée, retirée ou prolongée. */
sealed interface NouvelleLicence {
    /**
     * Each case is a singleton, and data object gives it its name as toString.
     */
    data object Arrivee : NouvelleLicence
    data object Retiree : NouvelleLicence
    data object Prolongee : NouvelleLicence
}
