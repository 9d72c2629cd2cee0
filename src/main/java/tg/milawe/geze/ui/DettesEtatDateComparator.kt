/*
 * Orders debt lines by precedent first and, only on a tie, by dette.dateMillis with the newer date
 * first.
 */
package tg.milawe.geze.ui

/**
 * Départage [precedent] par date de dette décroissante.
 */
class DettesEtatDateComparator<T>(
    private val precedent: Comparator<LigneDette>,
) : Comparator<LigneDette> {
    override fun compare(a: LigneDette, b: LigneDette): Int {
        val c = precedent.compare(a, b)
        if (c != 0) return c
        return compareValues(b.dette.dateMillis, a.dette.dateMillis)
    }
}
