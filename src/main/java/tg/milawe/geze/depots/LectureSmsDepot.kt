package tg.milawe.geze.depots

/**
 * La lecture des SMS : ses réglages et les identifiants déjà traités.
 */
interface LectureSmsDepot {
    /** La lecture est active. */
    fun actif(): Boolean
    fun ecrireActif(actif: Boolean)

    /**
     * Default false and ecrirePrevenir() does nothing by default, so the flag stays off unless
     * both are overridden.
     */
    fun prevenir(): Boolean = false
    fun ecrirePrevenir(actif: Boolean) {}
    /** La lecture est-elle disponible sur cet appareil ? */
    fun disponible(): Boolean = true
    /** La date ms depuis laquelle on lit. */
    fun depuis(): Long
    /** Les identifiants déjà traités. */
    fun traites(): Set<Long>
    /** Retient un id traité, pour ne jamais le traiter deux fois. */
    fun marquerTraite(id: Long)
}
