/*
 * Two values, CREATION and REMBOURSEMENT, that name a role with respect to a Dette.
 */
package tg.milawe.geze.domain

enum class RoleDette {
    CREATION,

    REMBOURSEMENT,
}
