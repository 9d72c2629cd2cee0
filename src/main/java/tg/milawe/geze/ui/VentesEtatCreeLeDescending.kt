package tg.milawe.geze.ui

import tg.milawe.geze.domain.Vente

/** Ventes : date de création, la plus récente d'abord. */
internal class VentesEtatCreeLeDescending : Comparator<Vente> {
    /**
     * b comes before a, so the newest creeLe sorts first.
     */
    override fun compare(a: Vente, b: Vente) = compareValues(b.creeLe, a.creeLe)
}
