/*
 * Debt filter choices, with dansLePlus setting three of them apart from the rest.
 */
package tg.milawe.geze.ui

// ─────────────────────────────────────────────────────────────────────
//  Présentation des dettes
// ─────────────────────────────────────────────────────────────────────

enum class FiltreDettes {
    TOUT, ON_ME_DOIT, JE_DOIS, RETARD, A_JOUR, SOLDEES;

    /**
     * True only for RETARD, A_JOUR and SOLDEES; false for TOUT, ON_ME_DOIT and JE_DOIS.
     */
    val dansLePlus: Boolean
        get() = this == RETARD || this == A_JOUR || this == SOLDEES
}
