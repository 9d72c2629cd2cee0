package tg.milawe.geze.ui

/**
 * Compare les lignes de dette par date de modification décroissante.
 */
class DettesEtatModifieComparator<T> : Comparator<LigneDette> {
    /**
     * Comparing b before a puts the most recently modified debt first.
     */
    override fun compare(a: LigneDette, b: LigneDette): Int = compareValues(b.dette.modifieLe, a.dette.modifieLe)
}
