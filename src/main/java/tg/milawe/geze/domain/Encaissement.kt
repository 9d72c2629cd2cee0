package tg.milawe.geze.domain

/**
 * Ce que l’encaissement fait d’un brouillon : le total à régler, la monnaie à
 * rendre et le manque signalé.
 */
object Encaissement {
    /** Somme des lignes, avant remise. */
    fun sousTotal(lignes: List<LigneBrouillon>): Long = lignes.sumOf { it.total }

    /** Le dû : somme des lignes moins la remise, plancher zéro. */
    fun total(
        lignes: List<LigneBrouillon>,
        remise: Long = 0,
    ): Long = (sousTotal(lignes) - remise).coerceAtLeast(0)

    /** Le réel encaissé : ce que le client a vraiment posé, borné au dû. */
    fun encaisse(
        total: Long,
        recu: Long,
    ): Long = recu.coerceIn(0, total.coerceAtLeast(0))

    /** Ce qu’on rend au client : reçu moins dû, plancher zéro. */
    fun aRendre(
        total: Long,
        recu: Long,
    ): Long = (recu - total).coerceAtLeast(0)

    /** Ce qui manque : dû moins reçu, plancher zéro. */
    fun manque(
        total: Long,
        recu: Long,
    ): Long = (total - recu).coerceAtLeast(0)

    /**
     * Trois montants proposés : le total juste d’abord, puis les arrondis aux
     * coupures au-dessus, sans doublon ; complétés par pas de 5000 au besoin.
     */
    fun billets(total: Long): List<Long> {
        // A zero or negative total offers no amounts.
        if (total <= 0) return emptyList()
        val juste = mutableListOf(total)
        for (coupure in listOf(1000L, 2000L, 5000L, 10000L)) {
            // Rounds up to the next multiple of the note: 3500 with 1000 gives (3500 + 999) / 1000
            // * 1000 = 4000.
            val arrondi = ((total + coupure - 1L) / coupure) * coupure
            // An exact multiple rounds to the total itself and is skipped, so 10000 yields only
            // [10000] here.
            if (arrondi > total && arrondi !in juste) juste.add(arrondi)
        }
        val trois = juste.take(3).toMutableList()
        // Pads with the next multiple of 5000 above the last amount: [10000] becomes [10000,
        // 15000, 20000].
        while (trois.size < 3) trois.add(trois.last() / 5000L * 5000L + 5000L)
        return trois
    }
}
