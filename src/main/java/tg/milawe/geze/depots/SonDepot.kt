package tg.milawe.geze.depots

/** Préférences de son et de vibration. */
interface SonDepot {
    /**
     * Sound and vibration are separate flags, each read and written on its own.
     */
    fun lireSon(): Boolean

    fun lireVibration(): Boolean

    fun ecrireSon(actif: Boolean)

    fun ecrireVibration(actif: Boolean)
}
