package tg.milawe.geze.domain

/**
 * Ce qui mérite qu'on y jette un œil.
 */
object ASurveiller {

    /** Les ardoises dont l'échéance approche (ou est déjà passée) sont à surveiller. */
    fun credits(
        ardoises: List<Ardoise>,
        maintenant: Long,
        fenetreJours: Int = FENETRE_JOURS,
    ): List<AlerteCredit> {
        // Int days times Long milliseconds gives a Long; the default 8 days adds 691,200,000 ms.
        val horizon = maintenant + fenetreJours * JOUR
        return ardoises
            .filter { it.sens == SensDette.ON_ME_DOIT && it.doit > 0 }
            .mapNotNull { a ->
                val enRetard = a.enRetard > 0
                // A due date already in the past also passes, since only the upper bound is
                // checked.
                val arrive = a.echeanceMillis != null && a.echeanceMillis <= horizon
                // Entries that are neither overdue nor due within the window are dropped.
                if (!enRetard && !arrive) return@mapNotNull null
                AlerteCredit(
                    cle = a.cle,
                    nom = a.nom,
                    doit = a.doit,
                    enRetard = enRetard,
                    joursDeRetard = a.joursDeRetard,
                    echeanceMillis = a.echeanceMillis,
                )
            }
            .sortedWith(
                compareByDescending<AlerteCredit> { it.enRetard }
                    .thenByDescending { it.joursDeRetard }
                    .thenBy { it.echeanceMillis ?: Long.MAX_VALUE }
                    .thenBy { it.nom.lowercase() },
            )
    }

    /** La clé d'alerte d'un crédit, selon qu'il est en retard ou non. */
    fun cle(a: AlerteCredit): String =
        tg.milawe.geze.domain.AlertesVues.cleCredit(a.cle, a.enRetard)

    const val FENETRE_JOURS = 8

    /**
     * 24 × 60 × 60 × 1000 milliseconds in one day.
     */
    private const val JOUR = 86_400_000L
}
