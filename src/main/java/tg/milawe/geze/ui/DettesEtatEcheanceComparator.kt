package tg.milawe.geze.ui

/**
 * Départage [precedent] par échéance croissante ; les dettes sans échéance viennent en dernier.
 */
class DettesEtatEcheanceComparator<T>(
    private val precedent: Comparator<LigneDette>,
) : Comparator<LigneDette> {
    override fun compare(a: LigneDette, b: LigneDette): Int {
        val c = precedent.compare(a, b)
        if (c != 0) return c
        // A missing due date becomes Long.MAX_VALUE, so it sorts after every dated debt; two
        // missing dates tie.
        val ea = a.dette.echeanceMillis ?: Long.MAX_VALUE
        val eb = b.dette.echeanceMillis ?: Long.MAX_VALUE
        return compareValues(ea, eb)
    }
}
