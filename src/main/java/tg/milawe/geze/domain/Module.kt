package tg.milawe.geze.domain

/** Les modules d'une organisation, avec leur nom affiché. */
enum class Module(val nom: String) {
    /**
     * Modules stores each entry as bit 1 shl ordinal, so new modules must be appended, never
     * reordered.
     */
    BOUTIQUE("Boutique"),
    PARKING("Parking"),
    PERSONNEL("Personnel"),
}
