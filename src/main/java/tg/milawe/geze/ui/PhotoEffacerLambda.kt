/*
 * Deletes a previously stored objective photo through the graph's photosEpargne store.
 */
package tg.milawe.geze.ui

/** Efface l'ancienne photo de l'objectif. */
internal class PhotoEffacerLambda(
    private val model: GezeViewModel,
    private val ancienne: String
) {
    suspend operator fun invoke() {
        model.graph.photosEpargne.effacer(ancienne)
    }
}
