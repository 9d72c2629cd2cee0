/*
 * Five shelf states an item can take; declaration order fixes each ordinal.
 */
package tg.milawe.geze.domain

enum class EtatEtagere {
    EPUISE,
    BIENTOT_COURT,
    DORT,
    CA_VA,
    HORS_CATALOGUE,
}
