package tg.milawe.geze.domain

/** Valeur null explicite d'un document JSON. */
object JsonNul {
    /**
     * Matches the literal the writer emits for an explicit null.
     */
    override fun toString(): String = "null"
}
