package tg.milawe.geze.domain

/**
 * Une activité payée, avec le nombre de [versements] déjà faits.
 */
data class ActivitePayee(val module: Module, val versements: Int) {
    /** Soldée à partir de trois versements. */
    val soldee get() = versements >= 3
}
