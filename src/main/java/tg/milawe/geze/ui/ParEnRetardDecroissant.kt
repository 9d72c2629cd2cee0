package tg.milawe.geze.ui

/** Les plus en retard d'abord. */
internal class ParEnRetardDecroissant : Comparator<LigneDette> {
    /**
     * Arguments are swapped, so the larger enRetard value sorts first.
     */
    override fun compare(a: LigneDette, b: LigneDette): Int =
        b.enRetard.compareTo(a.enRetard)
}
