package tg.milawe.geze.ui

import tg.milawe.geze.domain.Vente

/**
 * Ventes : numéro, du plus grand au plus petit, quand [precedent] ne tranche pas.
 */
internal class VentesEtatNumeroDescending(
    private val precedent: Comparator<Vente>,
) : Comparator<Vente> {
    override fun compare(a: Vente, b: Vente): Int {
        val principal = precedent.compare(a, b)
        if (principal != 0) return principal
        // This is reached only on a tie from precedent. b comes before a, so higher numbers sort
        // first.
        return compareValues(b.numero, a.numero)
    }
}
