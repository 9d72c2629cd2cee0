/*
 * Sorts goals with atteint false before true, since Boolean ordering puts false first.
 */
package tg.milawe.geze.ui

import kotlin.comparisons.compareValues

/** Les objectifs non atteints d'abord. */
internal class EpargneAtteintComparator : Comparator<FicheObjectif> {
    override fun compare(a: FicheObjectif, b: FicheObjectif) =
        compareValues(a.atteint, b.atteint)
}
