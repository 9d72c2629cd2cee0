package tg.milawe.geze.ui

import tg.milawe.geze.domain.Passage

/** Tri d'historique des passages (le plus récent d'abord, entrée ou sortie). */
internal class PassageDescendingComparator<T> : Comparator<T> {
    /**
     * Sorts by the later of entry and exit, so entry 100 and exit 300 sort as 300. A missing exit
     * counts as 0. Non-Passage items throw ClassCastException.
     */
    override fun compare(a: T, b: T) = compareValues(
        ((b as Passage).entreeMillis.coerceAtLeast(b.sortieMillis ?: 0L )),
        ((a as Passage).entreeMillis.coerceAtLeast(a.sortieMillis ?: 0L ))
    )
}
