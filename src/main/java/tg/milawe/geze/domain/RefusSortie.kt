package tg.milawe.geze.domain

/** Causes pour lesquelles une entrée ne peut pas être sortie. */
enum class RefusSortie {
    /**
     * The entry is already out, so taking it out again is refused.
     */
    DEJA_SORTI
}
