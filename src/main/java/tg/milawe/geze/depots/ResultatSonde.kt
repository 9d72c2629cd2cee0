/*
 * A probe ends in one of five cases; Expire and Attente are singletons carrying no data.
 */
package tg.milawe.geze.depots

/** Résultat d'une sonde. */
sealed class ResultatSonde {
    data class Entre(
        val numero: String,
    ) : ResultatSonde()

    data object Expire : ResultatSonde()

    data object Attente : ResultatSonde()

    data class Pleine(
        val motif: String,
    ) : ResultatSonde()

    data class Muette(
        val detail: String,
    ) : ResultatSonde()
}
