package tg.milawe.geze.ui

/**
 * Compare les lignes de dette en plaçant d'abord celles en retard.
 */
class DettesEtatEnRetardComparator<T> : Comparator<LigneDette> {
    /**
     * Comparing b before a sorts true before false, so overdue lines come first.
     */
    override fun compare(a: LigneDette, b: LigneDette): Int = compareValues(b.enRetard, a.enRetard)
}
