package tg.milawe.geze.domain

/**
 * Transforme une lecture de SMS en PROPOSITION d'écriture, jamais en écriture.
 *
 * Trois cas, dans cet ordre :
 *  1. le message donne le montant -> on prend le montant ([SmsLu.montantCentimes]) ;
 *  2. il ne donne que le solde d'un compte -> on calcule la différence avec le
 *     solde que l'on connaissait, ce qui donne le montant ;
 *  3. ni l'un ni l'autre -> on ne propose rien, le géomètre note à la main.
 *
 * Logique pure : aucun accès à la base, aucun Android.
 */
object PropositionsSms {

    /**
     * @param dernierSoldeCentimes le dernier solde CONNU du compte concerné, ou null
     *   si l'on n'en a pas. Sans cette base, un calcul par différence serait inventé :
     *   on refuse alors de proposer plutôt que d'afficher un montant faux.
     */
    fun proposer(lu: SmsLu, dernierSoldeCentimes: Long?): PropositionSms? {
        // A balance-only message never becomes a proposal, even if it also carries an amount.
        if (lu.nature == NatureSms.SOLDE) return null

        // Le montant est l'information la plus fiable : elle vient telle quelle du message.
        val (montantCentimes, deduit) = lu.montantCentimes?.let { it to false }
            // À défaut, on la déduit du solde avant/après : seul un solde qui monte est retenu.
            ?: when {
                // Without both balances there is no base for a difference. A zero or falling
                // difference is refused too, so a deduced amount is always positive: 50000 then
                // 65000 gives 15000.
                lu.soldeCentimes == null || dernierSoldeCentimes == null -> return null
                (lu.soldeCentimes - dernierSoldeCentimes) <= 0 -> return null
                else -> (lu.soldeCentimes - dernierSoldeCentimes) to true
            }

        // Amounts become francs rounded to the nearest, halves away from zero: 250 centimes gives
        // 3, -250 gives -3. The balance stays in centimes.
        return PropositionSms(
            nature = lu.nature,
            montantFrancs = enFrancs(montantCentimes),
            montantDeduitDuSolde = deduit,
            fraisFrancs = lu.fraisCentimes?.let(::enFrancs),
            correspondantNom = lu.correspondantNom,
            correspondantNumero = lu.correspondantNumero,
            reference = lu.reference,
            dateTexte = lu.dateTexte,
            soldeApresCentimes = lu.soldeCentimes,
            verifieParSolde = verifier(lu, montantCentimes, deduit, dernierSoldeCentimes),
        )
    }

    /**
     * Le solde qu'annonce le SMS retombe-t-il sur le dernier solde corrigé du montant ?
     * Pour une entrée, frais inclus ou exclus de la transaction : on accepte les deux.
     * Null quand il n'y a rien à vérifier.
     */
    private fun verifier(
        lu: SmsLu,
        montantCentimes: Long,
        deduit: Boolean,
        dernier: Long?,
    ): Boolean? {
        // A deduced amount matches the balance by construction, so checking it would prove
        // nothing.
        if (deduit || dernier == null || lu.soldeCentimes == null) return null
        val frais = lu.fraisCentimes ?: 0L
        val soldeAttendu = when (lu.nature) {
            // Outgoing fees are always taken on top: 100000 - 20000 - 500 gives 79500.
            NatureSms.SORTIE, NatureSms.RETRAIT -> listOf(dernier - montantCentimes - frais)
            // Incoming fees may or may not have been withheld, so either result counts as
            // verified.
            NatureSms.ENTREE, NatureSms.DEPOT -> listOf(dernier + montantCentimes, dernier + montantCentimes - frais)
            // Un relevé de solde seul n'a rien à vérifier.
            NatureSms.SOLDE -> return null
        }
        return lu.soldeCentimes in soldeAttendu
    }

    /** Les SMS donnent des centimes ; ici, comme ailleurs, on raisonne en francs. */
    private fun enFrancs(centimes: Long): Long =
        (Math.abs(centimes) + 50) / 100 * (if (centimes < 0) -1 else 1)
}
