package tg.milawe.geze.depots

/**
 * Signaux sonores de la surface de confirmation.
 */
interface SonConfirmationDepot {
    /** Son court indiquant qu'une touche ou un swipe a été reconnu. */
    fun touche() {}

    /** Son distinct indiquant qu'un swipe est refusé. */
    fun refus() {}

    /** Son de confirmation. */
    fun confirmer()

    /** Son accompagnant la lecture. */
    fun lecture()
}
