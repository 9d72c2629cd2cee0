package tg.milawe.geze.depots

import tg.milawe.geze.domain.RythmeSauvegarde

/**
 * Préférences de la sauvegarde automatique : son réglage (rythme, dossier)
 * et l'état de ses dernières écritures.
 */
interface SauvegardeAutoDepot {
    /** URI du dossier choisi. */
    fun dossier(): String?

    /**
     * uri takes the same form as the value dossier() returns.
     */
    fun definirDossier(uri: String?)

    fun rythme(): RythmeSauvegarde

    fun definirRythme(rythme: RythmeSauvegarde)

    /** Horodatage (epoch ms) de la dernière sauvegarde réussie. */
    fun derniereReussie(): Long?

    fun noterReussite(quand: Long)

    /** Motif de la dernière panne d'écriture, ou null. */
    fun dernierEchec(): String?

    fun noterEchec(motif: String)
}
