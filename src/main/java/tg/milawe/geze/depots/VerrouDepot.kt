/*
 * Pairs each lock flag getter with a setter, except phone-lock availability and screenshot
 * blocking, which are read-only.
 */
package tg.milawe.geze.depots

interface VerrouDepot {
    fun actif(): Boolean

    fun definirActif(actif: Boolean)

    /** Verrou des montants. */
    fun verrouMontants(): Boolean

    fun definirVerrouMontants(actif: Boolean)

    fun verrouTelephoneDisponible(): Boolean

    /** Vrai par défaut. */
    fun capturesBloquees(): Boolean = true
}
