/*
 * Sorts team members by total, largest first; null totals, if any, sort last.
 */
package tg.milawe.geze.ui

class MembreEquipeTotalDescending<T : Comparable<T>?> : Comparator<MembreEquipe> {
    override fun compare(p0: MembreEquipe, p1: MembreEquipe): Int = compareValues(p1.total, p0.total)
}
