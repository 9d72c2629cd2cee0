package tg.milawe.geze.depots

// Les clés des alertes déjà vues sur cet appareil.
interface AlertesVuesDepot {
    /**
     * Keys are plain strings, and the set keeps each key only once.
     */
    fun lire(): Set<String>
    fun ecrire(vues: Set<String>)
}
