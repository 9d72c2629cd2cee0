package tg.milawe.geze.domain

/**
 * Pourquoi une place ne reçoit pas un engin :
 *  - [ARRETEE] : la place est arrêtée ;
 *  - [RETIREE] : la place est retirée.
 */
enum class RefusPlace {
    ARRETEE,
    RETIREE,
}
