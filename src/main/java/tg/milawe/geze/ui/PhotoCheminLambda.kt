package tg.milawe.geze.ui

/** Copie l'image choisie sous l'identifiant de l'objectif et renvoie son chemin, ou null. */
internal class PhotoCheminLambda(
    private val model: GezeViewModel,
    private val b: BrouillonObjectif,
    private val uri: String
) {
    /**
     * Stored under the draft's id; the result is null when the copy fails.
     */
    suspend operator fun invoke() = model.graph.photosEpargne.enregistrer(b.id, uri)
}
