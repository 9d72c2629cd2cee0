/*
 * Deleting a space yields Faite with a list of espaces, a coded refusal with motif, or a failure
 * detail.
 */
package tg.milawe.geze.depots

/** Résultat de la suppression d'un espace. */
sealed class ResultatSuppression {
    data class Faite(
        val espaces: List<String>,
    ) : ResultatSuppression()

    data class Refuse(
        val code: Int,
        val motif: String,
    ) : ResultatSuppression()

    data class Panne(
        val detail: String,
    ) : ResultatSuppression()
}
