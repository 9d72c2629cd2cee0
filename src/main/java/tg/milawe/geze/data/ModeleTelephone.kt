package tg.milawe.geze.data

import android.os.Build

import tg.milawe.geze.domain.MonCompte

/**
 * Le modèle de l'appareil, lu depuis l'appareil (fabricant et modèle).
 */
object ModeleTelephone {
    /**
     * The elvis fallbacks mean modeleLisible never receives null from Build.
     */
    fun lire(): String = MonCompte.modeleLisible(Build.MANUFACTURER ?: "", Build.MODEL ?: "")
}
