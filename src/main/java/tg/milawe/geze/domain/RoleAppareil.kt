package tg.milawe.geze.domain

/**
 * Le rôle de cet appareil.
 */
enum class RoleAppareil {
    PATRON,

    POSTE,
}
