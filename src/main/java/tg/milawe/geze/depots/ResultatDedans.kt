package tg.milawe.geze.depots

/**
 * Nothing is parsed here. Recue holds the JSON only as text.
 */
sealed class ResultatDedans {
    /** Le JSON tel qu'il est reçu. */
    data class Recue(val json: String) : ResultatDedans()
    data class Refuse(val code: Int, val motif: String) : ResultatDedans()
    data class Panne(val detail: String) : ResultatDedans()
}
