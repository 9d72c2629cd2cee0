package tg.milawe.geze.depots

/** Résultat de la prise de la dernière sauvegarde. */
sealed class ResultatRestauration {
    /** Une sauvegarde a été reçue. */
    data class Recue(
        val sauvegarde: String,
    ) : ResultatRestauration()

    /** Refus, avec son code et son motif. */
    data class Refuse(
        val code: Int,
        val motif: String,
    ) : ResultatRestauration()

    /**
     * Failure other than a refusal: no code, only a detail.
     */
    data class Panne(
        val detail: String,
    ) : ResultatRestauration()
}
