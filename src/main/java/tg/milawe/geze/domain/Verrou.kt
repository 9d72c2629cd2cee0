package tg.milawe.geze.domain

/**
 * La règle du verrouillage.
 *
 * On attend un DÉLAI après la mise de l'app en arrière-plan, pas une
 * bascule immédiate.
 */
object Verrou {

    const val GRACE_MILLIS = 30_000L

    fun doitVerrouiller(
        actif: Boolean,
        sortieArrierePlan: Long?,
        maintenant: Long,
        graceMillis: Long = GRACE_MILLIS,
    ): Boolean = when {
        // An inactive lock never locks, whatever the times.
        !actif -> false
        sortieArrierePlan == null -> true     // aucune sortie connue
        else -> {
            val absent = maintenant - sortieArrierePlan
            // Une horloge reculée donne un absent négatif : on verrouille,
            // sinon reculer l'heure contournerait le verrouillage.
            absent < 0 || absent > graceMillis
        }
    }
}
